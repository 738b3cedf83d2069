/*
 * Checks a vendor permission service, through reflection, for stealth-mode sensor privacy on the
 * voice wakeup package, and when it is on, shows the platform sensor-use dialog through reflection
 * on SensorPrivacyManager. A single instance comes from double-checked locking. Failures are
 * logged and absorbed: the privacy check then reports false and the dialog step returns without
 * showing anything. Nothing is cached, so every public call repeats the reflective lookup.
 */
package tormevan.manager;

import android.content.Context;
import android.hardware.SensorPrivacyManager;

import com.vivo.tormevan.app.TormeVanApp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.util.ReflectUtils;
import app.util.TormeVanLog;

public class AovManager {
    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly built instance.
     */
    private static volatile AovManager INSTANCE;

    private void showPrivacyDialog() {
        TormeVanLog.logDebug("DisableStatusManager", "acquireSensorPrivacyDialog");
        try {
            Class sensorPrivacyManagerClazz = ReflectUtils.forName("android.hardware.SensorPrivacyManager");
            Method getInstanceMethod = ReflectUtils.getMethod(sensorPrivacyManagerClazz, "getInstance", new Class[]{Context.class});
            if (getInstanceMethod != null) {
                // getInstance is static, so it is invoked with a null receiver and the application
                // context.
                SensorPrivacyManager mSensorPrivacyManager = (SensorPrivacyManager) getInstanceMethod.invoke(null, new Object[]{TormeVanApp.getAppContext()});
                if (mSensorPrivacyManager != null) {
                    Method showSensorUseDialogMethod = ReflectUtils.getDeclaredMethod(mSensorPrivacyManager, "showSensorUseDialog", Integer.TYPE);
                    if (showSensorUseDialogMethod != null) {
                        showSensorUseDialogMethod.invoke(mSensorPrivacyManager, new Object[]{Integer.valueOf(1)});
                        return;
                    } else {
                        TormeVanLog.logWarn("DisableStatusManager", "showSensorUseDialogMethod is null!");
                        return;
                    }
                }
                TormeVanLog.logWarn("DisableStatusManager", "mSensorPrivacyManager is null!");
                return;
            }
            TormeVanLog.logWarn("DisableStatusManager", "getInstanceMethod is null!");
        } catch (IllegalAccessException | InvocationTargetException e) {
            TormeVanLog.logErrorWithThrowable("DisableStatusManager", "acquireSensorPrivacyDialog exception", e);
        }
    }

    public static AovManager getInstance() {
        if (INSTANCE == null) {
            synchronized (AovManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AovManager();
                }
            }
        }
        return INSTANCE;
    }

    private boolean isVoicePrivacyEnabled() {
        return isPrivacyEnabled(1, "com.vivo.voicewakeup");
    }

    private boolean isPrivacyEnabled(int type, String packageName) {
        try {
            Class VivoPermissionManagerClazz = Class.forName("com.vivo.services.security.client.VivoPermissionManager");
            // Looks up the method and creates a new VivoPermissionManager through its no-argument
            // constructor on every call.
            Object isMethod = VivoPermissionManagerClazz.getMethod("isStealthModeSensorPrivacyEnabled", new Class[]{Integer.TYPE, String.class}).invoke(VivoPermissionManagerClazz.newInstance(), new Object[]{Integer.valueOf(type), packageName});
            TormeVanLog.logDebug("DisableStatusManager", "isStealthModeSensorPrivacyEnabled " + isMethod);
            if (isMethod == null) {
                return false;
            }
            // A null result counts as disabled; a non-Boolean result would throw
            // ClassCastException, which this catch does not cover.
            return ((Boolean) isMethod).booleanValue();
        } catch (ReflectiveOperationException e) {
            TormeVanLog.logError("DisableStatusManager", "isStealthModeSensorPrivacyEnabled exception");
            return false;
        }
    }

    public void showPrivacyDialogIfNeeded() {
        if (isVoicePrivacyEnabled()) {
            showPrivacyDialog();
        }
    }

    /**
     * 1 when voice privacy is enabled, otherwise 0, queried afresh on each call.
     */
    public int getPrivacyStatus() {
        if (isVoicePrivacyEnabled()) {
            return 1;
        }
        return 0;
    }

    private AovManager() {
    }
}
