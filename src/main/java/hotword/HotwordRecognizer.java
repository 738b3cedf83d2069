/*
 * Wraps a native hotword controller as a recognizer. It copies the configured model from assets
 * into a work directory, loads it, turns raw audio bytes from feedData into 16-bit frames, and
 * reports a detected wake word to the model callback. The field status holds 1 while detection is
 * on and 0 while it is off, and updateStatus is the only place that starts or ends detection.
 * recognizeWords reloads the model when the wake-up config now selects the other model file, and
 * then restores detection.
 */
package hotword;

import android.content.Context;

import com.mobvoi.be.speech.hotword.jni.HotwordController;
import com.mobvoi.be.speech.hotword.jni.HotwordEventInterface;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import app.listener.ModelCallback;
import app.listener.TextCallback;
import app.util.FileUtil;
import app.util.PathUtils;
import app.util.TormeVanLog;
import app.wakeup.WakeupConfigManager;

import voice.recognizer.BaseRecognizer;

public class HotwordRecognizer extends BaseRecognizer {
    static {
        System.loadLibrary("hotword");
    }
    private String logTag = "MobvoiRecognizer";
    private String modelFilePath;
    private HotwordController controller;
    private final String defaultModelName = "20221119_xvxv93.config";
    private final String alternateModelName = "20221119_hijovi80.config";
    private Context appContext;
    private boolean loading;
    private HotwordEventInterface eventListener;
    /**
     * Holds 1 while detecting and 0 otherwise; after the constructor only updateStatus writes it.
     */
    private volatile int status;
    private String currentModelName;
    /**
     * Static, so every instance shares one debounce window. It holds the time before which further
     * detections are dropped, not the time of the last detection.
     */
    private static volatile long lastTriggerTime;

    public HotwordRecognizer(Context context) {
        super(context);
        loading = false;
        eventListener = new DetectionListener();
        status = 0;
        currentModelName = defaultModelName;
        appContext = context;
        loadModel();
    }

    /**
     * Despite its name, this copies the selected model from assets to modelFilePath and returns
     * whether the write succeeded, so every load rewrites the model file.
     */
    private boolean modelFileExists() {
        ByteBuffer buffer = FileUtil.readAssetToByteBuffer(PathUtils.getDefaultName() + File.separator + currentModelName);
        return FileUtil.saveByteBufferToFile(buffer, modelFilePath);
    }

    private String getWakeWord() {
        // Maps the loaded model to its wake-word text, which every onResult call reports.
        return defaultModelName.equals(currentModelName) ? "小微小微" : "黑椒味";
    }

    private void loadModel() {
        // The loading flag keeps a second load from starting. running is cleared first, so
        // feedData rejects audio until a new controller has the model; running and loading are
        // reset only when the copy succeeds.
        if (!loading) {
            running = false;
            loading = true;
            // Config value 2 selects the alternate model, and every other value falls back to the
            // default.
            currentModelName = (WakeupConfigManager.getAovConfig() == 2) ? alternateModelName : defaultModelName;
            modelFilePath = PathUtils.getWorkDirectory(appContext) + File.separator + currentModelName;
            if (modelFileExists()) {
                controller = new HotwordController(eventListener);
                TormeVanLog.logDebug(logTag,"init moduleFileName: " + currentModelName + ", mModuleFilePath: " + modelFilePath);
                controller.LoadModelFile(modelFilePath);
                running = true;
                loading = false;
            }
        }
    }

    private boolean needUpdateGrammar() {
        int aovSetting = WakeupConfigManager.getAovConfig();
        // Config 1 requires the default model and config 2 the alternate; any other value never
        // triggers a reload. Example: config 2 while the default model is loaded gives true.
        boolean updateNeeded = (aovSetting == 1 && !defaultModelName.equals(currentModelName)) || (aovSetting == 2 && !alternateModelName.equals(currentModelName));
        TormeVanLog.logDebug(logTag, "needUpdateGramm flag : " + updateNeeded);
        return updateNeeded;
    }

