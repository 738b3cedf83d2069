/*
 * Pins how WakeupConfigManager's getters follow its setters. It covers the on-state, which follows
 * the voiceprint until the switch is written, and the instruction-dialog flag shared with
 * SpecialStateUtil. It also covers the two enhance switches and what resetAllSettings keeps or
 * clears depending on its argument.
 */
package app.wakeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.SpecialStateUtil;

/** The settings state that screens and services read. */
@RunWith(RobolectricTestRunner.class)
public class WakeupConfigManagerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void switchFollowsTheVoiceprintUntilItIsSet() {
        // With no voiceprint and no switch value the feature reads as off. After a voiceprint of
        // type 1 it reads as on, although the switch itself has never been opened.
        assertFalse(WakeupConfigManager.isTormeVanOn());
        WakeupConfigManager.setVoiceprintTrainedByType(true, 1);
        assertTrue(WakeupConfigManager.hasVoiceprint());
        assertTrue(WakeupConfigManager.isTormeVanOn());
        assertFalse(WakeupConfigManager.isTormeVanSwitchOpen());

        // Once the switch is written, it decides on its own.
        WakeupConfigManager.switchTormeVan(false);
        assertFalse(WakeupConfigManager.isTormeVanOn());
        WakeupConfigManager.switchTormeVan(true);
        assertTrue(WakeupConfigManager.isTormeVanSwitchOpen());
    }

    @Test
    public void instructionDialogShownIsReadWhereItIsWritten() {
        assertFalse(WakeupConfigManager.isInstructionDialogShown());
        // Marked through SpecialStateUtil and read back through WakeupConfigManager, so both must
        // use the same stored flag.
        SpecialStateUtil.markInstructionDialogShown();
        assertTrue(WakeupConfigManager.isInstructionDialogShown());
        assertTrue(SpecialStateUtil.shouldShowInstructionDialog());
        // the first-run reset clears it again
        WakeupConfigManager.resetAllSettings(false);
        assertFalse(WakeupConfigManager.isInstructionDialogShown());
    }

    @Test
    public void enhanceSwitchesReadWhatWasLastWritten() {
        WakeupConfigManager.setSoftWakeupEnhance(true);
        assertTrue(WakeupConfigManager.isSoftWakeupEnhanceSwitchOn());
        WakeupConfigManager.setSoftWakeupEnhance(false);
        assertFalse(WakeupConfigManager.isSoftWakeupEnhanceSwitchOn());

        WakeupConfigManager.setWakeupEnhancementSwitch(true);
        assertTrue(WakeupConfigManager.isWakeupEnhanceSwitchOn());
        WakeupConfigManager.setWakeupEnhancementSwitch(false);
        assertFalse(WakeupConfigManager.isWakeupEnhanceSwitchOn());
    }

    @Test
    public void resetKeepsTheVoiceprintUnlessAskedToClearIt() {
        WakeupConfigManager.setVoiceprintTrained(true);
        WakeupConfigManager.switchTormeVan(true);
        WakeupConfigManager.setWakeupEnhance(true);

        // With false, the enhance setting is cleared but the voiceprint is kept.
        WakeupConfigManager.resetAllSettings(false);
        assertFalse(WakeupConfigManager.isWakeupEnhanceEnabled());
        assertTrue(WakeupConfigManager.hasVoiceprint());

        WakeupConfigManager.resetAllSettings(true);
        assertFalse(WakeupConfigManager.hasVoiceprint());
        // With true, the voiceprint goes too and the system switch setting is written as 0; the -1
        // default shows that the value is present.
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "tormevan_switch", -1));
    }
}
