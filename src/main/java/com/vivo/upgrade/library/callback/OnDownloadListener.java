/*
 * Callback pair that reports a package download's final outcome and its running progress.
 */
package com.vivo.upgrade.library.callback;

/**
 * Download result (code 0 with the APK path, else a DOWNLOAD_ or DownloadManager error code) and
 * progress from 0 to 1.
 */
public interface OnDownloadListener {
    void onApkDownload(int code, String msg);

    void onProgress(float progress);
}
