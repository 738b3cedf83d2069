/*
 * Downloads an update package into a per-URL temp file under the app's files directory, resuming
 * with an HTTP Range request when allowed, then copies it to the target path and checks its MD5.
 * execute2 drives the flow: it returns early when a verified file already exists; otherwise
 * downloadFile follows up to three manual redirects and transferData streams the body before
 * copyFile writes targetFile. When the update info carries patch data, applyPatch combines the
 * download with the installed APK into a .apk and repoints targetFile there. A Builder supplies
 * every setting, and results and errors are reported through the upgrade manager singleton.
 */
package com.vivo.upgrade.library.download;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;

import com.vivo.upgrade.library.VivoUpgradeManager;
import com.vivo.upgrade.library.common.UpgradeException;
import com.vivo.upgrade.library.common.log.SdkLog;
import com.vivo.upgrade.library.data.AppUpdateInfo;
import com.vivo.upgrade.library.install.CommonUtils;
import com.vivo.upgrade.library.install.PrefUtils;
import com.vivo.upgrade.library.install.SystemUtils;
import com.vivo.upgrade.library.net.ApiUrl;
import com.vivo.upgrade.library.net.AppRequestParams;
import com.vivo.upgrade.library.net.BaseRequest;
import com.vivo.upgrade.library.patch.PatchManager;
import com.vivo.upgrade.library.patch.PatchParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * applyPatch reassigns targetFile, so after a successful patch getTargetPath returns the
 * synthesized .apk path rather than the .patch path.
 */
public class DownloadTask extends BaseRequest {
    private static final String TAG = "DownloadTask";
    /**
     * Connect and read timeout in milliseconds, used when the builder is given no positive
     * timeout.
     */
    private static final int DEFAULT_TIMEOUT = 45000;

    private String md5;
    /**
     * Receives cumulative byte counts; transferData also reads a cancel flag through it, which
     * requires it to be a DownloadManager.ProgressReporter.
     */
    private TransferObserver listener2;
    private File targetFile;
    /**
     * Partial download location derived from the URL hash; when resuming is allowed it is kept
     * across runs so a later attempt can continue from its length.
     */
    private File tempFile;
    private boolean allowResume;
    private int timeoutMs = DEFAULT_TIMEOUT;
    /**
     * Values above -1 are applied as the thread priority in execute2; -1 selects background
     * priority.
     */
    private int threadPriority = -1;
    private Context context;
    private AppUpdateInfo info;
    private String url;
    /**
     * Package whose installed APK is the patch base and whose request params are built; filled by
     * Builder.setPackageName.
     */
    private String packageName;

    /**
     * Reports how many bytes of a partial download already exist; this is 0 when no temp file
     * exists, since File.length() returns 0 for a missing file.
     */
    public static long getTempFileSize(Context context, String url, AppUpdateInfo info) {
        return getTempFile(context,url, info != null && !TextUtils.isEmpty(info.patch)).length();
    }

    /**
     * Names are stable per URL: a URL whose hashCode is -42 gives uppre-42, or uppre-patch-42 for
     * a patch, so a retry of the same URL finds the same partial file.
     */
    private static File getTempFile(Context context,String url,boolean isPatch) {
        File dir = new File(context.getFilesDir(), "downloadopt");
        return new File(dir, "uppre-" + (isPatch ? "patch-" : "") + Math.abs(url.hashCode()));
    }

    /**
     * Requires a non-null info and file path from the builder, because info.downloadUrl and new
     * File(filePath) are dereferenced here.
     */
    DownloadTask(Builder builder) {
        super(ApiUrl.download, null);
        context = builder.setContext;
        this.info = builder.info;
        url = this.info.downloadUrl;
        md5 = builder.setMd5;
        timeoutMs = builder.timeout;
        // packageName comes from the builder field named setFilePath, which Builder.setPackageName
        // fills.
        packageName=builder.setFilePath;
        targetFile = new File(builder.filePath);
        tempFile = getTempFile(context,url,info != null && !TextUtils.isEmpty(info.patch));
        listener2 = builder.listener;
        allowResume = builder.allowResume;
    }

