/*
 * Callback contract for reporting a download failure with a code and message, and fractional
 * progress.
 */
package com.vivo.upgrade.library.download;

public interface DownloadListener {
    void onError(int code, String errMsg);

    void onProgress(float progress);
}
