/*
 * Holds one progress value so it can be posted and later handed to the download listener's
 * onProgress on whichever thread runs it.
 */
package com.vivo.upgrade.library;

import com.vivo.upgrade.library.callback.OnDownloadListener;

class ProgressRunnable implements Runnable {
    final OnDownloadListener listener;
    final float progress;

    ProgressRunnable(VivoUpgradeManager manager, OnDownloadListener listener, float progress) {
        this.listener = listener;
        this.progress = progress;
    }

    @Override public void run() {
        listener.onProgress(progress);
    }
}
