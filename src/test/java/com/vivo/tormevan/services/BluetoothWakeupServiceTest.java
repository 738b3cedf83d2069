/*
 * Runs BluetoothWakeupService on a device with the chip solution and TWS+ enabled. Binds to the
 * earbud app's component return a VivoTwsService instance, and binds to TransferAudioDataService
 * return a binder created in the test. The first test bonds two connected earbuds, turns earbud
 * wakeup on and drives detections. It checks that silence starts nothing, that each spoken word
 * starts the agent once with the earbud extras, and that follow-on audio reaches the transfer
 * binder. The second test checks that an earbud package without meta-data still receives the
 * callback.
 */
package com.vivo.tormevan.services;

import static com.vivo.tormevan.services.WakeupTestSupport.WAKEUP;
import static com.vivo.tormevan.services.WakeupTestSupport.agentStarted;
import static com.vivo.tormevan.services.WakeupTestSupport.awaitAgent;
import static com.vivo.tormevan.services.WakeupTestSupport.idleAll;
import static com.vivo.tormevan.services.WakeupTestSupport.idleFor;
import static com.vivo.tormevan.services.WakeupTestSupport.startApp;
import static com.vivo.tormevan.services.WakeupTestSupport.tone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.Settings;

import com.android.vivo.tws.vivotws.VivoTwsService;
import com.vivo.tormevan.model.provider.DatabaseProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.HashSet;
import java.util.Set;

