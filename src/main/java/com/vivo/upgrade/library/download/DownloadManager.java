/*
 * Downloads an update package, either the patch when one is named or else the full APK, with
 * retries and free-space checks before and during the transfer. Builder gathers the settings, and
 * start() checks space against the expected size and reports any progress already saved in a temp
 * file. It then loops over download(), which runs a DownloadTask whose ProgressReporter observer
 * rechecks space every reportThreshold bytes and publishes progress. download() turns each
 * exception into an ErrorCodeException, and start() decides from its code whether to try again.
 * The manager and reporter share apkSize, the canceled flag and a cached StatFs.
 */
package com.vivo.upgrade.library.download;

import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.text.TextUtils;

import com.vivo.upgrade.library.common.ErrorCodeException;
import com.vivo.upgrade.library.common.UpgradeException;
import com.vivo.upgrade.library.common.log.SdkLog;
import com.vivo.upgrade.library.data.AppUpdateInfo;
import com.vivo.upgrade.library.install.CommonUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * name:下载管理器
 * intro:负责随APK下载，重试等功能，
 * 1.StatFs的使用进行剩余空间计算
 *
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";

    //上下文
    private Context context;
    //app信息
    private AppUpdateInfo info;
    //apk大小
    private long apkSize;
    //传给下载任务的包名
    private String appKey;
    //累计接收多少字节后重新检查存储空间
    private int reportThreshold;
    //最大重试次数
    private int maxRetries;
    //下载超时时间
    private int timeout;
    //保存路径
    private String targetFilePath;
    //下载监听器
    private DownloadListener listener;
    /**
     * Block size is read only when statFs is first created and reused after every restat.
     */
    private int blockSize = 0;
    private StatFs statFs = null;
    //下载任务是否已被中断
    boolean canceled = false;

    //传入构造器参数建立对象
    private DownloadManager(Builder builder) {
        // The expected size is taken from the patch when info.patch is non-empty, so space checks
        // and progress follow whichever file is actually downloaded.
        context = builder.context;
        info = builder.info;
        if (info != null) {
            /**
             * 如果存在补丁，就获取补丁包的大小，否则获取整包的大小
             */
            if (!TextUtils.isEmpty(info.patch)) {
                apkSize = info.patchSize;
            } else {
                apkSize = info.apkSize;
            }
        }

        appKey = builder.appKey;
        reportThreshold = builder.reportThreshold;
        targetFilePath = builder.targetFilePath;
        maxRetries = builder.maxRetries;
        listener = builder.listener;
        timeout = builder.timeout;
        // Requires info to be non-null, since pkgName is read here unconditionally.
        SdkLog.info(TAG, "mTargetFilePath: " + targetFilePath + ", ApkName:" +
                info.pkgName + ", apk size:" + apkSize);
    }

    //执行下载任务
    public void start() {
        //如果空间不足
        if (!checkStorageSpace(this.apkSize)) {
            // Code 7 is thrown before the retry loop, so a lack of space is never retried.
            throw new ErrorCodeException(7);
        }

        /**
         * 1.获取该任务临时文件已有的大小
         * 2.如果大于0
         * 3.计算已有大小的百分比，通知监听器当前进度
         */
        long fileSize = DownloadTask.getTempFileSize(context,
                info.downloadUrl, info);
        // Resumed progress is reported only for a non-zero expected size, which avoids dividing by
        // zero; for example, 2 MB already saved of an 8 MB package reports 0.25.
        if (fileSize > 0 && apkSize != 0) {
            float progress = (float) fileSize / (float) apkSize;
            SdkLog.info(TAG, "publishProgress: already download: "
                    + progress);
            if (listener != null) {
                listener.onProgress(progress);
            }
        }

        /**
         * 1.下载次数从0开始，
         * 2.发生可重试的异常时继续，直到达到最大重试次数
         */
        int retryTimes = 0;
        while (true) {
            boolean needRetry = true;
            try {
                SdkLog.info(TAG, "download retry time: " + retryTimes);
                download();
                break;
            } catch (ErrorCodeException e) {
                SdkLog.error(TAG, "download failed, code:" + e.getErrorCode()
                        + ", message:" + e.getMessage());
                // Each failure counts once, so with the default maxRetries of 4 the fourth failure
                // is rethrown and at most four attempts run.
                ++retryTimes;
                // Codes 7 (storage), 9 (interrupted or canceled), 10 (failed or unknown) and 11
                // (patch error) stop at once, while others such as 2 (socket) and 8 (IO) are
                // retried.
                switch (e.getErrorCode()) {
                    case 7:
                    case 9:
                    case 10:
                    case 11:
                        needRetry = false;
                        break;
                    default:
                        needRetry = true;
                        break;
                }
                if (!needRetry || retryTimes >= maxRetries) {
                    throw e;
                }

            }
        }
    }

    //正式执行下载，由DownloadTask执行真正的下载
    private void download() {

        /**
         * 如果存在补丁就获取补丁的md5,否则获取整包的MD5
         */
        String md5 = "";
        // With info null the checksum stays empty.
        if (info != null) {
            if (!TextUtils.isEmpty(info.patch)) {
                md5 = info.patchMd5;
            } else {
                md5 = info.apkMd5;
            }
        }

        //在此处创建一个transferObserver对象，让它实现监听的功能。
        DownloadTask.Builder builder =
                new DownloadTask.Builder()
                        .setContext(context)
                        .setInfo(info)
                        .setPackageName(appKey)
                        .setTimeout(timeout)
                        .setMd5(md5)
                        .setFilePath(targetFilePath)
                        .setListener(new ProgressReporter());
        DownloadTask task = new DownloadTask(builder);
        try {
            // Success and failure are both delivered through onError: code 0 carries the target
            // path, and code 10 means the task returned false.
            boolean result = task.execute2();
            if (listener != null) {
                //当成功后让监听器回调
                if (result) {
                    //将目标路径回调回去
                    listener.onError(0, task.getTargetPath());
                } else {
                    listener.onError(10,
                            "download failed.");
                }
            }
        }
        //将各类异常转换为带错误码的异常抛出
        catch (ErrorCodeException e) {
            // Coded exceptions are rethrown unchanged so their code survives, instead of being
            // caught by the generic handler below and turned into 10.
            throw e;
        } catch (FileNotFoundException e) {
            throw new ErrorCodeException(8,
                    e.getMessage());
        } catch (SocketException | SocketTimeoutException e) {
            SdkLog.error(TAG, Process.myTid(), "DownloadTaskState",
                    "exception: ", e);
            String message = e.getMessage();
            // A socket error whose message contains ENOSPC is mapped to code 7, so a full disk is
            // not retried like a normal network fault.
            if (!TextUtils.isEmpty(message) && message.contains("ENOSPC")) {
                throw new ErrorCodeException(
                        7, "storage not enough. " +
                        e.getMessage());
            } else {
                throw new ErrorCodeException(2,
                        "socket exception. " + e.getMessage());
            }

        } catch (InterruptedIOException | InterruptedException e) {
            // Setting canceled makes the reporter throw code 9 on any later bytes for this
            // manager.
            canceled = true;
            throw new ErrorCodeException(9,
                    "interrupt exception. " + e.getMessage());

        } catch (IOException e) {
            // This catch comes after the more specific IO subclasses, so only the remaining IO
            // errors become code 8.
            throw new ErrorCodeException(8,
                    "io exception. " + e.getMessage());
        } catch (UpgradeException e) {
            SdkLog.debug(TAG, "patch error ,throw e");
            // UpgradeException becomes code 11, which start() never retries.
            throw new ErrorCodeException(11, "patch error ");
        } catch (Exception e) {
            throw new ErrorCodeException(10,
                    "unknown exception. " + e.getMessage());
        }
    }

    //检查存储空间
    private boolean checkStorageSpace(long length) {
        //如果下载路径是外置的路径
        if (CommonUtils.isDownloadPathExternal()) {
            // An unmounted external volume counts as no space, which leads to code 7.
            if (CommonUtils.isExternalStorageMounted()) {
                return isSpaceAvailable(Environment.getExternalStorageDirectory(), length);
            } else {
                return false;
            }
        } else {
            return isSpaceAvailable(context.getFilesDir(), length);
        }
    }

    //空间是否可以使用
    private boolean isSpaceAvailable(File file, long length) {
        try {
            long spaceLeft = 0;
            String path = file.getPath();
            File dir = new File(path);
            // A missing directory counts as zero free bytes.
            if (!dir.exists()) {
                spaceLeft = 0;
            } else {
                // The StatFs is created once and refreshed with restat afterwards, reusing the
                // block size captured at creation.
                if (statFs == null) {
                    statFs = new StatFs(path);
                    blockSize = statFs.getBlockSize();
                } else {
                    statFs.restat(path);
                }
                long avaliable = statFs.getAvailableBlocks();
                // Free bytes are available blocks times block size, for example 1000 blocks of
                // 4096 bytes giving 4,096,000.
                spaceLeft = avaliable * blockSize;
            }
            // The comparison is strict, so free space exactly equal to the needed length fails.
            return spaceLeft > length;
        } catch (Exception e) {
            // Any error while measuring is treated as insufficient space.
            SdkLog.error(e);
            return false;
        }
    }


    //具体进度监听器
    class ProgressReporter implements DownloadTask.TransferObserver {

        final DownloadManager owner = DownloadManager.this;

        private int pendingBytes = 0;

        @Override
        public void onBytesReceived(long recivedTotal, int len) {
            // Throwing from the observer aborts the transfer once the manager is marked canceled.
            if (canceled) {
                throw new ErrorCodeException(9,
                        "download task canceled.");
            }

            //接收到新的字节
            if (len > 0) {
                // Bytes build up here until they reach the threshold, so storage is rechecked
                // about once per reportThreshold bytes instead of on every read.
                pendingBytes += len;
                //累计字节达到阈值时重新检查剩余空间
                if (pendingBytes >= reportThreshold) {
                    //重新检测剩余可用空间
                    if (!checkStorageSpace(
                            apkSize - recivedTotal)) {
                        throw new ErrorCodeException(
                                7,
                                "storage not enough.");
                    }
                    // The counter resets only after the check passes.
                    pendingBytes = 0;
                }
                //最少读取一次就需要计算出当前下载的进度
                float progress = (float) recivedTotal / (float) apkSize;
                //对外通告
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }
        }
    }

    /**
     * name:框架中建造者模式的使用
     * intro: 使用复杂对象的建造步骤封装到另一个对象中，封装起来
     * 封装起来的对象只需要一次把所有的信息传递就OK
     *
     */
    public static class Builder {
        private Context context;
        private AppUpdateInfo info;
        //下载包的名字
        private String appKey;
        /**
         * Defaults are a 1 MiB recheck threshold, 4 attempts and a timeout of 6000 passed to
         * DownloadTask. Builder has no setters for these three, so these defaults always apply.
         */
        private int reportThreshold = 1024 * 1024;
        private int maxRetries = 4;
        private String targetFilePath;
        private int timeout = 6000;
        private DownloadListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setInfo(AppUpdateInfo info) {
            this.info = info;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setTargetFilePath(String path) {
            // A null or empty path is ignored, leaving any earlier value in place.
            if (!TextUtils.isEmpty(path)) {
                this.targetFilePath = path;
            }
            return this;
        }

        public Builder setListener(DownloadListener listener) {
            this.listener = listener;
            return this;
        }

        public DownloadManager build() {
            // Every field is copied into the manager at this point, so changes made to the builder
            // afterwards do not affect it.
            return new DownloadManager(this);
        }
    }

}
