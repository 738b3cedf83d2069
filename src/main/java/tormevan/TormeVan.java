/*
 * Runs keyword spotting on its own thread for each start call and reports the outcome once through
 * a RecognizeListener. start creates a Session and launches spot with it, and stop clears that
 * session's flag, which the reading loop checks between frames. spot owns the recorder and the
 * spotter for the whole run and releases them in its finally block. That block also turns the
 * run's outcome into either an error or a result callback, which is invoked on the spotting
 * thread.
 */
package tormevan;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.vivo.kwssdk.KeyWordSpot;
import com.vivo.tormevan.app.TormeVanApp;

import app.util.TormeVanLog;
import app.wakeup.WakeupConfigManager;
import voice.recognizer.RecognizeListener;

/**
 * Software wakeup (type 7): reads 16 kHz mono microphone audio and feeds it to KeyWordSpot until
 * it spots the keyword, then reports the current wakeup word with the engine's score. Error
 * codes: 1 the recorder cannot start, 2 a read fails, 3 the engine fails.
 */
public class TormeVan {
    private static final String TAG = "TormeVan";
    private static final int SAMPLE_RATE = 16000;
    /**
     * 640 bytes of 16-bit mono audio at 16 kHz is 320 samples, or 20 ms.
     */
    private static final int FRAME_BYTES = 640;
    private static volatile TormeVan instance;
    private Session session;

    /** One run of the spotter; stop() ends only the run it belongs to. */
    private static class Session {
        /**
         * Stays true until stop() or the end of spot; start refuses a new run while it is true.
         */
        volatile boolean running = true;
    }

    public static TormeVan getInstance() {
        if (instance == null) {
            synchronized (TormeVan.class) {
                if (instance == null) {
                    instance = new TormeVan();
                }
            }
        }
        return instance;
    }

    public synchronized void start(RecognizeListener listener) {
        if (session != null && session.running) {
            TormeVanLog.logWarn(TAG, "start: already running");
            return;
        }
        Session current = new Session();
        // Each run keeps its own Session, so stopping an old run that is still winding down cannot
        // stop a run started after it.
        session = current;
        new Thread(() -> spot(current, listener), TAG).start();
    }

    public synchronized void stop() {
        TormeVanLog.logDebug(TAG, "stop");
        if (session != null) {
            session.running = false;
        }
    }

    private void spot(Session current, RecognizeListener listener) {
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, FRAME_BYTES * 4));
        KeyWordSpot spotter = new KeyWordSpot(0);
        int error = 0;
        short score = 0;
        try {
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                error = 1;
                return;
            }
            record.startRecording();
            byte[] frame = new byte[FRAME_BYTES];
            while (current.running) {
                int read = record.read(frame, 0, frame.length);
                if (read <= 0) {
                    error = 2;
                    break;
                }
                score = KeyWordSpot.proccess(frame, read);
                // Any non-zero score ends the run: a positive score means the keyword was spotted,
                // a negative one means the engine failed.
                if (score != 0) {
                    break;
                }
            }
        } finally {
            if (record.getState() == AudioRecord.STATE_INITIALIZED) {
                record.stop();
            }
            record.release();
            spotter.release();
            // True when stop() has already cleared the flag; a spotted keyword is then not
            // reported, but errors are reported either way.
            boolean stopped = !current.running;
            current.running = false;
            if (error == 0 && score < 0) {
                error = 3;
            }
            if (error != 0) {
                TormeVanLog.logWarn(TAG, "spot error " + error);
                listener.onError(error);
            } else if (score > 0 && !stopped) {
                String word = WakeupConfigManager.getDisplayWakeupWord(TormeVanApp.getAppContext());
                TormeVanLog.logInfo(TAG, "keyword spotted, score " + score);
                listener.onResult(word, score);
            }
        }
    }
}
