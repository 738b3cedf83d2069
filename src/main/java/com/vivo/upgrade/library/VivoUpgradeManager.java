/*
 * Keeps one process-wide upgrade session for the host app. init stores the application context and
 * configures SdkConfig, checkUpgrade asks the server and caches the announced AppUpdateInfo,
 * downloadApk fetches the package that cached info describes, and the install methods hand the
 * file to the platform installer, its install screen or the app store's install service. The
 * volatile state field is shared between caller threads, TaskExecutor threads and the main thread,
 * and it gates each step so that a second check or download is refused while one runs. init must
 * come first, and downloadApk needs an earlier check that left updateInfo set.
 */
package com.vivo.upgrade.library;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.vivo.upgrade.library.callback.OnCheckUpgradeListener;
import com.vivo.upgrade.library.callback.OnDownloadListener;
import com.vivo.upgrade.library.callback.OnInstallListener;
import com.vivo.upgrade.library.common.ErrorCodeException;
import com.vivo.upgrade.library.common.SdkConfig;
import com.vivo.upgrade.library.common.TaskExecutor;
import com.vivo.upgrade.library.common.UpgradeState;
import com.vivo.upgrade.library.common.log.SdkLog;
import com.vivo.upgrade.library.data.AppUpdateInfo;
import com.vivo.upgrade.library.data.AppUpgradeInfo;
import com.vivo.upgrade.library.data.ICountryCode;
import com.vivo.upgrade.library.data.IIdentifierInter;
import com.vivo.upgrade.library.download.DownloadListener;
import com.vivo.upgrade.library.download.DownloadManager;
import com.vivo.upgrade.library.install.AppStoreInstallUtils;
import com.vivo.upgrade.library.install.CommonUtils;
import com.vivo.upgrade.library.install.PrefUtils;
import com.vivo.upgrade.library.install.SystemUtils;
import com.vivo.upgrade.library.net.ApiUrl;
import com.vivo.upgrade.library.net.BuriedDataRequest;
import com.vivo.upgrade.library.net.ResultCallback;
import com.vivo.upgrade.library.net.UpgradeRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Future;

/**
 * Holds the state of one app's upgrade: checks the server, downloads the announced package and
 * installs it. Network work runs on TaskExecutor; listeners are called on the main thread.
 */
public final class VivoUpgradeManager {
    private static final String TAG = "VivoUpgradeManager";

    /** Check results. */
    public static final int CHECK_HAS_UPGRADE = 0;
    public static final int CHECK_PACKAGE_ERROR = 1;
    public static final int CHECK_NO_UPGRADE = 2;
    public static final int CHECK_NETWORK_ERROR = 3;
    public static final int CHECK_BUSY = 4;
    public static final int CHECK_SERVER_ERROR = 5;
    public static final int CHECK_NOT_READY = 6;
    /**
     * Returned instead of CHECK_HAS_UPGRADE when isApkReady finds the announced file already on
     * disk with a matching digest, so the caller can install without downloading.
     */
    public static final int CHECK_APK_READY = 7;

    /** Download results besides those of DownloadManager (0 done, 2 socket, 7 storage, 8 io, 9 canceled, 10 failed, 11 patch). */
    public static final int DOWNLOAD_BUSY = 4;
    public static final int DOWNLOAD_NO_UPGRADE = 5;
    /**
     * These codes reach the same onApkDownload callback as DownloadManager's codes, so they must
     * stay apart from 0, 2 and 7 to 11.
     */
    public static final int DOWNLOAD_NOT_READY = 6;

    /**
     * Told before a package is handed to an installer.
     */
    public interface InstallCallback {
        void onStartInstall(String apkPath);
    }

    /**
     * Created eagerly, so every caller shares one state, one cached updateInfo and one running
     * download.
     */
    private static final VivoUpgradeManager INSTANCE = new VivoUpgradeManager();

    public IIdentifierInter identifier;

    private Context context;
    private boolean initialized;
    private ICountryCode countryCode;
    private InstallCallback installCallback;
    /**
     * Bound to the main looper when the singleton is created, so every listener result runs on the
     * main thread whichever thread produced it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written on executor threads and read on caller threads, hence volatile.
     */
    private volatile UpgradeState state = UpgradeState.INIT;
    /**
     * Set only by a reply with stat 210 and cleared only by stat 200; server errors and failed
     * requests keep the previous value.
     */
    private volatile AppUpdateInfo updateInfo;
    /**
     * The last submitted download task, read by cancelDownload to take it off the queue or
     * interrupt it.
     */
    private volatile Future downloadFuture;
    /**
     * Kept beyond downloadApk so that cancelDownload can report the cancel to the listener of the
     * download it stops.
     */
    private volatile OnDownloadListener downloadListener;
    /**
     * Passed to every UpgradeRequest; nothing in this class sets it to true.
     */
    private boolean supportPatch = false;

