/*
 * Keeps one lazily built recognizer behind a singleton and routes its results to the current
 * RecognizeListener. Every public call goes through getRecognizer, which builds the recognizer for
 * the current solution and attaches modelCallback. setSolution and destroy drop the recognizer, so
 * the next call builds a new one. modelCallback clears the recognizing flag and forwards results
 * and errors, so recognizing stays true from recognize until a result, an error or destroy.
 */
package voice.recognizer;

import com.vivo.tormevan.app.TormeVanApp;

import app.listener.ModelCallback;
import app.listener.TextCallback;
import app.util.TormeVanLog;
import hotword.HotwordRecognizer;
import lannovik.SolnetorRecognizer;

/**
 * One recognizer for the whole app: solution 6 uses the hotword recognizer, any other solution
 * the Solnetor recognizer (wake word and voiceprint). The recognizer is built on first use and
 * rebuilt when the solution changes.
 */
public class RecognizerWrapper {
    private static final String TAG = "RecognizerWrapper";
    private static volatile RecognizerWrapper instance;

    private BaseRecognizer recognizer;
    /**
     * -1 means no solution has been set yet; getRecognizer then builds the Solnetor recognizer, as
     * it does for any value other than 6.
     */
    private int solution = -1;
    private int mode = 0;
    /**
     * Volatile because callbacks may clear it on a different thread from the one that set it.
     */
    private volatile boolean recognizing = false;
    private RecognizeListener listener;

    private final ModelCallback modelCallback = new ModelCallback() {
        @Override
        public void onReady() {
            TormeVanLog.logDebug(TAG, "recognizer ready");
        }

        @Override
        public void onResult(String word, int score) {
            recognizing = false;
            // Copied to a local so that a destroy on another thread between the check and the call
            // cannot cause a null dereference.
            BaseRecognizer current = recognizer;
            if (current != null) {
                current.cancelTimeout();
            }
            // With no listener set, the result is dropped, though recognizing is still cleared.
            if (listener != null) {
                listener.onResult(word, score);
            }
        }

        @Override
        public void onError(int errorCode) {
            recognizing = false;
            if (listener != null) {
                listener.onError(errorCode);
            }
        }
    };

    public static RecognizerWrapper getInstance() {
        if (instance == null) {
            synchronized (RecognizerWrapper.class) {
                if (instance == null) {
                    instance = new RecognizerWrapper();
                }
            }
        }
        return instance;
    }

    public synchronized void setSolution(int solution) {
        if (this.solution != solution) {
            TormeVanLog.logDebug(TAG, "setSolution " + this.solution + " -> " + solution);
            // Changing the solution releases the old recognizer; setting the same value keeps it.
            destroy();
            this.solution = solution;
        }
    }

    public int getSolution() {
        return solution;
    }

    private synchronized BaseRecognizer getRecognizer() {
        if (recognizer == null) {
            if (solution == 6) {
                recognizer = new HotwordRecognizer(TormeVanApp.getAppContext());
            } else {
                recognizer = new SolnetorRecognizer(TormeVanApp.getAppContext());
            }
            recognizer.setResultCallback(modelCallback);
        }
        return recognizer;
    }

    public synchronized void destroy() {
        recognizing = false;
        if (recognizer != null) {
            recognizer.release();
            recognizer = null;
        }
    }

    public void setParams(int initType, int wordType) {
        getRecognizer().setParams(initType, wordType);
    }

    public void updateParams(int processType, int wordType) {
        getRecognizer().updateParams(processType, wordType);
    }

    /**
     * Sets the engine up for processType and starts it: 0/1 enroll, 2 recognize.
     */
    public void prepare(int processType, int wordType) {
        BaseRecognizer current = getRecognizer();
        // The engine gets the type first through setParams and then through updateParams.
        current.setParams(processType, wordType);
        current.updateParams(processType, wordType);
    }

    /**
     * A recognizer made here gets the callback when it is made; one that exists gets it again,
     * which restarts its detection.
     */
    public synchronized void setListener(RecognizeListener listener) {
        this.listener = listener;
        if (recognizer != null) {
            recognizer.setResultCallback(modelCallback);
        } else {
            getRecognizer();
        }
    }

    public void recognizeWords(String[] words, TextCallback callback) {
        getRecognizer().recognizeWords(words, callback);
    }

    public void loadHotwords(int wordType, TextCallback callback) {
        // Loads the word list in recognize mode (2); with a callback, the recognizer is also asked
        // for its words, with null passed as the list.
        getRecognizer().setParams(2, wordType);
        if (callback != null) {
            getRecognizer().recognizeWords(null, callback);
        }
    }

    public void feedData(byte[] data) {
        getRecognizer().feedData(data);
    }

    /**
     * Checks one recorded wake-up: the result goes to listener.
     */
    public void recognize(byte[] data, RecognizeListener listener) {
        // The flag, listener and timeout are set before feeding, so a result delivered during
        // feedData clears the flag, reaches this listener and cancels the timeout just armed.
        recognizing = true;
        setListener(listener);
        getRecognizer().start();
        getRecognizer().feedData(data);
    }

    public void checkAudioData(byte[] data, RecognizeListener listener) {
        setListener(listener);
        // recognize sets the same listener again, so an existing recognizer gets the callback
        // twice.
        prepare(2, app.wakeup.WakeupConfigManager.getWakeupWordType());
        recognize(data, listener);
    }

    public boolean isReady() {
        BaseRecognizer current = recognizer;
        // False until a recognizer has been built.
        return current != null && current.isRunning();
    }

    public boolean isRecognizing() {
        return recognizing;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Mode 1 asks the callers to check the recognized word against their list.
     */
    public boolean isWordCheckEnabled() {
        return mode == 1;
    }
}
