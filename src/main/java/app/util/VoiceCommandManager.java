/*
 * A singleton client for a bound voice-command service. Construction starts a retry HandlerThread
 * and binds; once connected, it registers voiceCallback and sends initial commands that depend on
 * the voiceprint and wakeup flags. sendVoiceCommand forwards commands only while registered;
 * otherwise it reconnects and schedules a retry that restarts the wakeup service. Callbacks from
 * the service are routed by mainAction: 6 goes to the PCM ByteCallback and 3 to the
 * ResultCallback2 listener. The registered and voiceService fields are shared by the binder
 * callbacks, the delayed rebind and callers.
 */
package app.util;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import app.listener.ByteCallback;
import app.listener.ResultCallback2;
import app.voice.WakeupChecker;
import app.voicecommand.VoiceCommandCallback;
import app.voicecommand.VoiceCommandInterface;
import app.wakeup.WakeupConfigManager;

import com.vivo.tormevan.app.TormeVanApp;

public class VoiceCommandManager {
    private static final String TAG = "MtkVoiceCommand";
    private static final int WHAT_RETRY = 1;
    /**
     * Created lazily by getInstance; nothing resets it.
     */
    private static VoiceCommandManager instance = null;
    /**
     * Sent with every register and sendCommand call to identify this client to the service.
     */
    private String packageName = TormeVanApp.getAppContext().getPackageName();
    private HandlerThread handlerThread;
    private RetryHandler retryHandler;
    /**
     * Becomes true only after register returns 0. It is cleared on disconnect or any remote
     * exception, and it decides whether sendVoiceCommand delivers or reconnects.
     */
    private boolean registered = false;
    private VoiceCommandInterface voiceService;
    /**
     * Set by callers and may be null; in that case PCM callbacks are logged and dropped.
     */
    private ByteCallback pcmCallback;
    private ResultCallback2 listener;

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            TormeVanLog.logDebug(TAG, "onServiceConnected");
            // Registration follows at once so that the commands below can pass the registered
            // check.
            voiceService = VoiceCommandInterface.Stub.asInterface(service);
            registerVoiceCommand();
            // Without a voiceprint, command (3,6) is sent twice, once each for model types 0 and 1
            // with Send_Info1 set to 1. If registration just failed, each send instead triggers a
            // reconnect and retry.
            if (!WakeupConfigManager.hasVoiceprint()) {
                Bundle inputExtras = null;
                for (int model_type = 0; model_type < 2; model_type++) {
                    inputExtras = new Bundle();
                    inputExtras.putInt("Send_Info", model_type);
                    inputExtras.putInt("Send_Info1", 1);
                    sendVoiceCommand(3, 6, inputExtras);
                }
            }
            // With isTormeVanOn true and AOV off, the value 3 is written to the
            // voice_wakeup_command_status_update system setting, and (6,2) is also sent when a
            // voiceprint exists.
            if (WakeupConfigManager.isTormeVanOn() && !WakeupConfigManager.isAovEnabled()) {
                TormeVanLog.logInfo(TAG, "restart mtk tormevan");
                Settings.System.putInt(TormeVanApp.getAppContext().getContentResolver(), "voice_wakeup_command_status_update", 3);
                if(WakeupConfigManager.hasVoiceprint()){
                    sendVoiceCommand(6, 2, null);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            TormeVanLog.logDebug(TAG, "onServiceDisconnected!!");
            // State is cleared first so that sendVoiceCommand reconnects instead of calling the
            // dead binder during the delay.
            registered = false;
            voiceService = null;
            // After 200 ms the old connection is unbound and a fresh bind starts, which leads back
            // to onServiceConnected and re-registration.
            AsyncHandlerUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TormeVanApp.getAppContext().unbindService(serviceConnection);
                    bindVoiceService();
                }
            }, 200);
        }
    };
    private VoiceCommandCallback voiceCallback = new VoiceCommandCallback.Stub() {

        @Override
        public void onCallback(int mainAction, int subAction, Bundle b) {
            // Result 1 selects the first branch; any other value, including a missing key, which
            // reads as 0, takes the else branch.
            int result = b.getInt("Result");
            TormeVanLog.logDebug(TAG, "mVoiceCallback result is :" + result + " ,mainAction : " + mainAction + " ,subAction : " + subAction);
            if (result == 1) {
                if (mainAction == 6 && subAction == 4) {   // 将 PCM 数据回调给客户端
                    // A Result_Info2 value of 2 goes to onData with 0; any other value goes to
                    // onDataEnd with that value. The scores are stored in WakeupChecker's static
                    // fields even when no pcmCallback is set.
                    int pcmDataResult = b.getInt("Result_Info2", 0);
                    byte[] audioData = b.getByteArray("Result_Info3");
                    int sessionId = b.getInt("Result_Info4", 0);
                    WakeupChecker.keywordScore = b.getInt("Result_Info6", 0);
                    WakeupChecker.voiceprintScore = b.getInt("Result_Info7", 0);
                    if (pcmCallback != null) {
                        TormeVanLog.logDebug(TAG, "mVoiceCallback pcmDataResult is :" + pcmDataResult + " , audioData:" + audioData + ", sessionId :" + sessionId + ", kwscore:" + WakeupChecker.keywordScore + ", userscore:" + WakeupChecker.voiceprintScore);
                        if (pcmDataResult == 2) {
                            pcmCallback.onData(audioData, 0);
                        } else {
                            pcmCallback.onDataEnd(audioData, pcmDataResult);
                        }
                    } else {
                        TormeVanLog.logDebug(TAG, "mVoiceCallback mCallBack is :" + pcmCallback);
                    }
                } else if (mainAction == 3) {
                    if (listener != null) {
                        listener.onResult(mainAction, subAction, b);
                    } else {
                        TormeVanLog.logDebug(TAG, "mVoiceCallback mListener is :" + listener);
                    }

                }

            } else {
                // In the else branch, every mainAction 6 callback, whatever its subAction, goes to
                // onDataEnd.
                if (mainAction == 6) {
                    int pcmDataResult = b.getInt("Result_Info2", 0);
                    byte[] audioData = b.getByteArray("Result_Info3");
                    TormeVanLog.logInfo(TAG, "mVoiceCallback error pcmDataResult is :" + pcmDataResult + " , audioData:" + audioData);
                    if (pcmCallback != null) {
                        pcmCallback.onDataEnd(audioData, pcmDataResult);
                    } else {
                        TormeVanLog.logDebug(TAG, "mVoiceCallback mCallBack onError is :" + pcmCallback);
                    }

                } else if (mainAction == 3) {
                    // A mainAction 3 callback in the else branch goes to onStatus instead of
                    // onResult.
                    if (listener != null) {
                        listener.onStatus(mainAction, subAction, b);
                    } else {
                        TormeVanLog.logDebug(TAG, "mVoiceCallback mListener onError is :" + listener);
                    }

                }

            }
        }


    };

    public VoiceCommandManager() {
        // isAvailable always returns true, so the constructor always starts the retry thread and
        // binds.
        if (!isAvailable()) {
            return;
        }
        initRetryHandler();
        connect();
    }

    private void bindVoiceService() {
        TormeVanLog.logDebug(TAG, "bindVoiceService");
        try {
            Intent intent = new Intent();
            intent.setAction("com.mediatek.voicecommand");
            intent.addCategory("com.mediatek.nativeservice");
            intent.setPackage("com.mediatek.voicecommand");
            TormeVanApp.getAppContext().bindService(intent, serviceConnection, Service.BIND_AUTO_CREATE);
        } catch (Exception ex) {
            TormeVanLog.logErrorWithThrowable(TAG, "bindVoiceService exception", ex);
        }
    }

    /**
     * The first call builds the instance, and building it starts the service binding.
     */
    public static VoiceCommandManager getInstance() {
        if (instance == null) {
            synchronized (VoiceCommandManager.class) {
                if (instance == null) {
                    instance = new VoiceCommandManager();
                }
            }
        }
        return instance;
    }

    private void initRetryHandler() {
        // The thread is created only once; later calls reuse the existing handler.
        if (retryHandler == null || handlerThread == null) {
            handlerThread = new HandlerThread("retryMtkCommand");
            handlerThread.start();
            retryHandler = new RetryHandler(handlerThread.getLooper());
        }
    }

    private void registerVoiceCommand() {
        TormeVanLog.logDebug(TAG, "registerVoiceCommand isRegistered : " + registered);
        if (!registered) {
            try {
                // A non-zero errorid leaves registered false, so the next connect calls register
                // again. On success, command (6,1) is sent right away.
                int errorid = voiceService.register(packageName, voiceCallback);
                TormeVanLog.logDebug(TAG, "registerVoiceCommand errorid : " + errorid);
                if (errorid == 0) {
                    registered = true;
                    sendVoiceCommand(6, 1, null);
                }


            } catch (Exception e) {
                TormeVanLog.logError(TAG, "registerVoiceCommand Exception e: " + e);
                // The binder is dropped so that the next connect binds anew instead of retrying
                // register on a broken binder.
                registered = false;
                voiceService = null;
            }
        }

    }


    public boolean isAvailable() {
        return true;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void sendVoiceCommand(int mainAction, int subAction, Bundle b) {
        TormeVanLog.logDebug(TAG, "sendVoiceCommand isRegistered : " + registered + ", mainAction = " + mainAction + ", subAction = " + subAction);

        // When unregistered, the command is dropped, not queued. connect is tried, and the pending
        // retry is replaced. For example, three calls within one second leave one retry, firing
        // 1000 ms after the last call.
        if (registered) {
            try {
                int errorid = voiceService.sendCommand(packageName, mainAction, subAction, b);
                TormeVanLog.logDebug(TAG, "sendVoiceCommand errorid : " + errorid);

            } catch (Exception e) {
                // Clearing state here sends the next call down the reconnect path.
                TormeVanLog.logError(TAG, "sendVoiceCommand Exception e: " + e);
                registered = false;
                voiceService = null;
            }
        } else {
            connect();
            retryHandler.removeMessages(WHAT_RETRY);
            retryHandler.sendEmptyMessageDelayed(WHAT_RETRY, 1000);
        }
    }

    public void setListener(ResultCallback2 listener) {
        this.listener = listener;
    }

    public void setPcmCallback(ByteCallback callback) {
        this.pcmCallback = callback;
    }

    /**
     * With no binder, this binds; with one, it re-registers, which does nothing if already
     * registered.
     */
    public void connect() {
        if (!isAvailable()) {
            return;
        }

        if (voiceService == null) {
            bindVoiceService();
        } else {
            registerVoiceCommand();
        }

    }

    public void stopTormeVan() {
        if (!isAvailable()) {
            return;
        }
        if (voiceService != null) {
            // Only a stored status update happens here, and only while a binder exists; no command
            // is sent to the service.
            WakeupConfigManager.updateMtkCommandStatus(1);
        }
    }

    /**
     * Runs on the retryMtkCommand thread created in initRetryHandler.
     */
    private class RetryHandler extends Handler {
        public RetryHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_RETRY:
                    // The retry does not resend the dropped command; it restarts the wakeup
                    // service, and only while isTormeVanOn is true.
                    if (WakeupConfigManager.isTormeVanOn()) {
                        WakeupConfigManager.startWakeupService();
                    }
                    break;
            }
        }
    }
}