    /**
     * Returns true only when a 200 body, or a 206 body with resume allowed, has been streamed and
     * copied to targetFile. Returns false on cancellation, on an unaccepted 206, or after three
     * attempts without a final answer, and throws ResponseCodeException for any other status.
     */
    private boolean downloadFile() throws ResponseCodeException, IOException, InterruptedException {
        //清理临时下载包，如超过1天没更新的临时包
        File dirDownloadopt = new File(context.getFilesDir(), "downloadopt");
        // Housekeeping before each download: uppre- files older than one day are removed, except
        // the two temp names this URL could use, so a resumable partial for the current download
        // is kept.
        if (dirDownloadopt.exists() && dirDownloadopt.isDirectory() && dirDownloadopt.listFiles() != null) {
            String tmpdownapk = getTempFile(context,url, false).getName();
            String tmpdownpatch = getTempFile(context,url, true).getName();
            for (File f : dirDownloadopt.listFiles()) {
                if (f != null && f.getName().startsWith("uppre-") && !f.getName().equals(tmpdownpatch) &&
                        !f.getName().equals(tmpdownapk)) {
                    SdkLog.info(TAG, f.getName() + ": " + f.lastModified() + ", current: " + System.currentTimeMillis());
                    // 24 * 3600 * 1000 = 86,400,000 ms; Math.abs makes a file dated more than a
                    // day in the future count as stale too.
                    if (Math.abs(System.currentTimeMillis() - f.lastModified()) > 24 * 3600 * 1000) {
                        f.delete();
                        SdkLog.info(TAG, "cleanPurgeableFiles " + f.getName());
                    }
                }
            }
        }
        String noQueryUrl = url;
        try {
            int start = url.indexOf(":");
            int end = url.indexOf("?", start);
            if (end > 0) {
                noQueryUrl = url.substring(0, end);
            }
        } catch (Exception e) {
            SdkLog.error(TAG, "get no params url parse error", e);
        }
        // Shadows the url field from here on; the field still holds the original string, which is
        // used for temp names and reports.
        URL url = new URL(noQueryUrl);
        HttpURLConnection conn = null;
        int redirectionCount = 0;
        // At most three attempts: the counter goes 1, 2, 3, so a redirect received on the third
        // attempt ends the loop and the method returns false.
        while (redirectionCount++ < 3) {
            // Only the first attempt uses createConnection; the Range header below is added only
            // on the later, redirected attempts in this method.
            boolean isLocalChannelRequest = redirectionCount == 1;
            try {
                if (isLocalChannelRequest) {
                    conn = createConnection(url, timeoutMs, timeoutMs);
                } else {
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(timeoutMs);
                    conn.setReadTimeout(timeoutMs);
                    // The resume point is the current temp length: a 1,048,576-byte partial sends
                    // Range: bytes=1048576-.
                    if (allowResume && tempFile.exists()) {
                        long current = tempFile.length();
                        conn.addRequestProperty("Range", "bytes=" + current + "-");
                        SdkLog.info(TAG, "continue download " + tempFile + " current bytes is " + current);
                    }
                }
                // 重定向在下面手动处理
                conn.setInstanceFollowRedirects(false);
                // Without resume, every attempt starts from an empty file. A directory at the temp
                // path is deleted (File.delete removes only empty directories) so that a regular
                // file can be created.
                if (!allowResume || tempFile.isDirectory()) {
                    tempFile.delete();
                }
                // Ensures the temp file exists before transferData opens it and measures its
                // length.
                if (!tempFile.exists()) {
                    if (tempFile.getParentFile() != null) {
                        tempFile.getParentFile().mkdirs();
                    }
                    tempFile.createNewFile();
                }

                // Sends the request; any IOException thrown here propagates through execute2.
                int responseCode = conn.getResponseCode();
                SdkLog.info(TAG, "get ResponseCode " + responseCode + " redirectionCount " + redirectionCount);

                switch (responseCode) {
                    case HttpURLConnection.HTTP_OK:
                        // On a 200 the temp file is overwritten rather than appended, because the
                        // body is the whole file.
                        return transferData(conn, false);

                    case HttpURLConnection.HTTP_PARTIAL:
                        // A 206 carries only the requested range, so appending keeps the bytes
                        // already on disk; without resume it is rejected.
                        if (allowResume) {
                            return transferData(conn, true);
                        } else {
                            SdkLog.info(TAG, "Expected OK, but received partial");
                        }
                        return false;

                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                    case 307://HTTP_TEMP_REDIRECT
                        // Location is resolved against the current URL, so relative redirects
                        // work; the loop then retries with the new URL.
                        url = new URL(url, conn.getHeaderField("Location"));
                        SdkLog.info(TAG, "redirect");
                        break;
                    // 416 rejects the requested range, so the partial file is dropped before
                    // failing, which lets the next execute2 start from zero.
                    case 416:
                        SdkLog.error(TAG, conn.getResponseMessage(), ", delete temp file.");
                        tempFile.delete();
                        throw new ResponseCodeException(responseCode, String.valueOf(responseCode));

                    default:
                        throw new ResponseCodeException(responseCode, String.valueOf(responseCode));
                }
            } finally {
                // Disconnects on every path, including success, because transferData has already
                // copied the data by then.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return false;
    }

    public String getTargetPath() {
        return targetFile.getAbsolutePath();
    }


    /**
     * Entry point; it runs on the calling thread at background priority unless threadPriority is
     * set. Returns true when a verified file is ready (the .apk for patches), and false for HTTP
     * status errors, an MD5 mismatch or an unsuccessful download. Other exceptions are reported
     * and then rethrown.
     */
    public boolean execute2() throws ResponseCodeException, IOException, InterruptedException {
        SdkLog.info(TAG, "start download " + targetFile + " in thread " + Process.myTid());
        if (threadPriority > -1) {
            Process.setThreadPriority(threadPriority);
        } else {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        }
        try {
            //增量升级时，若合成后的apk已存在且md5校验通过则直接返回
            if (targetFile.getAbsolutePath().endsWith(".patch")) {
                StringBuilder newpath = new StringBuilder(targetFile.getAbsolutePath());
                // lastIndexOf replaces only the final .patch suffix: /d/app.patch becomes
                // /d/app.apk.
                newpath.replace(newpath.lastIndexOf(".patch"), newpath.length(), ".apk");
                File tmpApk = new File(newpath.toString());
                if (CommonUtils.isFileAvailable(tmpApk)) {
                    String md5 = PrefUtils.getFileMd5(tmpApk);
                    if (md5 == null || !md5.equalsIgnoreCase(info != null ? info.apkMd5 : "")) {
                        SdkLog.error(TAG, "md5 verify failed, delete download apk.");
                        tmpApk.delete();
                    } else {
                        SdkLog.info(TAG, "patchmode apk md5 verify pass.");
                        return true;
                    }
                }
            }

            // An existing target is compared with the builder's md5, not info.apkMd5; on a match a
            // pending patch is applied at once without downloading.
            if (targetFile.exists()) {
                String md5 = PrefUtils.getFileMd5(targetFile);
                SdkLog.info(TAG, "file already exists in " + targetFile.getAbsolutePath() + ", md5 " + md5);
                if (md5 != null && md5.equalsIgnoreCase(this.md5)) {
                    // A nonzero patch result throws UpgradeException, which the catch below
                    // reports and rethrows.
                    if (!TextUtils.isEmpty(info.patch)) {
                        int patchCode = applyPatch(targetFile, packageName);
                        if (patchCode != 0) {
                            throw new UpgradeException();
                        }
                    }
                    SdkLog.info(TAG, "md5 verify pass.");
                    return true;
                }
                SdkLog.error(TAG, "md5 verify failed, delete download apk.");
                // A mismatching target is removed so that copyFile writes a fresh file.
                targetFile.delete();
            }

            if (downloadFile()) {
                // The temp file is deleted on success because its bytes now live in targetFile; a
                // later call therefore cannot resume from it.
                tempFile.delete();
                SdkLog.info(TAG, "download success, delete temp file.");

                // Patch path: the downloaded file is not checked against md5 here; applyPatch
                // checks the combined .apk against info.apkMd5 and returns -2 on a mismatch.
                if (!TextUtils.isEmpty(info.patch)) {
                    //patch
                    int patchCode = applyPatch(targetFile, packageName);
                    if (patchCode != 0) {
                        throw new UpgradeException();
                    }
                    return true;
                }

                // Full-package path: the downloaded file itself must match info.apkMd5, and on a
                // mismatch it is deleted and reported.
                String md5 = PrefUtils.getFileMd5(targetFile);
                if (md5 == null || !md5.equalsIgnoreCase(info!= null?info.apkMd5:"")) {
                    SdkLog.error(TAG, "md5 verify failed, delete download apk.");
                    targetFile.delete();
                    VivoUpgradeManager.getInstance().reportPatchBuried(context, info.pkgName, "10000", "md5 verify failed", url, false);
                    return false;
                }
                return true;
            } else {
                SdkLog.error(TAG, "download failed.");
            }
        } catch (Exception e) {
            // Reports the HTTP status for a ResponseCodeException and -1 for anything else,
            // flagged as a patch download when info.patch is set.
            VivoUpgradeManager.getInstance().reportPatchBuried(context, info.pkgName, String.valueOf(e instanceof ResponseCodeException ? ((ResponseCodeException) e).getErrorCode() : -1), e.getMessage(), url, !TextUtils.isEmpty(info.patch));
            // Status errors become a false return; IO, interruption and upgrade errors propagate
            // to the caller.
            if (!(e instanceof ResponseCodeException)) {
                SdkLog.error(TAG, "download failed of " + e, e);
                throw e;
            }
            return false;
        } finally {
            // When resuming is allowed, a failed download leaves the temp file in place for the
            // next attempt.
            if (!allowResume && tempFile.exists()) {
                tempFile.delete();
            }
        }
        return false;
    }

    /**
     * Streams the response body into the temp file in 8 KB chunks, reporting running totals, then
     * copies the temp file to targetFile. Returns false when canceled, so a canceled download is
     * never copied.
     */
    private boolean transferData(HttpURLConnection conn, boolean append) throws IOException, InterruptedException {
        SdkLog.info(TAG, "start transferData " + append);
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = conn.getInputStream();
            out = new FileOutputStream(tempFile, append);
            // The running total starts at the bytes already on disk. Without append the stream has
            // just truncated the file to 0; with append, a 500-byte partial makes the first report
            // 500 plus the chunk size.
            long contentLength = tempFile.length();
            int n;
            byte[] buffer = new byte[8192];
            while (true) {
                // 下载已被取消
                if (listener2!= null && ((DownloadManager.ProgressReporter) listener2).owner.canceled){
                    return false;
                }else if(Thread.currentThread().isInterrupted()){
                    SdkLog.debug(TAG, "thread is isInterrupted");
                    throw new InterruptedException();
                }else if ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    contentLength += n;
                    if (listener2!= null) {
                        // Passes the cumulative size, including resumed bytes, and the size of
                        // this chunk.
                        listener2.onBytesReceived(contentLength, n);
                    }
                }else {
                    break;
                }
            }
            // Only a fully read stream reaches the copy; the result is whether all temp bytes were
            // transferred.
            return copyFile(tempFile, targetFile);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Copies src over dst with one FileChannel.transferTo call and reports success only if the
     * bytes moved equal src's length. FileOutputStream truncates dst first, so an older, longer
     * file leaves no trailing bytes.
     */
    public static boolean copyFile(File src, File dst) throws IOException {
        SystemUtils.prepareTargetFile(VivoUpgradeManager.getInstance().getContext(), dst);
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            if (!dst.exists()) {
                if (dst.getParentFile() != null) {
                    dst.getParentFile().mkdirs();
                }
                dst.createNewFile();
            }
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            long sizeSrc = inChannel.transferTo(0, inChannel.size(), outChannel);
            return sizeSrc == src.length();
        } finally {
            if (inChannel != null) {
                try {
                    inChannel.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (outChannel != null) {
                try {
                    outChannel.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Builds the base app parameters, adds the patch description when present, then merges the
     * original download URL's query parameters, which override base keys with the same name.
     */
    @Override
    protected Map getParams() {
        Map<String, String> params = new AppRequestParams(context, packageName).buildParams();
        if (info != null && !TextUtils.isEmpty(info.patch)) {
            params.put("patchFullInfo", info.patch);
        }
        Map<String, String> queryparams = null;
        if (!TextUtils.isEmpty(url)) {
            Map<String, String> parsedParams = new HashMap<>();
            try {
                Uri uri = Uri.parse(url);
                Set<String> argNames = uri.getQueryParameterNames();
                for (String argName : argNames) {
                    // Empty names are skipped; for a repeated name, getQueryParameter yields the
                    // first value.
                    if (!TextUtils.isEmpty(argName)) {
                        String argValue = uri.getQueryParameter(argName);
                        parsedParams.put(argName, argValue);
                    }
                }
                queryparams = parsedParams;
            } catch (Exception e) {
                SdkLog.error(TAG, "uri parse error", e);
            }
        }
        if (queryparams != null && !queryparams.isEmpty()) {
            params.putAll(queryparams);
        }
        return params;
    }


    //增量升级
    private int applyPatch(File file, String packageName) {
        // Combines the patch with the installed APK of packageName into a sibling .apk. Returns 0
        // on success, -2 if the result's MD5 differs from info.apkMd5, or -1 on a null file or any
        // exception, such as the package not being installed. The patch file is deleted once the
        // patcher returns, and every result is reported.
        SdkLog.info(TAG, "patchWithChannel start");
        if (file == null) {
            return -1;
        }
        int patchCode = -1;
        try {
            String path = file.getAbsolutePath();
            StringBuilder newpath = new StringBuilder(path);
            // If the path has no .patch suffix, lastIndexOf returns -1 and replace throws; the
            // exception is caught and the method returns -1.
            newpath.replace(newpath.lastIndexOf(".patch"), newpath.length(), ".apk");
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            // sourceDir is the installed APK file that serves as the base for the patch.
            String oldPath = applicationInfo.sourceDir;
            PatchParams params = new PatchParams();
            params.setOldPath(oldPath);
            params.setNewPath(newpath.toString());
            params.setPatchPath(path);
            patchCode = PatchManager.getInstance().getPatcher(true).patch(params);//完成新包合成
            SdkLog.info(TAG, "patchWithChannel code :" + patchCode);
            CommonUtils.deleteFile(targetFile.getAbsolutePath());
            if (patchCode == 0) {
                if (targetFile.getAbsolutePath().endsWith(".patch")) {
                    // Reassigns the field so that the MD5 check below and getTargetPath use the
                    // synthesized .apk.
                    targetFile = new File(newpath.toString());
                }
                String md5 = PrefUtils.getFileMd5(targetFile);
                boolean isMd5Same = md5 != null && md5.equalsIgnoreCase(info!= null?info.apkMd5:"");
                if (!isMd5Same) {
                    patchCode = -2;
                }
            }
        } catch (Exception e) {
            SdkLog.error(TAG, "patchWithChannel error", e);
        }
        // Reported with the builder's package name, even when an exception has left patchCode at
        // -1.
        VivoUpgradeManager.getInstance().reportPatchResult(this.packageName, info, patchCode);

        return patchCode;
    }

    /**
     * Carries the HTTP status so that execute2 can report it and return false instead of
     * rethrowing.
     */
    static class ResponseCodeException extends Exception {
        private int errorCode;

        public ResponseCodeException(int code, String msg) {
            super(msg);
            errorCode = code;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    /**
     * Collects settings for the package-private DownloadTask constructor; resuming defaults to on
     * and the timeout to 45000 ms.
     */
    public static class Builder {
        private boolean allowResume = true;
        private int timeout;
        private TransferObserver listener;
        private String filePath;
        /**
         * Holds the package name, not a path; it is set by setPackageName.
         */
        private String setFilePath;
        private String setMd5;
        private Context setContext;
        private AppUpdateInfo info;



        public Builder() {
            timeout = DEFAULT_TIMEOUT;
        }

        public Builder setContext(Context context) {
            this.setContext = context;
            return this;
        }

        public Builder setMd5(String md5) {
            this.setMd5 = md5;
            return this;
        }

        public Builder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder setPackageName(String packageName) {
            this.setFilePath = packageName;
            return this;
        }

        public Builder setListener(TransferObserver listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Zero or negative values keep the previous timeout.
         */
        public Builder setTimeout(int timeout) {
            if (timeout > 0) {
                this.timeout = timeout;
            }
            return this;
        }

        public Builder setInfo(AppUpdateInfo info) {
            this.info = info;
            return this;
        }
    }

    /**
     * Progress sink, called on the downloading thread after each chunk is written.
     */
    public interface TransferObserver {
        void onBytesReceived(long recivedTotal, int len);
    }
}
