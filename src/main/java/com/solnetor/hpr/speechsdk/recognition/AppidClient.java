/*
 * Routes speech engine calls for several appids to separate bound Android services, one service
 * class per appid, through binder interfaces. getWrap looks an appid up in an LRU cache sized to a
 * pool of five service classes. On a miss it takes the head class, binds it, and blocks on this
 * object's monitor until onServiceConnected stores the binder and notifies; only then does it take
 * the class out of the pool and cache the wrapper. Evicting a wrapper returns its class to the
 * pool, unbinds it and, before release, reports the appid as lost. Each call-forwarding method
 * checks destroyed and finds its wrapper either by appid or through the remembered recognition or
 * synthesis session wrapper; on a remote failure it reports the loss and rebinds.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.LruCache;

import com.solnetor.msc.MSCSessionInfo;
import com.solnetor.hpr.yd.speech.msc.ipc.AiuiEventIpc;
import com.solnetor.hpr.yd.speech.msc.ipc.AiuiMessageIpc;
import com.solnetor.hpr.yd.speech.msc.ipc.Appid0Service;
import com.solnetor.hpr.yd.speech.msc.ipc.Appid1Service;
import com.solnetor.hpr.yd.speech.msc.ipc.Appid2Service;
import com.solnetor.hpr.yd.speech.msc.ipc.Appid3Service;
import com.solnetor.hpr.yd.speech.msc.ipc.Appid4Service;
import com.solnetor.hpr.yd.speech.msc.ipc.MSCSessionInfoIpc;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 为每个 appid 绑定一个独立的 Appid 服务，并通过 IPC 转发调用
 */
public class AppidClient implements MscApi {

    private final static String TAG = "AppidClient";

    /**
     * Pool of service classes not yet assigned to an appid. getWrap peeks at the head and polls it
     * only once the bind has connected, so a refused or timed-out bind leaves the class at the
     * head for the next attempt. Eviction offers a class back at the tail.
     */
    public final ConcurrentLinkedQueue<Class> serviceClazzes;

    public Context context;
    /**
     * Told when an appid's service goes away: on eviction before release, on disconnect, and after
     * any remote call that throws.
     */
    public AppidClient.ServiceLostListener listener;
    /**
     * Maps the appid key to its connected service wrapper. The capacity equals the pool size, so
     * the cache holds at most one wrapper per service class. Each get marks its entry as most
     * recently used.
     */
    public final LruCache<String, AppidClient.AppidServiceWrap> wrapCache;

    /**
     * Wrapper for the last synthesis session whose begin call returned non-null. The synthesis
     * follow-up calls use it instead of an appid lookup. It is cleared when that session ends or
     * when its wrapper is evicted.
     */
    public AppidClient.AppidServiceWrap ttsServiceWrap;
    /**
     * Wrapper for the last recognition session begun with a non-null result. It is used and
     * cleared in the same way as ttsServiceWrap, by the recognition follow-up calls.
     */
    public AppidClient.AppidServiceWrap isrServiceWrap;

    /**
     * Outer monitor held by getWrap across the whole lookup and bind, so only one thread at a time
     * can create a wrapper. The inner monitor on this is released by wait, which lets the
     * connection callback deliver the binder.
     */
    public final Object lock = new Object();

    /**
     * Set once, by release. It is volatile so forwarding methods on other threads see it without
     * locking. It blocks new calls, silences loss reports from eviction, and makes rebindService
     * refuse to bind again.
     */
    public volatile boolean destroyed;

    /**
     * Callback for loss of an appid's service. It may run on the thread of a failed forward, on
     * the thread that evicts, or on the thread that delivers the connection callbacks.
     */
    public interface ServiceLostListener {

        void onServiceLost(String appid);

    }

    /**
     * Only stores its arguments and builds the pool and the cache; nothing is bound until the
     * first lookup.
     */
    public AppidClient(Context context, AppidClient.ServiceLostListener listener) {
        // Five classes fill the pool in a fixed order, so the first appid looked up gets the first
        // class.
        serviceClazzes = new ConcurrentLinkedQueue<Class>() {{
            offer(Appid0Service.class);
            offer(Appid1Service.class);
            offer(Appid2Service.class);
            offer(Appid3Service.class);
            offer(Appid4Service.class);
        }};
        // Eviction handler. LruCache calls it for LRU overflow and evictAll, and also for plain
        // remove or replace. Only a real eviction (evicted true) releases the service.
        wrapCache = new LruCache<String, AppidClient.AppidServiceWrap>(serviceClazzes.size()) {

            @Override
            public void entryRemoved(boolean evicted, String key, AppidClient.AppidServiceWrap oldValue, AppidClient.AppidServiceWrap newValue) {
                if (evicted) {
                    if (!destroyed) {
                        // Loss reports are skipped after release, because evictAll then evicts
                        // every entry on purpose.
                        AppidClient.this.listener.onServiceLost(oldValue.appid);
                    }
                    // Clearing the session wrappers makes later session calls return 21004 instead
                    // of reaching an unbound service.
                    if (ttsServiceWrap == oldValue) {
                        ttsServiceWrap = null;
                    }
                    if (isrServiceWrap == oldValue) {
                        isrServiceWrap = null;
                    }
                    // The class goes back to the pool before the unbind, so getWrap's forced
                    // eviction finds it at the head as soon as put returns.
                    serviceClazzes.offer(oldValue.serviceClazz);
                    unbindService(oldValue);
                }
                super.entryRemoved(evicted, key, oldValue, newValue);
            }

        };

        destroyed = false;

        // Debug output is produced only when the configured log level is 3 or lower; the same gate
        // is used throughout.
        if (3 >= SpeechLog.getLogLevel()) {
            SpeechLog.debug(TAG, "constructor");
        }

        this.context = context;
        this.listener = listener;
    }