/**
 * Earbud wakeup on a TWS+ phone: the app starts BluetoothWakeupService itself; the earbud app's
 * service is played by its stand-in binder and TransferAudioDataService is served by the host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.vivo.tormevan.app", shadows = ShadowDeviceAudioManager.class)
public class BluetoothWakeupServiceTest {
    @BeforeClass
    public static void twsPlusChipDevice() {
        // Runs in @BeforeClass so both overrides precede the app's start inside this sandbox.
        WakeupTestSupport.chipSolution();
        ShadowSystemProperties.override("persist.vendor.btstack.enable.twsplus", "true");
    }

    @Test
    public void earbudSpeechWakesTheAgentOnceWithItsAudioAndSilenceDoesNot() throws Exception {
        Application app = startApp();
        // Reuses the start intent the app itself issued, so the service is created the way the app
        // asked for it.
        Intent started = WakeupTestSupport.nextStartOf(app, BluetoothWakeupService.class);
        assertNotNull(started);
        ContentResolver resolver = app.getContentResolver();
        Settings.System.putInt(resolver, "tormevan_switch", 1);
        // Voice wakeup is turned on and the earbud status is set before the service starts.
        Settings.Global.putInt(resolver, "vivo_earbud_status", 3);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Set<BluetoothDevice> pair = new HashSet<>();
        for (String address : new String[] {"00:11:22:33:44:50", "00:11:22:33:44:51"}) {
            BluetoothDevice earbud = adapter.getRemoteDevice(address);
            shadowOf(earbud).setConnected(true);
            pair.add(earbud);
        }
        // Both connected earbuds are bonded as the pair; the stored row below expects the :50
        // address as leftMac.
        shadowOf(adapter).setBondedDevices(pair);

        VivoTwsService earbuds = new VivoTwsService(0);
        ComponentName earbudApp = new ComponentName("com.android.vivo.tws.vivotws",
                "com.android.vivo.tws.vivotws.service.VivoAdapterService");
        // Any bind to the earbud app's component receives this object, so the test can read its
        // callback and mode and drive detections through it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(earbudApp),
                earbudApp, earbuds);
        Intent transferIntent = new Intent(app, TransferAudioDataService.class);
        // The transfer service is created here and its binder handed to the shadow, so the wakeup
        // service's bind and the test's readData reach the same instance.
        IBinder transfer = Robolectric.buildService(TransferAudioDataService.class).create().get().onBind(transferIntent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(transferIntent, transferIntent.getComponent(),
                transfer);

        // startCommand(0, 1) delivers the app's start intent with flags 0 and start id 1.
        ServiceController<BluetoothWakeupService> service =
                Robolectric.buildService(BluetoothWakeupService.class, started).create().startCommand(0, 1);
        // Advances 200 ms so the bind to the earbud app has completed and the callback is
        // registered.
        idleFor(200);
        assertTrue(earbuds.hasCallback());

        // the user turns earbud wakeup on: the earbuds get the mode, the pair's config is stored
        Settings.Secure.putInt(resolver, "smart_voice_tws_aov_enabled", 1);
        // The change is notified explicitly on the uri the observer watches.
        resolver.notifyChange(Settings.Secure.getUriFor("smart_voice_tws_aov_enabled"), null);
        idleAll();
        assertEquals(1, earbuds.getMode());
        // The pair's row is read straight from the provider table.
        try (Cursor stored = resolver.query(DatabaseProvider.contentUri, null, null, null, null)) {
            assertTrue(stored.moveToFirst());
            assertEquals("00:11:22:33:44:50", stored.getString(stored.getColumnIndexOrThrow("leftMac")));
            assertEquals(1, stored.getInt(stored.getColumnIndexOrThrow("enabled")));
        }

        // a detection whose keyword audio is silence is checked on the phone and wakes nobody
        byte[] silence = tone(1200, 0);
        earbuds.detect(silence, 0, silence.length);
        // Four seconds of advanced time leave room for the phone-side check, and still no agent
        // start is seen.
        idleFor(4000);
        assertNull(agentStarted(app, WAKEUP));

        // a spoken word wakes the agent once, with the earbud extras; a second word once more
        byte[] keyword = tone(800, 8000);
        // Each of the two words must produce exactly one agent start.
        for (int word = 1; word <= 2; word++) {
            earbuds.detect(keyword, 0, keyword.length);
            Intent agent = awaitAgent(app, WAKEUP);
            assertNotNull("word " + word, agent);
            assertTrue(agent.getBooleanExtra("is_tws", false));
            assertTrue(agent.getBooleanExtra("with_audio_data", false));
            assertEquals(5, agent.getIntExtra("algorithmtype", -1));
            idleFor(1000);
            // One further second with no new start shows that a detection starts the agent only
            // once.
            assertNull(agentStarted(app, WAKEUP));
            // the recognizer drops a detection within 500 ms (wall clock) of the last one
            Thread.sleep(600);
        }

        // what the earbuds send after the keyword is handed on for the agent to read
        byte[] query = tone(400, 4000);
        earbuds.stream(query);
        // The transfer binder holds every byte of the streamed query, so readData returns the same
        // length.
        assertEquals(query.length, ITransferAudioDataService.Stub.asInterface(transfer).readData().length);
        service.destroy();
    }

    @Test
    public void earbudAppWithoutMetaDataGetsTheCallback() throws Exception {
        Application app = startApp();
        PackageInfo earbudPackage = new PackageInfo();
        earbudPackage.packageName = "com.android.vivo.tws.vivotws";
        earbudPackage.applicationInfo = new ApplicationInfo();
        earbudPackage.applicationInfo.packageName = earbudPackage.packageName;
        // The earbud package is installed with an ApplicationInfo that carries no metaData.
        shadowOf(app.getPackageManager()).installPackage(earbudPackage);
        VivoTwsService earbuds = new VivoTwsService(0);
        ComponentName earbudApp = new ComponentName("com.android.vivo.tws.vivotws",
                "com.android.vivo.tws.vivotws.service.VivoAdapterService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(earbudApp),
                earbudApp, earbuds);

        // Built without a start intent and only created: creation alone must bind the earbud app
        // and register the callback.
        ServiceController<BluetoothWakeupService> service = Robolectric.buildService(BluetoothWakeupService.class).create();
        idleFor(200);
        assertTrue(earbuds.hasCallback());
        service.destroy();
    }
}