    private VivoUpgradeManager() {
    }

    public static VivoUpgradeManager getInstance() {
        return INSTANCE;
    }

    /**
     * With a null context the call returns early and initialized stays false, so checks and
     * downloads keep answering NOT_READY.
     */
    public void init(Context context, boolean openApp, IIdentifierInter identifier) {
        if (context == null) {
            return;
        }
        // The application context is kept so that this singleton does not hold on to an Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.identifier = identifier;
        SdkConfig.initAppType(openApp);
        SdkConfig.initDownloadPath(this.context);
        initialized = true;
        SdkLog.info(TAG, "init, app type:", SdkConfig.getAppType());
    }

    public boolean isInitialized() {
        return initialized;
    }

    public Context getContext() {
        return context;
    }

    public ICountryCode getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(ICountryCode code) {
        countryCode = code;
    }

    public void setInstallCallback(InstallCallback callback) {
        installCallback = callback;
    }

    /**
     * Null before init; checkUpgrade then reports CHECK_NOT_READY because the package name is
     * empty.
     */
    private String ownPackage() {
        return context == null ? null : context.getPackageName();
    }

    // ---- check ----

    public void checkUpgrade(OnCheckUpgradeListener listener) {
        checkUpgrade(ownPackage(), listener, true);
    }

    public void checkUpgrade(OnCheckUpgradeListener listener, boolean showTip) {
        checkUpgrade(ownPackage(), listener, showTip);
    }