    private void updateStatus(int targetStatus) {
        TormeVanLog.logDebug(logTag, "curStatus: " + status + ", newStatus: " + targetStatus);
        HotwordController currentController = controller;
        // Only a real change acts. Leaving state 1 ends detection, and any other change starts it,
        // so updateStatus(1) from 0 starts detection and updateStatus(0) from 1 ends it. The new
        // status is stored even when no controller exists.
        if (status != targetStatus) {
            if (status == 1) {
                if (currentController != null) {
                    currentController.EndDetecting();
                } else {
                    // With no controller, detection can't be ended, so the wake word is reported
                    // straight to the callback with confidence 100.
                    TormeVanLog.logInfo(logTag, "adapter is null!");
                    if (callback != null) {
                        callback.onResult(getWakeWord(), 100);
                    }
                }
            } else if (currentController != null) {
                currentController.StartDetecting();
            }
            status = targetStatus;
        }
    }

    @Override
    public void start() {
        super.start();
        TormeVanLog.logDebug(logTag, "feedFinsh mStatus: " + status);
    }

    /**
     * Engine and mode are ignored here and in updateParams; only the wake-up config chooses the
     * model.
     */
    @Override
    public void setParams(int engine, int mode) {
    }

    @Override
    public void updateParams(int engine, int mode) {
    }

    @Override
    public void recognizeWords(String[] words, TextCallback textCallback) {
        // The word list is not used; only the text callback is kept.
        resultListener = textCallback;
        if (needUpdateGrammar()) {
            // Saved before release because release sets status to 0. Detection resumes after the
            // reload only if it was on before and the new model loaded.
            int previousStatus = status;
            release();
            loadModel();
            if (previousStatus == 1 && running) {
                updateStatus(1);
            }
        }
        if (textCallback != null) {
            // Reports success whether or not a reload happened or worked.
            textCallback.onPartial(0, "success");
        }
    }

    @Override
    public void onTimeout() {
        super.onTimeout();
        // A timeout stops detection but keeps the controller loaded.
        updateStatus(0);
    }

    @Override
    public void release() {
        super.release();
        TormeVanLog.logDebug(logTag, "release!");
        HotwordController localAdapter = controller;
        if (localAdapter != null) {
            // Detection is ended while the controller still exists, before delete is called on it.
            updateStatus(0);
            localAdapter.delete();
        }
    }

    @Override
    public void feedData(byte[] data) {
        if (running) {
            if (data != null && data.length > 0) {
                // Each 16-bit sample takes two bytes. For example, 320 bytes give 160 samples,
                // read through a short view of the buffer in native byte order.
                int targetLength = data.length != 1 ? (data.length / 2) + (data.length % 2) : 1;
                short[] dataShorts = new short[targetLength];
                ByteBuffer bb = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
                ShortBuffer shortBuffer = bb.asShortBuffer();
                int readLength = shortBuffer.remaining();
                // The frame goes to the controller only when the view holds at least targetLength
                // samples; otherwise it is logged and dropped.
                if (readLength >= targetLength) {
                    shortBuffer.get(dataShorts);
                    controller.SendSpeechFrame(dataShorts, targetLength);
                } else {
                    TormeVanLog.logWarn(logTag,"remaining: " + readLength + ", target length: " + targetLength + ", not match!");
                }
            }
        } else {
            // Every chunk of audio that arrives while no model is loaded is answered with error
            // 200.
            if (callback != null) {
                callback.onError(200);
            }
        }
    }

    @Override
    public void setResultCallback(ModelCallback modeCallback) {
        callback = modeCallback;
        if (callback != null) {
            // With no model loaded, the callback gets the wake word at once; otherwise detection
            // starts before onReady is sent.
            if (!running) {
                callback.onResult(getWakeWord(), 100);
            } else {
                updateStatus(1);
                callback.onReady();
            }
        }
    }

    private class DetectionListener extends HotwordEventInterface {
        @Override
        public void OnHotwordDetected(int index, String hotword, float confidence) {
            TormeVanLog.logDebug(logTag,"OnDetected frame: " + index + ", content " + hotword);
            // Locks on this listener, so checks and updates of lastTriggerTime made through it
            // don't interleave.
            synchronized (this) {
                long currentTime = System.currentTimeMillis();
                // Ignore detections within 500 ms of the last accepted one
                if (lastTriggerTime < currentTime) {
                    lastTriggerTime = currentTime + 500;
                    cancelTimeout();
                    if (callback != null) {
                        callback.onResult(getWakeWord(), 100);
                    }
                }
            }
        }
    }
}
