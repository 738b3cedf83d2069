/*
 * Checks the gates in front of VivoDataReportUtil by counting log entries under the VCodeTracker
 * tag, which act as the tracker's output here. Trace events need the user experience plan setting.
 * Data events are also held back during auto test and until both soft wakeup enhance and its
 * brighten dialog are set.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import app.wakeup.WakeupConfigManager;

/** Data reports reach the maker's tracker only with consent, no auto test and the plan on. */
@RunWith(RobolectricTestRunner.class)
public class VivoDataReportUtilTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Cleared so tracked() starts from zero in each test.
        ShadowLog.clear();
    }

    private static int tracked() {
        return ShadowLog.getLogsForTag("VCodeTracker").size();
    }

    @Test
    public void traceEventsPassOnlyWithTheUserExperiencePlanOn() {
        VivoDataReportUtil.setTraceEvent("wakeup_state", Collections.singletonMap("switch", 1));
        assertEquals(0, tracked());

        Settings.System.putInt(app.getContentResolver(), "user_experience_improve_plan", 1);
        VivoDataReportUtil.setTraceEvent("wakeup_state", Collections.singletonMap("switch", 1));
        assertEquals(1, tracked());
        // The logged message holds the event id followed by the map's toString form.
        assertTrue(ShadowLog.getLogsForTag("VCodeTracker").get(0).msg.contains("wakeup_state {switch=1}"));
        // an empty event id is dropped
        VivoDataReportUtil.setTraceEvent("", Collections.singletonMap("switch", 1));
        assertEquals(1, tracked());
    }

    @Test
    public void nothingPassesDuringAutoTestOrWithoutConsent() {
        Settings.System.putInt(app.getContentResolver(), "user_experience_improve_plan", 1);
        Settings.Global.putInt(app.getContentResolver(), "wakeup_set_auto_test", 1);
        // The auto-test setting only takes effect through updateIsAutoTest, so the test calls it
        // after each settings change.
        TormeVanUtils.updateIsAutoTest();
        VivoDataReportUtil.setDataEvent("wakeup_audio", "a.wav", new byte[4]);
        assertEquals(0, tracked());

        Settings.Global.putInt(app.getContentResolver(), "wakeup_set_auto_test", 0);
        TormeVanUtils.updateIsAutoTest();
        // soft enhance on without its brighten dialog confirmed: no consent
        WakeupConfigManager.setSoftWakeupEnhance(true);
        VivoDataReportUtil.setDataEvent("wakeup_audio", "a.wav", new byte[4]);
        assertEquals(0, tracked());

        // Only with the brighten dialog also set does the same data event get through, giving
        // exactly one entry.
        WakeupConfigManager.setBrightenWakeupDialog(true);
        VivoDataReportUtil.setDataEvent("wakeup_audio", "a.wav", new byte[4]);
        assertEquals(1, tracked());
        // Switched off again so the enhance setting does not carry into other tests.
        WakeupConfigManager.setSoftWakeupEnhance(false);
    }
}
