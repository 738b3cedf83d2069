/*
 * Drives the app's self-update end to end under Robolectric. setUp builds a small stored zip as
 * the served package, starts LocalUpgradeServer with it, points the library's check and report
 * hosts at that server through shared preferences, and resets state kept in statics. Each test
 * then starts ApkUpdateUtil through a connectivity broadcast or checkUpgrade and polls with
 * waitFor while library threads and main-looper callbacks run. Finally it inspects the requests
 * the server recorded, the manager state read by reflection, the downloaded file, scheduled alarms
 * and install sessions.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vivo.appstore.installserver.AppStoreInstallBinder;
import com.vivo.tormevan.receiver.TormeVanReceiver;
import com.vivo.tormevan.services.SoundTriggerWrapperService;
import com.vivo.tormevan.services.WakeupTestSupport;
import com.vivo.upgrade.library.VivoUpgradeManager;
import com.vivo.upgrade.library.common.SdkConfig;
import com.vivo.upgrade.library.common.TaskExecutor;
import com.vivo.upgrade.library.common.UpgradeState;
import com.vivo.upgrade.library.install.PrefUtils;
import com.vivo.upgrade.library.install.SystemUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import upgradeserver.LocalUpgradeServer;

/**
 * The app's self-update through ApkUpdateUtil and the upgrade library against the local upgrade
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkUpdateUtilTest {
    /**
     * 48 KiB of body, large enough that a break at 20 KiB interrupts the transfer partway.
     */
    private static final int APK_SIZE = 48 * 1024;

    private Application app;
    private LocalUpgradeServer server;
    private String apkPath;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getCacheDir(), "served.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // Level 0 stores the entry uncompressed, so the served file stays about APK_SIZE bytes
            // long.
            zip.setLevel(0);
            zip.putNextEntry(new ZipEntry("classes.dex"));
            byte[] body = new byte[APK_SIZE];
            // The fixed seed gives the same bytes, and so the same digest, on every run.
            new Random(7).nextBytes(body);
            zip.write(body);
            zip.closeEntry();
        }
        server = new LocalUpgradeServer(apk, app.getPackageName(), 99999);
        server.start();
        server.trustInThisJvm();
        // Both the check host and the report host point at the local server, so check, download
        // and report requests all reach it.
        app.getSharedPreferences("com.vivo.upgradelibrary", Context.MODE_PRIVATE).edit()
                .putString("appupgrade_checkupgrade_key", server.host())
                .putString("appupgrade_report_key", server.host())
                .commit();
        // Gates of ApkUpdateUtil.checkUpgrade: the instruction dialog has been shown.
        app.getSharedPreferences("com.vivo.tormevan_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("instraction_dialog_show", true).commit();
        // Gives the files directory plenty of free blocks, so storage checks before a download
        // pass.
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 100000, 100000);
        // With this permission granted, installs take the platform-session path, which
        // installSessions observes.
        shadowOf(app).grantPermissions(Manifest.permission.INSTALL_PACKAGES);
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // The host keeps install sessions in the PackageInstaller object, which the package manager
        // creates lazily without a lock: create it now, before the library's install thread asks.
        app.getPackageManager().getPackageInstaller();
        // State of one process kept in statics: start each test as a fresh process would.
        SdkConfig.setDownloadPath(null);
        // The flags of ApkUpdateUtil and the manager's state survive between tests in one JVM, so
        // each is reset here.
        ReflectionHelpers.setStaticField(ApkUpdateUtil.class, "downloading", false);
        ReflectionHelpers.setStaticField(ApkUpdateUtil.class, "downloaded", false);
        ReflectionHelpers.setStaticField(ApkUpdateUtil.class, "installPending", false);
        ReflectionHelpers.setField(VivoUpgradeManager.getInstance(), "state", UpgradeState.INIT);
        TormeVanUtils.setTrainingActive(false);
        TormeVanUtils.setTrainingPending(false);
        // Cleared so that apkFile asks for the path again after SdkConfig's download path was
        // reset.
        apkPath = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void wifiCheckDownloadsAnnouncedUpdateSetsRestartAlarmAndInstallsSilently() throws Exception {
        onConnectivityChange(ConnectivityManager.TYPE_WIFI);

        // The pending flag clears and one session exists only after the library committed the
        // downloaded file.
        waitFor(() -> apkFile().exists() && !ApkUpdateUtil.isInstallPending() && installSessions().size() == 1);
        ShadowAlarmManager.ScheduledAlarm alarm = restartAlarm();
        assertNotNull(alarm);
        long delay = alarm.getTriggerAtMs() - System.currentTimeMillis();
        // The restart alarm must lie in the future and at most 5000 ms ahead.
        assertTrue("delay " + delay, delay > 0 && delay <= 5000);
        assertEquals(app.getPackageName(), installSessions().get(0).getAppPackageName());
        Map<String, String> form = server.checks.get(0);
        assertEquals(app.getPackageName(), form.get("pkgName"));
        // The first check request must name the app and carry origin 1 and a version code.
        assertEquals("1", form.get("origin"));
        assertNotNull(form.get("versionCode"));
        // The file on disk must have the same digest as the file the server serves.
        assertEquals(server.sha256(), PrefUtils.getFileMd5(apkFile()));
    }

    @Test
    public void checkWithoutUpdateClearsPendingInstall() throws Exception {
        server.setUpdateAvailable(false);
        // Cancelling with nothing running must leave an install pending, as the assertion checks
        // before the check starts.
        ApkUpdateUtil.cancelDownload();
        assertTrue(ApkUpdateUtil.isInstallPending());

        ApkUpdateUtil.checkUpgrade();

        waitFor(() -> !ApkUpdateUtil.isInstallPending());
        assertEquals(1, server.checks.size());
        // With no update announced, no download request may reach the server.
        assertTrue(server.downloads.isEmpty());
    }

    @Test
    public void unreachableServerKeepsInstallPending() throws Exception {
        // With the server stopped the check fails, so the manager ends in CHECK_FAILED and the
        // pending install stays.
        server.stop();

        ApkUpdateUtil.checkUpgrade();

        waitFor(() -> managerState() == UpgradeState.CHECK_FAILED);
        waitFor(ApkUpdateUtil::isInstallPending);
        assertFalse(apkFile().exists());
    }

    @Test
    public void brokenDownloadResumesWithRangeAfterRedirect() throws Exception {
        // The first transfer breaks after 20480 bytes, forcing a second download request.
        server.setBreakFirstTransferAt(20 * 1024);

        ApkUpdateUtil.checkUpgrade();

        waitFor(() -> installSessions().size() == 1);
        List<String> hops = server.downloads;
        assertEquals("POST /download", hops.get(0));
        assertEquals("GET /files/served.apk range=bytes=0-", hops.get(1));
        assertEquals("POST /download", hops.get(2));
        // After the break the download is asked for again and resumes at byte 20480 instead of
        // restarting at 0.
        assertTrue(hops.get(3), hops.get(3).endsWith("range=bytes=" + (20 * 1024) + "-"));
        assertEquals(server.sha256(), PrefUtils.getFileMd5(apkFile()));
    }

    @Test
    public void downloadAddressWithoutQueryIsDownloaded() throws Exception {
        // The announced download address then has no query string; the download must still
        // succeed.
        server.setDownloadQuery(false);

        ApkUpdateUtil.checkUpgrade();

        waitFor(() -> managerState() == UpgradeState.DOWNLOAD_SUCCESS || managerState() == UpgradeState.DOWNLOAD_FAILED);
        // Waiting for either end state lets a failure show as an assertion message instead of a
        // timeout.
        assertEquals(UpgradeState.DOWNLOAD_SUCCESS, managerState());
        assertEquals("POST /download", server.downloads.get(0));
        assertEquals(server.sha256(), PrefUtils.getFileMd5(apkFile()));
    }

    @Test
    public void digestMismatchDeletesFileAndReportsFailure() throws Exception {
        // Only the first two hex digits of the announced digest are replaced, so the file
        // downloads fully and fails its digest check.
        server.setAnnouncedSha256("00" + server.sha256().substring(2));

        ApkUpdateUtil.checkUpgrade();

        waitFor(() -> !server.reports.isEmpty() && managerState() == UpgradeState.DOWNLOAD_FAILED);
        Map<String, String> report = server.reports.get(0);
        // The failure report must carry origin 106 and failed_type 10000 for the app's package.
        assertEquals("106", report.get("origin"));
        assertEquals("10000", report.get("failed_type"));
        assertEquals(app.getPackageName(), report.get("pkgName"));
        assertFalse(apkFile().exists());
        assertTrue(installSessions().isEmpty());
    }

    @Test
    public void mobileDataCancelsRunningDownload() throws Exception {
        // A 100 ms pause per chunk keeps the download running long enough for the network switch
        // to land in the middle.
        server.setChunkDelayMs(100);
        ApkUpdateUtil.checkUpgrade();
        // Two recorded hops mean the file transfer itself has begun.
        waitFor(() -> server.downloads.size() >= 2);

        onConnectivityChange(ConnectivityManager.TYPE_MOBILE);

        waitFor(() -> managerState() == UpgradeState.DOWNLOAD_CANCELED);
        assertTrue(ApkUpdateUtil.isInstallPending());
        // The partial file is removed and no session is created when the download is cancelled.
        assertFalse(apkFile().exists());
        assertTrue(installSessions().isEmpty());
    }

    @Test
    public void mobileDataCancelsDownloadStillQueued() throws Exception {
        ApkUpdateUtil.checkUpgrade();
        // the check is answered; its reply waits on the main looper
        for (int i = 0; i < 3000 && managerState() != UpgradeState.CHECK_DONE; i++) {
            Thread.sleep(10);
        }
        // both executor threads are busy, so the download started by the reply waits in the queue
        CountDownLatch busy = new CountDownLatch(1);
        for (int i = 0; i < 2; i++) {
            TaskExecutor.submit(() -> {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                }
            });
        }
        // From here on waitFor runs the main looper, which delivers the reply and queues the
        // download behind the blocking tasks.
        try {
            waitFor(() -> managerState() == UpgradeState.DOWNLOADING);

            onConnectivityChange(ConnectivityManager.TYPE_MOBILE);

            waitFor(() -> managerState() == UpgradeState.DOWNLOAD_CANCELED);
        } finally {
            // Released in finally so the executor threads never stay blocked for later tests.
            busy.countDown();
        }
        assertTrue(ApkUpdateUtil.isInstallPending());
        // The cancelled task was removed before it ran, so no download request reached the server.
        assertTrue(server.downloads.isEmpty());
    }

    @Test
    public void withoutInstallPermissionTheAdmittedAppStoreInstalls() throws Exception {
        // Without the permission the library binds to the app store's install service instead of
        // committing a session itself.
        shadowOf(app).denyPermissions(Manifest.permission.INSTALL_PACKAGES);
        Intent bind = new Intent("com.vivo.appstore.action.INSTALL_SERVICE").setPackage("com.vivo.appstore");
        // Binding to the install-service intent returns an AppStoreInstallBinder, which creates
        // the session.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.vivo.appstore", "InstallService"), new AppStoreInstallBinder(app));
        // Reset in finally because the admission flag is static and would leak into other tests.
        AppStoreInstallBinder.setCallerAdmitted(true);
        try {
            ApkUpdateUtil.checkUpgrade();

            waitFor(() -> installSessions().size() == 1);
            assertNotNull(restartAlarm());
            assertEquals(app.getPackageName(), installSessions().get(0).getAppPackageName());
        } finally {
            AppStoreInstallBinder.setCallerAdmitted(false);
        }
    }

    @Test
    public void installWaitsWhileTrainingIsActive() throws Exception {
        // While training is active the downloaded file waits: no restart alarm and no install
        // session.
        TormeVanUtils.setTrainingActive(true);

        ApkUpdateUtil.checkUpgrade();

        waitFor(() -> apkFile().exists() && ApkUpdateUtil.isInstallPending());
        assertNull(restartAlarm());
        assertTrue(installSessions().isEmpty());
    }

    private static UpgradeState managerState() {
        // Reads the manager's private volatile state by reflection.
        return ReflectionHelpers.getField(VivoUpgradeManager.getInstance(), "state");
    }

    /** The alarm that restarts the wakeup service with command -100, or null. */
    private ShadowAlarmManager.ScheduledAlarm restartAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (intent != null && intent.getComponent() != null
                    && SoundTriggerWrapperService.class.getName().equals(intent.getComponent().getClassName())
                    && intent.getIntExtra("wakeup_cmd", 0) == -100) {
                return alarm;
            }
        }
        return null;
    }

    private File apkFile() {
        // The path is computed once per test, after setUp has reset the download path.
        if (apkPath == null) {
            apkPath = SystemUtils.getApkPath(app, app.getPackageName(), false);
        }
        return new File(apkPath);
    }

    private List<PackageInstaller.SessionInfo> installSessions() {
        return app.getPackageManager().getPackageInstaller().getAllSessions();
    }

    private void onConnectivityChange(int type) {
        setNetwork(type);
        // Calls the receiver directly with a connectivity broadcast instead of sending one through
        // the system.
        new TormeVanReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the network type changes between calls; the network is always reported as
        // connected.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper until the condition holds (the library calls back on it). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Fails after 30000 ms if the condition never holds.
        assertTrue("timed out", WakeupTestSupport.awaitTrue(condition, 30000));
    }
}