    @Override
    public void release() {
        if (3 >= SpeechLog.getLogLevel()) {
            SpeechLog.debug(TAG, "destroy");
        }

        // Set before evicting, so the eviction handler does not call the listener and any later
        // rebindService call returns false.
        destroyed = true;
        // evictAll passes each entry to entryRemoved with evicted true. Each bound service is
        // therefore unbound, its class returned to the pool, and the session wrappers cleared.
        wrapCache.evictAll();   // 逐出
    }

    /**
     * Returns the connected wrapper for an appid, binding a free service class on a miss. It
     * returns null when no class can be freed, the bind is refused, or no binder arrives within 10
     * seconds. Example: with five appids cached, a sixth finds the pool empty, forces out the
     * least recently used appid, and binds the class that appid freed.
     */
    public final AppidClient.AppidServiceWrap getWrap(String appid) {
        // The lock order is lock, then this. Bind, unbind, rebind and the connection callbacks
        // take only this, so no shown code takes the two monitors in the reverse order.
        synchronized (lock) {
            synchronized (this) {
                // A hit moves the entry to the most recently used position.
                AppidClient.AppidServiceWrap appidServiceWrap = wrapCache.get(appid);
                if (null == appidServiceWrap) {
                    appidServiceWrap = new AppidClient.AppidServiceWrap();
                    appidServiceWrap.appid = appid;
                    // Peek rather than poll: the class leaves the pool only after its service has
                    // connected.
                    appidServiceWrap.serviceClazz = serviceClazzes.peek();
                    if (null == appidServiceWrap.serviceClazz) {
                        SpeechLog.warn(TAG, "appidServiceClazz = null, LRU force");
                        // An empty pool means the cache holds as many wrappers as there are
                        // classes. Inserting a dummy key overflows the full cache, which evicts
                        // the least recently used appid and returns its class to the pool.
                        // Removing the dummy afterwards counts as a plain removal, which the
                        // handler ignores.
                        wrapCache.put("placeholder", appidServiceWrap); // LRU is force
                        wrapCache.remove("placeholder");

                        // If the dummy insert evicted nothing, the pool is still empty and the
                        // lookup gives up with null.
                        appidServiceWrap.serviceClazz = serviceClazzes.peek();
                        if (null == appidServiceWrap.serviceClazz) {
                            SpeechLog.error(TAG, "again appidServiceClazz = null");
                            return null;
                        } else {
                            // Pauses 100 ms after the evicted service was unbound, before binding
                            // its class again for the new appid.
                            SystemClock.sleep(100);
                        }
                    }
                    // A refused bind returns null and leaves the class at the pool head.
                    if (!bindService(appidServiceWrap)) {
                        return null;
                    }
                    if (3 >= SpeechLog.getLogLevel()) {
                        SpeechLog.debug(TAG, "before wait");
                    }
                    try {
                        // Waiting on this releases the inner monitor, so onServiceConnected can
                        // store the binder and notify. The outer lock stays held, so other getWrap
                        // callers queue behind this one. The wait ends on a notify, an interrupt,
                        // or after 10000 ms.
                        wait(10000L);
                    } catch (InterruptedException e) {
                        SpeechLog.warnThrowable(TAG, "", e);
                    }

                    // A notify from any wrapper's disconnect also ends the wait, so the binder is
                    // checked rather than assumed. On failure the binding is dropped, and the
                    // class stays in the pool because it was never polled.
                    if (null == appidServiceWrap.ipc) { // timeout
                        SpeechLog.error(TAG, "appidServiceIpc = null");
                        unbindService(appidServiceWrap);
                        return null;
                    }
                    // Only now is the class taken out of the pool and the wrapper made visible to
                    // later lookups.
                    serviceClazzes.poll();
                    wrapCache.put(appid, appidServiceWrap);
                }

                return appidServiceWrap;
            }
        }
    }

    /**
     * Holds one appid's binding: the service class it occupies, the binder proxy once connected,
     * and the one connection object used to bind and unbind that service.
     */
    public class AppidServiceWrap {
        public String appid;
        public Class serviceClazz;
        /**
         * Null until onServiceConnected runs; getWrap treats null after its wait as a timeout.
         */
        public IAppidService ipc;

        /**
         * Both callbacks synchronize on the outer client, so they can wake a getWrap caller that
         * is waiting on it.
         */
        public final ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                SpeechLog.info(TAG, "onServiceConnected | name = " + name + ", service = " + service);

