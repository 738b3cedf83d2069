/*
 * Tracks whether the system setting user_experience_improve_plan is on, as a lazily created
 * singleton. The value is read once at construction and cached. After register adds a content
 * observer, every change notification rereads it, and unregister removes the observer. Both
 * methods are synchronized and guarded by the registered flag, so repeated calls do nothing.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

public final class UserExperienceSettings {
    private static final String TAG = RuleUtil.genTag(UserExperienceSettings.class);
    private final Context context = TrackerConfigImpl.getInstance().getContext();
    private final SettingObserver observer = new SettingObserver(null);
    private final ContentResolver resolver = context.getContentResolver();
    private boolean registered;
    /**
     * Declared after context so the initial read finds context already set; volatile so isEnabled
     * sees values written from the observer callback.
     */
    private volatile boolean enabled = readExperienceSetting();

    public static UserExperienceSettings getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private UserExperienceSettings() {

    }

    private boolean readExperienceSetting() {
        // Only the value 1 counts as enabled; 0, any other number, or a missing setting (which
        // yields the default 0) all mean disabled.
        int val = Settings.System.getInt(context.getContentResolver(), "user_experience_improve_plan", 0);
        return val == 1;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public synchronized void register() {
        if (registered) {
            return;
        }
        Uri uri = Settings.System.getUriFor("user_experience_improve_plan");
        context.getContentResolver().registerContentObserver(uri, false, observer);
        registered = true;
    }

    public synchronized void unregister() {
        if (!registered) {
            return;
        }
        resolver.unregisterContentObserver(observer);
        registered = false;
    }

    private class SettingObserver extends ContentObserver {
        private SettingObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            enabled = readExperienceSetting();
            LogUtil.i(TAG, "onChange:" + enabled);
        }
    }

    private static class InstanceHolder {
        /**
         * The holder class is initialized on the first getInstance call, and JVM class
         * initialization makes that creation happen once.
         */
        @SuppressLint("StaticFieldLeak")
        private static final UserExperienceSettings INSTANCE = new UserExperienceSettings();
    }
}
