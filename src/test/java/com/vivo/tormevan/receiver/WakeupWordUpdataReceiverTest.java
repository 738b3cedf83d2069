/*
 * Inserts a config file into a UnifiedConfigProvider registered under its authority, then
 * broadcasts the update-finished action naming the file's identifier; WakeupWordUpdataReceiver
 * reacts and stores what the file holds. One test covers wake-word lists: a duplicate word
 * dropped, an omitted list emptied, and the bundled array used when a list is empty. The other
 * test covers the chip reset interval, which reaches both WakeupConfigManager and Settings.Global.
 */
package com.vivo.tormevan.receiver;

import static com.vivo.tormevan.services.WakeupTestSupport.idleAll;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.vivo.abe.unifiedconfig.UnifiedConfigProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import app.wakeup.WakeupConfigManager;

/** Wake-word lists and reset config from the unified-config service, on its update broadcast. */
@RunWith(RobolectricTestRunner.class)
public class WakeupWordUpdataReceiverTest {
    private static final String AUTHORITY = "com.vivo.abe.unifiedconfig.provider";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A fresh provider is registered for each test, so each test starts with no published
        // files.
        Robolectric.setupContentProvider(UnifiedConfigProvider.class, AUTHORITY);
    }

    /**
     * Inserts one row (appname, filetype, identifier, fileversion and the UTF-8 bytes of the
     * content) into /configs. It then broadcasts the identifier and drains the work, so the
     * receiver has read and stored the file before the assertions.
     */
    private void publish(String identifier, String content) {
        ContentValues file = new ContentValues();
        file.put("appname", "TormeVan");
        file.put("filetype", "1");
        file.put("identifier", identifier);
        file.put("fileversion", "2");
        file.put("filecontent", content.getBytes(StandardCharsets.UTF_8));
        app.getContentResolver().insert(Uri.parse("content://" + AUTHORITY + "/configs"), file);
        app.sendBroadcast(new Intent("com.vivo.daemonService.unifiedconfig.update_finish_broadcast_TormeVan")
                .putExtra("identifiers", new String[]{identifier}));
        idleAll();
    }

    @Test
    public void wakeWordUpdateStoresTheWordLists() {
        // "xiao v" appears twice in the v white list, but the stored list keeps it once, in its
        // first position.
        publish("com.vivo.agent.wakeup_word", "<resources>"
                + "<string-array name=\"voice_wakeup_white_list_v\"><item>xiao v</item><item>xiao wei</item><item>xiao v</item></string-array>"
                + "<string-array name=\"voice_wakeup_black_list_j\"><item>hi judy</item></string-array>"
                + "</resources>");
        assertArrayEquals(new String[]{"xiao v", "xiao wei"}, WakeupWordUpdataReceiver.getWords("voice_wakeup_white_list_v"));
        assertArrayEquals(new String[]{"hi judy"}, WakeupWordUpdataReceiver.getWords("voice_wakeup_black_list_j"));
        // a list the config leaves out is emptied, and the bundled list stands in for it
        assertEquals(0, WakeupWordUpdataReceiver.getWords("voice_wakeup_white_list_j").length);
        // Type 1 reads the first entry of the bundled array, while type 0 reads "xiao v", the
        // first word of the published list.
        assertEquals(app.getResources().getStringArray(com.vivo.tormevan.R.array.jovi_epd_swt_array)[0],
                WakeupConfigManager.getWhiteList(app, 1)[0]);
        assertEquals("xiao v", WakeupConfigManager.getWhiteList(app, 0)[0]);
    }

    @Test
    public void resetConfigUpdateStoresTheChipResetInterval() {
        // resetTimeInterval 300000 is read back as a long from both places.
        publish("com.vivo.tormevan.config", "<TormeVanConfig><needReset>true</needReset>"
                + "<resetTimeInterval>300000</resetTimeInterval><modelUpdateEnable>true</modelUpdateEnable>"
                + "<secondTrainEnable>true</secondTrainEnable><updateFailNotify>true</updateFailNotify></TormeVanConfig>");
        assertEquals(300000L, WakeupConfigManager.getResetTimeInterval());
        // The Global copy is read with a -1 default, so a missing row fails the check.
        assertEquals(300000L, Settings.Global.getLong(app.getContentResolver(), "TormeVan_needResetChip_timeInterval", -1));
    }
}
