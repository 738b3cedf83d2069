/*
 * Alarm status check: true only when the system property equals "on".
 */
package app.util;

public class AlarmUtils {
    public static boolean isAlarmOn() {
        return "on".equals(SystemReflectUtils.getSystemProperty("persist.vivo.clock.alarm_status", ""));
    }
}
