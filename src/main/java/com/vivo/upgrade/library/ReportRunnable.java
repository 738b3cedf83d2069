/*
 * Wraps a report request so it can run on another thread, logging that worker thread's id before
 * executing the request.
 */
package com.vivo.upgrade.library;

import com.vivo.upgrade.library.common.log.SdkLog;
import com.vivo.upgrade.library.net.RequestBuilder;

final class ReportRunnable implements Runnable {

    final RequestBuilder reporter;

    ReportRunnable(RequestBuilder reporter) {
        this.reporter = reporter;
    }

    @Override
    public void run() {
        SdkLog.info("VivoUpgradeManager", "report thread: " + Thread.currentThread().getId());
        reporter.execute();
    }

}
