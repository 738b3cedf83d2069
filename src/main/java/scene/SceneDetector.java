/*
 * Lazily reads two integer flags from the system settings and caches them as Booleans behind
 * synchronized accessors. Each flag is read at most once until reset clears the cache, after which
 * the next call reads it again.
 */
package scene;

import android.provider.Settings;

import com.vivo.tormevan.app.TormeVanApp;

/**
 * How the wake-up scene is decided, as the training report states it: by the quick-wake word
 * only, or by listening to the local audio scene. The values are read once and kept until
 * reset().
 */
public class SceneDetector {
    private static final SceneDetector INSTANCE = new SceneDetector();
    /**
     * null means the value has not been read yet; the boxed type lets the cache tell an unread
     * value apart from false.
     */
    private Boolean qwOnly;
    private Boolean localAudio;

    public static SceneDetector getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isQwOnly() {
        if (qwOnly == null) {
            // Only the value 1 counts as on, and an unset setting defaults to 0, so
            // quick-wake-only starts out off.
            qwOnly = read("tormevan_scene_qw_only", 0) == 1;
        }
        return qwOnly;
    }

    public synchronized boolean isLocalAudio() {
        if (localAudio == null) {
            // Unlike qwOnly, an unset setting defaults to 1, so local audio is on unless the
            // setting holds some other value.
            localAudio = read("tormevan_scene_local_audio", 1) == 1;
        }
        return localAudio;
    }

    public synchronized void reset() {
        qwOnly = null;
        localAudio = null;
    }

    private static int read(String key, int defaultValue) {
        // The default is also returned when the stored text is not a number.
        return Settings.System.getInt(TormeVanApp.getAppContext().getContentResolver(), key, defaultValue);
    }
}