    public void checkUpgrade(final String packageName, final OnCheckUpgradeListener listener, boolean showTip) {
        // Readiness is tested before busyness, so an uninitialized or offline caller gets
        // NOT_READY even while a download runs.
        if (!initialized || TextUtils.isEmpty(packageName) || !CommonUtils.isNetworkAvailable(context)) {
            deliverCheck(listener, CHECK_NOT_READY, null);
            return;
        }
        // Only a running check or download blocks; after DOWNLOAD_SUCCESS, failure or cancel a new
        // check may start.
        if (state == UpgradeState.CHECK_UPGRADING || state == UpgradeState.DOWNLOADING) {
            deliverCheck(listener, CHECK_BUSY, null);
            return;
        }
        // Set on the caller thread before submitting, so a second call made right after this one
        // already sees CHECK_UPGRADING.
        state = UpgradeState.CHECK_UPGRADING;
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                new UpgradeRequest(context, packageName, ApiUrl.checkUpgrade, supportPatch, new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        AppUpdateInfo info = (AppUpdateInfo) data;
                        SdkLog.info(TAG, "check result:", info);
                        // Only stat 300 counts as a failed check; any other reply, including an
                        // unexpected stat such as 500, leaves CHECK_DONE even though it delivers
                        // CHECK_SERVER_ERROR.
                        state = info.stat == 300 ? UpgradeState.CHECK_FAILED : UpgradeState.CHECK_DONE;
                        if (info.stat == 210) {
                            updateInfo = info;
                            // updateInfo is stored before the result is posted, so a listener may
                            // call downloadApk straight from onCheckUpgrade.
                            deliverCheck(listener, isApkReady(packageName, info) ? CHECK_APK_READY
                                    : CHECK_HAS_UPGRADE, toUpgradeInfo(info));
                        } else if (info.stat == 200) {
                            updateInfo = null;
                            deliverCheck(listener, CHECK_NO_UPGRADE, null);
                        } else {
                            deliverCheck(listener, CHECK_SERVER_ERROR, null);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        state = UpgradeState.CHECK_FAILED;
                        // Only error code 1 keeps its meaning; every other failure code is
                        // reported as CHECK_NETWORK_ERROR.
                        deliverCheck(listener, errorCode == CHECK_PACKAGE_ERROR ? CHECK_PACKAGE_ERROR
                                : CHECK_NETWORK_ERROR, null);
                    }
                }).execute();
            }
        });
    }

    /**
     * True when the announced APK already lies downloaded with the announced digest.
     */
    private boolean isApkReady(String packageName, AppUpdateInfo info) {
        // The path is asked for with the patch flag false, that is, the full package path rather
        // than a patch path.
        File apk = new File(SystemUtils.getApkPath(context, packageName, false));
        // A missing announced digest means never ready; the digest comparison ignores case, so hex
        // in upper or lower case matches.
        return CommonUtils.isFileAvailable(apk) && info.apkMd5 != null
                && info.apkMd5.equalsIgnoreCase(PrefUtils.getFileMd5(apk));
    }

    /**
     * Copies only the fields meant for the listener; the download URL and the package digest stay
     * in the cached AppUpdateInfo.
     */
    private static AppUpgradeInfo toUpgradeInfo(AppUpdateInfo info) {
        AppUpgradeInfo upgradeInfo = new AppUpgradeInfo();
        upgradeInfo.setPackageName(info.pkgName);
        upgradeInfo.setLevel(info.level);
        upgradeInfo.setNewVerCode(info.versionCode);
        upgradeInfo.setNewVerName(info.versionName);
        upgradeInfo.setUpdateContent(info.notifyContent);
        upgradeInfo.setApkSize(info.apkSize);
        upgradeInfo.setAllowSiUpdate(info.allowSiUpdate);
        upgradeInfo.setProtocolCode(info.protocolCode);
        upgradeInfo.setProtocolTitle(info.protocolTitle);
        upgradeInfo.setProtocolContent(info.protocolContent);
        upgradeInfo.setProtocolUrl(info.protocolUrl);
        upgradeInfo.setPatch(info.patch);
        upgradeInfo.setPatchMd5(info.patchMd5);
        upgradeInfo.setPatchSize(info.patchSize);
        return upgradeInfo;
    }

    /**
     * The code is logged even when no listener was given, so results stay visible in the log.
     */
    private void deliverCheck(final OnCheckUpgradeListener listener, final int code, final AppUpgradeInfo info) {
        SdkLog.infoAll(TAG, "check upgrade code:", code);
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCheckUpgrade(code, info);
            }
        });
    }

    // ---- download ----

    public void downloadApk(OnDownloadListener listener, boolean showTip) {
        downloadApk(ownPackage(), listener, showTip);
    }

    public void downloadApk(final String packageName, final OnDownloadListener listener, boolean showTip) {
        // Read once, so a check finishing on another thread cannot change or clear the info this
        // download uses halfway through.
        final AppUpdateInfo info = updateInfo;
        if (!initialized || !CommonUtils.isNetworkAvailable(context)) {
            deliverDownload(listener, DOWNLOAD_NOT_READY, "not ready");
            return;
        }
        if (info == null || TextUtils.isEmpty(info.downloadUrl)) {
            deliverDownload(listener, DOWNLOAD_NO_UPGRADE, "no upgrade");
            return;
        }
        // A running check does not block a download; only another download does.
        if (state == UpgradeState.DOWNLOADING) {
            deliverDownload(listener, DOWNLOAD_BUSY, "downloading");
            return;
        }
        if (!SdkConfig.isStorageOk()) {
            // Uses the same code 7 that DownloadManager gives for storage failures, so listeners
            // handle both alike.
            deliverDownload(listener, 7, "storage not ready");
            return;
        }
        state = UpgradeState.DOWNLOADING;
        // Replaces the listener of any earlier download, so cancelDownload reports to the latest
        // caller.
        downloadListener = listener;
        // One-element arrays let the anonymous listener and the task write the outcome; 10 stays
        // the result when neither onError nor an exception sets another code.
        final int[] result = {10};
        final String[] message = {"download failed."};
        final DownloadManager manager = new DownloadManager.Builder(context)
                .setInfo(info)
                .setAppKey(packageName)
                .setTargetFilePath(SystemUtils.getApkPath(context, packageName, !TextUtils.isEmpty(info.patch)))
                .setListener(new DownloadListener() {
                    @Override
                    public void onError(int code, String errMsg) {
                        // Only records the error; the single delivery happens after manager.start
                        // returns.
                        result[0] = code;
                        message[0] = errMsg;
                    }

                    @Override
                    public void onProgress(float progress) {
                        if (listener != null) {
                            // Each progress step is posted separately, so the listener sees them
                            // in order on the main thread.
                            mainHandler.post(new ProgressRunnable(VivoUpgradeManager.this, listener, progress));
                        }
                    }
                })
                .build();
        // Kept so cancelDownload can find this task whether it is still queued or already running.
        downloadFuture = TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    manager.start();
                } catch (ErrorCodeException e) {
                    result[0] = e.getErrorCode();
                    message[0] = e.getMessage();
                }
                // The final code picks the state: with onError(9, ...) the state becomes
                // DOWNLOAD_CANCELED, with 0 DOWNLOAD_SUCCESS, and with any other code, for example
                // 8, DOWNLOAD_FAILED.
                state = result[0] == 0 ? UpgradeState.DOWNLOAD_SUCCESS
                        : result[0] == 9 ? UpgradeState.DOWNLOAD_CANCELED : UpgradeState.DOWNLOAD_FAILED;
                deliverDownload(listener, result[0], message[0]);
            }
        });
    }

    private void deliverDownload(final OnDownloadListener listener, final int code, final String msg) {
        SdkLog.infoAll(TAG, "download code:", code, msg);
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onApkDownload(code, msg);
            }
        });
    }

    public boolean cancelDownload() {
        return cancelDownload(ownPackage());
    }

    /**
     * Interrupts the running download, which DownloadManager ends with code 9; a download still
     * queued is taken off the executor and ends here with code 9.
     */
    public boolean cancelDownload(String packageName) {
        // Read once so that the checks and the cancel act on the same task.
        Future future = downloadFuture;
        // Returns false when nothing was started, the task already ended, or the state has moved
        // on from DOWNLOADING.
        if (future == null || future.isDone() || state != UpgradeState.DOWNLOADING) {
            return false;
        }
        SdkLog.info(TAG, "cancel download of", packageName);
        // When removal succeeds the task never runs, so its own result delivery never happens and
        // this call is the only report.
        if (TaskExecutor.remove(future)) {
            state = UpgradeState.DOWNLOAD_CANCELED;
            deliverDownload(downloadListener, 9, "download task canceled.");
        }
        // The result tells whether the future was cancelled by this call; a running task receives
        // an interrupt.
        return future.cancel(true);
    }

    // ---- install ----

    public void installApk(OnInstallListener listener) {
        installApk(SystemUtils.getApkPath(context, ownPackage(), false), listener);
    }

    /**
     * Opens the platform's install screen for the file.
     */
    public void installApk(String filepath, OnInstallListener listener) {
        File apk = filepath == null ? null : new File(filepath);
        // A missing file is reported as a failed install without calling the InstallCallback.
        if (context == null || apk == null || !CommonUtils.isFileAvailable(apk)) {
            deliverInstall(listener, filepath, false);
            return;
        }
        // The callback hears of the install before the screen opens, even if startActivity then
        // fails.
        startInstall(filepath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (SdkConfig.issForceUseFileAuthority()) {
            // The authority is the app's package name plus ".upgrade.fileprovider" and must match
            // a FileProvider the app declares.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".upgrade.fileprovider", apk);
            // The installer reads the file through the content URI only with this read grant.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // A plain file URI is used otherwise; the platform can refuse file URIs passed in
            // intents on newer releases, which the preceding call is there to prevent.
            CommonUtils.disableDeathOnFileUriExposure();
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Needed because the stored context is normally the application context, which has no task
        // of its own to start an activity in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean started = true;
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            SdkLog.logException(e);
            started = false;
        }
        // Success means only that the install screen opened, not that the package was installed.
        deliverInstall(listener, filepath, started);
    }

    public void installSilent(OnInstallListener listener) {
        installSilent(SystemUtils.getApkPath(context, ownPackage(), false), listener);
    }

    /**
     * Installs without asking: through the platform installer when the app may install packages,
     * else through the app store's install service.
     */
    public void installSilent(final String filepath, final OnInstallListener listener) {
        File apk = filepath == null ? null : new File(filepath);
        if (context == null || apk == null || !CommonUtils.isFileAvailable(apk)) {
            deliverInstall(listener, filepath, false);
            return;
        }
        // Apps holding INSTALL_PACKAGES commit a platform install session; the others hand the
        // file to the app store's service.
        if (context.checkCallingOrSelfPermission(Manifest.permission.INSTALL_PACKAGES)
                == PackageManager.PERMISSION_GRANTED) {
            installSystemUidApk(filepath, listener);
            return;
        }
        startInstall(filepath);
        // The cached updateInfo travels with the request; a bind that succeeds is reported as a
        // successful install request.
        boolean bound = AppStoreInstallUtils.getInstance().bindInstallService(filepath, true, updateInfo);
        SdkLog.info(TAG, "install through the app store, bound:", bound);
        deliverInstall(listener, filepath, bound);
    }

    public void installSystemUidApk(OnInstallListener listener) {
        installSystemUidApk(SystemUtils.getApkPath(context, ownPackage(), false), listener);
    }

    /**
     * The file is written on an executor thread, so large packages do not block the caller.
     */
    private void installSystemUidApk(final String filepath, final OnInstallListener listener) {
        final File apk = filepath == null ? null : new File(filepath);
        if (context == null || apk == null || !CommonUtils.isFileAvailable(apk)) {
            deliverInstall(listener, filepath, false);
            return;
        }
        startInstall(filepath);
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                deliverInstall(listener, filepath, commitSession(apk));
            }
        });
    }

    /**
     * Writes the file into a platform install session and commits it.
     */
    private boolean commitSession(File apk) {
        try {
            PackageInstaller installer = context.getPackageManager().getPackageInstaller();
            PackageInstaller.SessionParams params =
                    new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            // The session is limited to this app's own package name, so the file must be an update
            // of the app itself.
            params.setAppPackageName(context.getPackageName());
            // The size lets the installer reserve space up front; the write below declares the
            // same length.
            params.setSize(apk.length());
            int sessionId = installer.createSession(params);
            PackageInstaller.Session session = installer.openSession(sessionId);
            try (InputStream in = new FileInputStream(apk);
                 OutputStream out = session.openWrite("upgrade.apk", 0, apk.length())) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                // fsync makes sure every byte is on disk before the session is committed.
                session.fsync(out);
            }
            // The installer's final result goes to this broadcast, restricted to the app's own
            // package; this method returns once the session is committed.
            Intent status = new Intent("com.vivo.upgrade.library.INSTALL_STATUS").setPackage(context.getPackageName());
            // The session id serves as the request code, so each session gets its own
            // PendingIntent; FLAG_IMMUTABLE is required for PendingIntents on recent releases.
            session.commit(PendingIntent.getBroadcast(context, sessionId, status,
                    PendingIntent.FLAG_IMMUTABLE).getIntentSender());
            session.close();
            return true;
        } catch (IOException | RuntimeException e) {
            SdkLog.logException(e);
            return false;
        }
    }

    /**
     * Runs synchronously on the calling thread, before any background install work starts.
     */
    private void startInstall(String filepath) {
        if (installCallback != null) {
            installCallback.onStartInstall(filepath);
        }
    }

    private void deliverInstall(final OnInstallListener listener, final String path, final boolean success) {
        SdkLog.infoAll(TAG, "install", path, success);
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInstall(path, success);
            }
        });
    }

    // ---- reports ----

    /**
     * Reports a failed check request (origin 105).
     */
    public void reportDownloadBuried(Context context, String pkgName, String failedType, String reason,
                                     String url, boolean isPatch) {
        report(context, pkgName, 105, failedType, reason, url, null);
    }

    /**
     * Reports a failed download (origin 106) or patch (origin 107).
     */
    public void reportPatchBuried(Context context, String pkgName, String failedType, String reason,
                                  String url, boolean isPatch) {
        report(context, pkgName, isPatch ? 107 : 106, failedType, reason, url, null);
    }

    /**
     * Reports the result code of merging a patch (origin 137).
     */
    public void reportPatchResult(String pkgName, AppUpdateInfo info, int patchCode) {
        // The patch code travels as the report's parameter, converted to its decimal string.
        report(context, pkgName, 137, null, null, null, String.valueOf(patchCode));
    }

    private void report(Context context, String pkgName, int origin, String failedType, String reason,
                        String url, String param) {
        // Nothing is sent without a context or package name, nor abroad unless
        // SdkConfig.sIsReportBuried allows it.
        if (context == null || TextUtils.isEmpty(pkgName)
                || (SystemUtils.isOverseas() && !SdkConfig.sIsReportBuried)) {
            return;
        }
        AppUpdateInfo info = updateInfo;
        // Level and version code come from the last announced update, or 0 when there is none.
        BuriedDataRequest request = new BuriedDataRequest(context, pkgName, ApiUrl.report,
                info == null ? 0 : info.level, origin, info == null ? 0 : info.versionCode, null, 0, false,
                param);
        // The same url is sent both as the request URL and as the download URL.
        request.withFailedType(failedType).withReason(reason).withRequestUrl(url).withDownloadUrl(url);
        TaskExecutor.submit(new ReportRunnable(request));
    }
}