                synchronized (AppidClient.this) {
                    // asInterface wraps the raw binder in a proxy for the remote interface, or
                    // returns the local object when the service runs in the same process.
                    ipc = IAppidService.Stub.asInterface(service);

                    // notify wakes one thread waiting on the client. Because getWrap holds the
                    // outer lock while it waits, at most one thread waits there at a time.
                    AppidClient.this.notify();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                SpeechLog.info(TAG, "onServiceDisconnected | name = " + name);

                listener.onServiceLost(appid);

                synchronized (AppidClient.this) {
                    // Wakes a getWrap caller that may still be waiting, which then checks whether
                    // a binder was stored.
                    AppidClient.this.notify();

                    // Rebinding reuses the same connection object, so a later onServiceConnected
                    // refreshes ipc for this wrapper. rebindService does nothing after release.
                    rebindService(AppidServiceWrap.this);
                }
            }
        };
    }

    /**
     * Binds the wrapper's service class with BIND_AUTO_CREATE, which creates the service if it is
     * not running. Returns false when the system refuses the bind or throws. The binder itself
     * arrives later and asynchronously, through the connection callback.
     */
    public final boolean bindService(AppidClient.AppidServiceWrap serviceWrap) {
        synchronized (this) {
            Intent intent = new Intent(context, serviceWrap.serviceClazz);
            boolean status = false;
            try {
                status = context.bindService(intent, serviceWrap.connection, Context.BIND_AUTO_CREATE);
            } catch (Throwable t) {
                SpeechLog.errorThrowable(TAG, "", t);
            }
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "bindService | status = " + status);
            }
            return status;
        }
    }

    /**
     * Drops and re-establishes one wrapper's binding after a remote failure or a disconnect, and
     * returns false once released. The wrapper stays in the cache with its old binder until the
     * new connection stores a fresh one.
     */
    public final boolean rebindService(AppidClient.AppidServiceWrap serviceWrap) {
        if (destroyed) {
            SpeechLog.warn(TAG, "rebindService | destroyed");
            return false;
        }

        synchronized (this) {
            unbindService(serviceWrap);
            // The 100 ms pause runs while this is held, so other binds and getWrap's wait handoff
            // are held up for that time.
            SystemClock.sleep(100);
            return bindService(serviceWrap);
        }
    }

    /**
     * The platform throws when asked to unbind a connection that is not bound. Here that exception
     * is logged and ignored, so unbinding the same wrapper twice only logs a warning.
     */
    public final void unbindService(AppidClient.AppidServiceWrap serviceWrap) {
        synchronized (this) {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "unbindService");
            }
            try {
                context.unbindService(serviceWrap.connection);
            } catch (Throwable t) {
                SpeechLog.warnException(TAG, t);
            }
        }
    }

    /**
     * Forwards appid and both buffers to updateConfig on the appid's service. Like the other
     * appid-keyed calls, it returns 21003 after release, when no service can be bound, or when the
     * remote call throws. In the last case the appid is reported lost and the binding is rebuilt
     * before returning, and the caller must retry.
     */
    @Override
    public int writeAudioData(String appid, byte[] configBuffer, byte[] statusBuffer) {
        if (destroyed) {
            SpeechLog.warn(TAG, "mspSetParam | destroyed");
            return 21003;
        }

        AppidClient.AppidServiceWrap appidServiceWrap = getWrap(appid);
        if (null == appidServiceWrap) {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "mspSetParam | appidServiceWrap = null");
            }
            return 21003;
        }

        // Default returned if the remote call throws.
        int ret = 21003;

        try {
            ret = appidServiceWrap.ipc.updateConfig(appid, configBuffer, statusBuffer);
        } catch (Throwable t) {
            SpeechLog.errorThrowable(TAG, "", t);

            listener.onServiceLost(appidServiceWrap.appid);

            // Rebinding runs on the calling thread and sleeps 100 ms while holding this, so a
            // failing call returns at least that much later.
            rebindService(appidServiceWrap);
        }

        return ret;
    }

    /**
     * Forwards the flag through setEnabled on the appid's service, with the same failure codes as
     * writeAudioData.
     */
    @Override
    public int setSessionFlag(String appid, boolean debug) {
        if (destroyed) {
            SpeechLog.warn(TAG, "debugLog | destroyed");
            return 21003;
        }

        AppidClient.AppidServiceWrap appidServiceWrap = getWrap(appid);
        if (null == appidServiceWrap) {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "debugLog | appidServiceWrap = null");
            }
            return 21003;
        }

        int ret = 21003;

        try {
            ret = appidServiceWrap.ipc.setEnabled(appid, debug);
        } catch (Throwable t) {
            SpeechLog.errorThrowable(TAG, "", t);

            listener.onServiceLost(appidServiceWrap.appid);

            rebindService(appidServiceWrap);
        }

        return ret;
    }

    /**
     * 登录
     */
    @Override
    public int writeBatch(String params, byte[] irfsCallback, byte[] configBuffer, byte[] statusBuffer) {
        // The first argument doubles as the cache key, so it selects the service by appid and is
        // also passed unchanged to uploadData.
        if (destroyed) {
            SpeechLog.warn(TAG, "mspLogin | destroyed");
            return 21003;
        }

        AppidClient.AppidServiceWrap appidServiceWrap = getWrap(params);
        if (null == appidServiceWrap) {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "mspLogin | appidServiceWrap = null");
            }
            return 21003;
        }

        int ret = 21003;
        try {
            ret = appidServiceWrap.ipc.uploadData(params, irfsCallback, configBuffer, statusBuffer);
        } catch (Throwable t) {
            SpeechLog.errorThrowable(TAG, "", t);

            listener.onServiceLost(appidServiceWrap.appid);

            rebindService(appidServiceWrap);
        }

        return ret;
    }

    /**
     * 登出
     */
    @Override
    public int endSession(String params) {
        // Calls only getStatus on the remote side, keyed and forwarded with the same string.
        if (destroyed) {
            SpeechLog.warn(TAG, "mspLogOut | destroyed");
            return 21003;
        }

        AppidClient.AppidServiceWrap appidServiceWrap = getWrap(params);
        if (null == appidServiceWrap) {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "mspLogOut | appidServiceWrap = null");
            }
            return 21003;
        }

        int ret = 21003;

        try {
            ret = appidServiceWrap.ipc.getStatus(params);
        } catch (Throwable t) {
            SpeechLog.errorThrowable(TAG, "", t);

            listener.onServiceLost(appidServiceWrap.appid);

            rebindService(appidServiceWrap);
        }

        return ret;
    }

    /**
     * Array-returning calls report local failures as a null result plus errorcode 21003 in the
     * session info. The session info is handed to the service wrapped in MSCSessionInfoIpc.
     */
    @Override
    public byte[] getParamBytes(String params, byte[] dataBuffer, MSCSessionInfo mscSessionInfo) {
        // mscSessionInfo is written on every failure path, so callers must pass a non-null
        // instance.
        if (destroyed) {
            SpeechLog.warn(TAG, "mspDownloadData | destroyed");
            mscSessionInfo.errorcode = 21003;
            return null;
        }

        AppidClient.AppidServiceWrap appidServiceWrap = getWrap(params);
        if (null == appidServiceWrap) {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "mspDownloadData | appidServiceWrap = null");
            }
            mscSessionInfo.errorcode = 21003;
            return null;
        }

        byte[] ret = null;

        try {
            ret = appidServiceWrap.ipc.getSessionData(params, dataBuffer, new MSCSessionInfoIpc(mscSessionInfo));
        } catch (Throwable t) {
            SpeechLog.errorThrowable(TAG, "", t);
            mscSessionInfo.errorcode = 21003;

            listener.onServiceLost(appidServiceWrap.appid);

            rebindService(appidServiceWrap);
        }

        return ret;
    }


    /**
     * 查询
     */
    @Override
    public byte[] getSessionData(String params, byte[] dataBuffer, byte[] statusBuffer, MSCSessionInfo mscSessionInfo) {
        // Appid-keyed like getParamBytes; it forwards both buffers and the wrapped session info to
        // fetchResult.
        if (destroyed) {
            SpeechLog.warn(TAG, "mspSearch | destroyed");
            mscSessionInfo.errorcode = 21003;
            return null;
        }

        AppidClient.AppidServiceWrap appidServiceWrap = getWrap(params);
        if (null == appidServiceWrap) {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "mspSearch | appidServiceWrap = null");
            }
            mscSessionInfo.errorcode = 21003;
            return null;
        }

        byte[] ret = null;

        try {
            ret = appidServiceWrap.ipc.fetchResult(params, dataBuffer, statusBuffer, new MSCSessionInfoIpc(mscSessionInfo));
        } catch (Throwable t) {
            SpeechLog.errorThrowable(TAG, "", t);

            mscSessionInfo.errorcode = 21003;

            listener.onServiceLost(appidServiceWrap.appid);

            rebindService(appidServiceWrap);
        }

        return ret;
    }

    /**
     * 上传数据
     */
    @Override
    public byte[] getBatchData(String params, byte[] userName, byte[] dataBuffer, int dataType, byte[] contactId, MSCSessionInfo mscSessionInfo) {
        if (destroyed) {
            SpeechLog.warn(TAG, "mspUploadData | destroyed");
            mscSessionInfo.errorcode = 21003;
            return null;
        }

        AppidClient.AppidServiceWrap appidServiceWrap = getWrap(params);
        if (null == appidServiceWrap) {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "mspUploadData | appidServiceWrap = null");
            }
            mscSessionInfo.errorcode = 21003;
            return null;
        }

        byte[] ret = null;

        try {
            // dataType and both byte arrays pass through unchanged to sendRequest; the string key
            // again selects the service and is also its first argument.
            ret = appidServiceWrap.ipc.sendRequest(params, userName, dataBuffer, dataType, contactId, new MSCSessionInfoIpc(mscSessionInfo));
        } catch (Throwable t) {
            SpeechLog.errorThrowable(TAG, "", t);

            mscSessionInfo.errorcode = 21003;

            listener.onServiceLost(appidServiceWrap.appid);

            rebindService(appidServiceWrap);
        }

        return ret;
    }

    /**
     * Starts a recognition exchange. A non-null array from readResult makes this wrapper the one
     * used by encodeTextWithParams, getTextStatus, getRangeResult, getResultBytes and decodeText.
     */
    @Override
    public char[] getCharSession(String params, byte[] dataBuffer, byte[] formatBuffer, MSCSessionInfo mscSessionInfo) {
        if (destroyed) {
            SpeechLog.warn(TAG, "isrSessionBegin | destroyed");
            mscSessionInfo.errorcode = 21003;
            return null;
        }

        AppidClient.AppidServiceWrap appidServiceWrap = getWrap(params);
        if (null == appidServiceWrap) {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "isrSessionBegin | appidServiceWrap = null");
            }
            mscSessionInfo.errorcode = 21003;
            return null;
        }

        char[] ret = null;

        try {
            ret = appidServiceWrap.ipc.readResult(params, dataBuffer, formatBuffer, new MSCSessionInfoIpc(mscSessionInfo));

            if (null != ret) {
                // Only one recognition session is tracked; a later successful call replaces this
                // wrapper, even one for another appid.
                this.isrServiceWrap = appidServiceWrap;
            }
        } catch (Throwable t) {
            SpeechLog.errorThrowable(TAG, "", t);
            mscSessionInfo.errorcode = 21003;

            listener.onServiceLost(appidServiceWrap.appid);

            rebindService(appidServiceWrap);
        }

        return ret;
    }

    /**
     * Uses the remembered session wrapper rather than a lookup, so it does not refresh the LRU
     * order. It returns 21004 when no session is tracked, and 21003 after release or on a remote
     * failure.
     */
    @Override
    public int encodeTextWithParams(char[] sessionBuffer, byte[] keyBuffer, byte[] valueBuffer) {
        if (destroyed) {
            SpeechLog.warn(TAG, "isrSetParam | destroyed");
            return 21003;
        }

        // Read once into a local, so an eviction that nulls the field between the check and the
        // call cannot cause a null dereference.
        AppidClient.AppidServiceWrap appidServiceWrap = this.isrServiceWrap;
        if (null == appidServiceWrap) {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "isrSetParam | appidServiceWrap = null");
            }
            return 21004;
        }

        int ret = 21003;

        try {
            ret = appidServiceWrap.ipc.startSession(sessionBuffer, keyBuffer, valueBuffer);
        } catch (Throwable t) {
            SpeechLog.errorThrowable(TAG, "", t);

            listener.onServiceLost(appidServiceWrap.appid);

            rebindService(appidServiceWrap);
        }

        return ret;
    }


    /**
     * 判断 JNI 是否已加载
     */
    @Override
    public boolean hasSession(String params) {
        // false covers a negative answer from isAuthorized and also every failure to reach the
        // service.
        if (destroyed) {
            SpeechLog.warn(TAG, "isJniLoaded | destroyed");
            return false;
        }

        AppidClient.AppidServiceWrap appidServiceWrap = getWrap(params);
        if (null == appidServiceWrap) {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "isJniLoaded | appidServiceWrap = null");
            }
            return false;
        }

        boolean ret = false;

        try {
            ret = appidServiceWrap.ipc.isAuthorized(params);
        } catch (Throwable t) {
            SpeechLog.errorThrowable(TAG, "", t);

            listener.onServiceLost(appidServiceWrap.appid);

            rebindService(appidServiceWrap);
        }

        return ret;
    }

    /**
     * For local failures the code is both returned and written into errorcode: 21003 after release
     * or on a remote error, 21004 when no recognition session is tracked.
     */
    @Override
    public int getTextStatus(char[] statusBuffer, byte[] profileBuffer, MSCSessionInfo mscSessionInfo) {
        if (destroyed) {
            SpeechLog.warn(TAG, "isrGetParam | destroyed");
            mscSessionInfo.errorcode = 21003;
            return 21003;
        }

        AppidClient.AppidServiceWrap appidServiceWrap = this.isrServiceWrap;
        if (null == appidServiceWrap) {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "isrGetParam | appidServiceWrap = null");
            }
            mscSessionInfo.errorcode = 21004;
            return 21004;
        }

        int ret = 21003;

        try {
            ret = appidServiceWrap.ipc.appendAudio(statusBuffer, profileBuffer, new MSCSessionInfoIpc(mscSessionInfo));
        } catch (Throwable t) {
            SpeechLog.errorThrowable(TAG, "", t);
            mscSessionInfo.errorcode = 21003;

            listener.onServiceLost(appidServiceWrap.appid);

            rebindService(appidServiceWrap);
        }

        return ret;
    }

    /**
     * startIndex and endIndex go to writeRange unchecked, together with both buffers and the
     * wrapped session info.
     */
    @Override
    public int getRangeResult(char[] rangeBuffer, byte[] queryBuffer, int startIndex, int endIndex, MSCSessionInfo mscSessionInfo) {
        if (destroyed) {
            SpeechLog.warn(TAG, "isrAudioWrite | destroyed");
            mscSessionInfo.errorcode = 21003;
            return 21003;
        }

        AppidClient.AppidServiceWrap appidServiceWrap = this.isrServiceWrap;
        if (null == appidServiceWrap) {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "isrAudioWrite | appidServiceWrap = null");
            }
            mscSessionInfo.errorcode = 21004;
            return 21004;
        }

        int ret = 21003;

        try {
            ret = appidServiceWrap.ipc.writeRange(rangeBuffer, queryBuffer, startIndex, endIndex, new MSCSessionInfoIpc(mscSessionInfo));
        } catch (Throwable t) {
            SpeechLog.errorThrowable(TAG, "", t);
            mscSessionInfo.errorcode = 21003;

            listener.onServiceLost(appidServiceWrap.appid);

            rebindService(appidServiceWrap);
        }

        return ret;
    }

    /**
     * Ends the tracked recognition session through writeAudio.
     */
    @Override
    public int decodeText(char[] sessionBuffer, byte[] hintsBuffer) {
        if (destroyed) {
            SpeechLog.warn(TAG, "isrSessionEnd | destroyed");
            return 21003;
        }

        AppidClient.AppidServiceWrap appidServiceWrap = this.isrServiceWrap;
        if (null == appidServiceWrap) {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "isrSessionEnd | appidServiceWrap = null");
            }
            return 21004;
        }

        int ret = 21003;

        try {
            ret = appidServiceWrap.ipc.writeAudio(sessionBuffer, hintsBuffer);
        } catch (Throwable t) {
            SpeechLog.errorThrowable(TAG, "", t);

            listener.onServiceLost(appidServiceWrap.appid);

            rebindService(appidServiceWrap);
        }

        // Cleared even when the remote call failed, so after an end call the recognition calls
        // return 21004 until getCharSession succeeds again.
        this.isrServiceWrap = null;
        return ret;
    }

    /**
     * statusBuffer is the appid cache key here and also the first argument to submitData.
     */
    @Override
    public int getSessionStatus(String statusBuffer, byte[] configBuffer, MSCSessionInfo mscSessionInfo) {
        if (destroyed) {
            SpeechLog.warn(TAG, "mspGetParam | destroyed");
            mscSessionInfo.errorcode = 21003;
            return 21003;
        }

        AppidClient.AppidServiceWrap appidServiceWrap = getWrap(statusBuffer);
        if (null == appidServiceWrap) {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "mspGetParam | appidServiceWrap = null");
            }
            mscSessionInfo.errorcode = 21003;
            return 21003;
        }

        int ret = 21003;

        try {
            ret = appidServiceWrap.ipc.submitData(statusBuffer, configBuffer, new MSCSessionInfoIpc(mscSessionInfo));
        } catch (Throwable t) {
            SpeechLog.errorThrowable(TAG, "", t);
            mscSessionInfo.errorcode = 21003;

            listener.onServiceLost(appidServiceWrap.appid);

            rebindService(appidServiceWrap);
        }

        return ret;
    }

    /**
     * Reads through getKeyData on the tracked recognition wrapper; it leaves the session tracked.
     */
    @Override
    public byte[] getResultBytes(final char[] configBuffer, MSCSessionInfo mscSessionInfo) {
        if (destroyed) {
            SpeechLog.warn(TAG, "isrGetResult | destroyed");
            mscSessionInfo.errorcode = 21003;
            return null;
        }

        AppidClient.AppidServiceWrap appidServiceWrap = this.isrServiceWrap;
        if (null == appidServiceWrap) {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "isrGetResult | appidServiceWrap = null");
            }
            mscSessionInfo.errorcode = 21004;
            return null;
        }

        byte[] ret = null;
        try {
            ret = appidServiceWrap.ipc.getKeyData(configBuffer, new MSCSessionInfoIpc(mscSessionInfo));
        } catch (Throwable t) {
            SpeechLog.errorThrowable(TAG, "", t);
            mscSessionInfo.errorcode = 21003;

            listener.onServiceLost(appidServiceWrap.appid);

            rebindService(appidServiceWrap);
        }

        return ret;
    }

    /**
     * 文本发送接口
     */
    @Override
    public int encodeText(char[] text, byte[] configBuffer) {
        // Sends text through initEngine on the tracked synthesis wrapper set by getCharResult;
        // returns 21004 when no synthesis session is tracked.
        if (destroyed) {
            SpeechLog.warn(TAG, "ttsTextPut | destroyed");
            return 21003;
        }

        AppidClient.AppidServiceWrap appidServiceWrap = this.ttsServiceWrap;
        if (null == appidServiceWrap) {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "ttsTextPut | appidServiceWrap = null");
            }
            return 21004;
        }

        int ret = 21003;

        try {
            ret = appidServiceWrap.ipc.initEngine(text, configBuffer);
        } catch (Throwable t) {
            SpeechLog.errorThrowable(TAG, "", t);

            listener.onServiceLost(appidServiceWrap.appid);

            rebindService(appidServiceWrap);
        }

        return ret;
    }

    /**
     * 开始合成会话
     */
    @Override
    public char[] getCharResult(String appid, byte[] creatorBuffer, MSCSessionInfo mscSessionInfo) {
        // Begins a synthesis exchange for appid. A non-null result from readText makes this
        // wrapper the one used by encodeText, getByteResult, getTextResult and
        // decodeTextWithParams.
        if (destroyed) {
            SpeechLog.warn(TAG, "ttsSessionBegin | destroyed");
            mscSessionInfo.errorcode = 21003;
            return null;
        }

        AppidClient.AppidServiceWrap appidServiceWrap = getWrap(appid);
        if (null == appidServiceWrap) {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "ttsSessionBegin | appidServiceWrap = null");
            }
            mscSessionInfo.errorcode = 21003;
            return null;
        }

        char[] ret = null;

        try {
            ret = appidServiceWrap.ipc.readText(appid, creatorBuffer, new MSCSessionInfoIpc(mscSessionInfo));

            if (null != ret) {
                this.ttsServiceWrap = appidServiceWrap;
            }
        } catch (Throwable t) {
            SpeechLog.errorThrowable(TAG, "", t);
            mscSessionInfo.errorcode = 21003;

            listener.onServiceLost(appidServiceWrap.appid);

            rebindService(appidServiceWrap);
        }
        return ret;
    }

    /**
     * 获取版本
     */
    @Override
    public byte[] getSessionBytes(String params, byte[] dataBuffer, MSCSessionInfo mscSessionInfo) {
        // Appid-keyed like getParamBytes; it forwards to getResultData.
        if (destroyed) {
            SpeechLog.warn(TAG, "mspGetVersion | destroyed");
            mscSessionInfo.errorcode = 21003;
            return null;
        }

        AppidClient.AppidServiceWrap appidServiceWrap = getWrap(params);
        if (null == appidServiceWrap) {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "mspGetVersion | appidServiceWrap = null");
            }
            mscSessionInfo.errorcode = 21003;
            return null;
        }

        byte[] ret = null;

        try {
            ret = appidServiceWrap.ipc.getResultData(params, dataBuffer, new MSCSessionInfoIpc(mscSessionInfo));
        } catch (Throwable t) {
            SpeechLog.errorThrowable(TAG, "", t);
            mscSessionInfo.errorcode = 21003;

            listener.onServiceLost(appidServiceWrap.appid);

            rebindService(appidServiceWrap);

        }

        return ret;
    }

    /**
     * 获取音频结果
     */
    @Override
    public byte[] getByteResult(char[] audioBuffer, MSCSessionInfo mscSessionInfo) {
        // Fetches the next buffer through getBuffer on the tracked synthesis wrapper; null with
        // errorcode 21004 means no synthesis session is tracked.
        if (destroyed) {
            SpeechLog.warn(TAG, "ttsAudioGet | destroyed");
            mscSessionInfo.errorcode = 21003;
            return null;
        }

        AppidClient.AppidServiceWrap appidServiceWrap = this.ttsServiceWrap;
        if (null == appidServiceWrap) {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "ttsAudioGet | appidServiceWrap = null");
            }
            mscSessionInfo.errorcode = 21004;
            return null;
        }

        byte[] ret = null;
        try {
            ret = appidServiceWrap.ipc.getBuffer(audioBuffer, new MSCSessionInfoIpc(mscSessionInfo));
        } catch (Throwable t) {
            SpeechLog.errorThrowable(TAG, "", t);
            mscSessionInfo.errorcode = 21003;

            listener.onServiceLost(appidServiceWrap.appid);

            rebindService(appidServiceWrap);
        }

        return ret;
    }

    /**
     * Same pattern as getTextStatus, but it goes through finishAudio on the tracked synthesis
     * wrapper.
     */
    @Override
    public int getTextResult(char[] statusBuffer, byte[] profileBuffer, MSCSessionInfo mscSessionInfo) {
        if (destroyed) {
            SpeechLog.warn(TAG, "ttsGetParam | destroyed");
            mscSessionInfo.errorcode = 21003;
            return 21003;
        }

        AppidClient.AppidServiceWrap appidServiceWrap = this.ttsServiceWrap;
        if (null == appidServiceWrap) {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "ttsGetParam | appidServiceWrap = null");
            }
            mscSessionInfo.errorcode = 21004;
            return 21004;
        }

        int ret = 21003;

        try {
            ret = appidServiceWrap.ipc.finishAudio(statusBuffer, profileBuffer, new MSCSessionInfoIpc(mscSessionInfo));
        } catch (Throwable t) {
            SpeechLog.errorThrowable(TAG, "", t);
            mscSessionInfo.errorcode = 21003;

            listener.onServiceLost(appidServiceWrap.appid);

            rebindService(appidServiceWrap);
        }

        return ret;
    }

    /**
     * Ends the tracked synthesis session through stopSession.
     */
    @Override
    public int decodeTextWithParams(char[] sessionBuffer, byte[] hintsBuffer) {
        if (destroyed) {
            SpeechLog.warn(TAG, "ttsSessionEnd | destroyed");
            return 21003;
        }

        AppidClient.AppidServiceWrap appidServiceWrap = this.ttsServiceWrap;
        if (null == appidServiceWrap) {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "ttsSessionEnd | appidServiceWrap = null");
            }
            return 21004;
        }

        int ret = 21003;

        try {
            ret = appidServiceWrap.ipc.stopSession(sessionBuffer, hintsBuffer);
        } catch (Throwable t) {
            SpeechLog.errorThrowable(TAG, "", t);

            listener.onServiceLost(appidServiceWrap.appid);

            rebindService(appidServiceWrap);
        }

        // Cleared even on failure, as in decodeText.
        this.ttsServiceWrap = null;
        return ret;
    }

    /**
     * AIUI agent
     */
    @Override
    public ResultListener openSession(String params, String configBuffer, String extraParams, ResultCallback listener) {
        // The parameter named listener shadows the field, so the loss report below goes through
        // this.listener. Returns null after release, for a null callback, when no service can be
        // bound, when the service returns no agent, or on a remote failure.
        if (destroyed) {
            SpeechLog.warn(TAG, "aiuiCreateAgent | destroyed");
            return null;
        }

        if (null == listener) {
            SpeechLog.error(TAG, "aiuiCreateAgent | listener = null");
            return null;
        }

        AppidClient.AppidServiceWrap appidServiceWrap = getWrap(params);
        if (null == appidServiceWrap) {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "aiuiCreateAgent | appidServiceWrap = null");
            }
            return null;
        }

        ResultListener result = null;
        // The binder-side callback is built before the remote call, because createSession takes it
        // as the channel for events back to the caller.
        AiuiListenerWrap aiuiListenerWrap = new AiuiListenerWrap(params, listener);

        try {
            IAiuiAgentIpc aiuiAgentIpc = appidServiceWrap.ipc.createSession(params, configBuffer, extraParams, aiuiListenerWrap);
            if (null != aiuiAgentIpc) {
                // The agent handle keeps the same callback wrapper, so it can report its own send
                // failures through it.
                result = new AiuiAgentWrap(aiuiAgentIpc, aiuiListenerWrap);
            } else {
                SpeechLog.error(TAG, "aiuiCreateAgent | aiuiAgentIpc = null");
            }
        } catch (Throwable t) {
            SpeechLog.errorThrowable(TAG, "", t);

            this.listener.onServiceLost(appidServiceWrap.appid);

            rebindService(appidServiceWrap);
        }

        return result;
    }


    /**
     * Local handle for one remote agent. onStart finishes the agent and drops it, and onResult
     * sends messages until then. Both synchronize on the handle, so a send never overlaps the
     * finish.
     */
    public class AiuiAgentWrap implements MscApi.ResultListener {
        public final String tag = TAG + ".InAiuiAgent";

        public IAiuiAgentIpc agentIpc;
        public AppidClient.AiuiListenerWrap listener;

        public AiuiAgentWrap(IAiuiAgentIpc agentIpc, AppidClient.AiuiListenerWrap listener) {
            this.agentIpc = agentIpc;
            this.listener = listener;
        }

        @Override
        public void onStart() {
            synchronized (this) {
                if (null == agentIpc) {
                    SpeechLog.warn(tag, "destroy | AiuiAgentIpc = null");
                    return;
                }

                try {
                    // The proxy is dropped even when onFinish throws, so later onStart and
                    // onResult calls only log and return.
                    agentIpc.onFinish();
                } catch (Throwable t) {
                    SpeechLog.errorThrowable(tag, "", t);
                }

                agentIpc = null;
            }
        }

        @Override
        public void onResult(MscApi.ResultData mspMessage) {
            synchronized (this) {
                if (null == mspMessage) {
                    SpeechLog.error(tag, "sendMessage | msg = null");
                    return;
                }

                if (null == agentIpc) {
                    SpeechLog.error(tag, "sendMessage | AiuiAgentIpc = null");
                    return;
                }

                // Copies code, seq, flag, params and data into the parcelable form that the binder
                // call takes.
                AiuiMessageIpc aiuiMessageIpc = new AiuiMessageIpc(mspMessage.code, mspMessage.seq, mspMessage.flag, mspMessage.params, mspMessage.data);
                try {
                    agentIpc.sendMessage(aiuiMessageIpc);
                } catch (Throwable t) {
                    SpeechLog.errorThrowable(tag, "", t);

                    // A failed send becomes a local event carrying 21003 and the exception text,
                    // delivered through the same callback as remote events.
                    AiuiEventIpc message = new AiuiEventIpc(
                            2, 21003, 0, t.getMessage(), null);

                    try {
                        // Exceptions from the caller's callback are logged so they do not escape
                        // onResult.
                        listener.onEvent(message);
                    } catch (Throwable tt) {
                        SpeechLog.errorThrowable(tag, "", tt);
                    }
                }
            }
        }
    }

    /**
     * Binder stub handed to the service, so that remote events reach the local callback tagged
     * with the key the session was opened with.
     */
    public class AiuiListenerWrap extends AiuiListenerIpc.Stub {
        public String appid;
        public ResultCallback listener;

        public AiuiListenerWrap(String appid, ResultCallback listener) {
            this.appid = appid;
            this.listener = listener;
        }

        @Override
        public void onEvent(AiuiEventIpc message) {
            // Runs on the thread that delivers the call: a binder thread for events from a service
            // in another process, or the onResult caller for local failure events.
            listener.onReply(appid, message);
        }
    }
}
