/*
 * Routes speech-engine calls to at most five bound Android services, one service class per appid,
 * and turns remote failures into error codes. A call that names an appid goes through
 * getOrCreateWrap, which either reuses the cached ServiceWrap or takes a free class from
 * serviceClasses, binds it and waits for onServiceConnected to publish the binder. When all
 * classes are taken, the least recently used appid is evicted from wrapCache, which unbinds it and
 * returns its class to the queue. Calls that continue a TTS or ISR session skip that lookup and
 * use ttsWrap or isrWrap, so the matching session-begin call must come first. A Throwable from any
 * remote call yields 21003, reports the appid to the AppidListener and rebinds that wrap; after
 * reset every MscApi method returns its failure value at once.
 */
package com.solnetor.speechsdk.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.LruCache;

import com.solnetor.msc.MSCSessionInfo;
import com.solnetor.yd.speech.msc.ipc.AiuiEventIpc;
import com.solnetor.yd.speech.msc.ipc.AiuiMessageIpc;
import com.solnetor.yd.speech.msc.ipc.Appid0Service;
import com.solnetor.yd.speech.msc.ipc.Appid1Service;
import com.solnetor.yd.speech.msc.ipc.Appid2Service;
import com.solnetor.yd.speech.msc.ipc.Appid3Service;
import com.solnetor.yd.speech.msc.ipc.Appid4Service;
import com.solnetor.yd.speech.msc.ipc.MSCSessionInfoIpc;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 统一管理所有同类服务
 */
public class AppidClient implements MscApi {

    private static final String TAG = "AppidClient";

    /**
     * Receives the appid whose service failed. It is called on a remote exception, on
     * onServiceDisconnected, and when the appid is evicted from wrapCache while the client is not
     * destroyed.
     */
    public interface AppidListener {
        void onServiceError(String appid);
    }



    /**
     * Queue of free service classes. The instance initializer fills it with five classes.
     * getOrCreateWrap peeks the head and polls it only after a binder has arrived, and an eviction
     * offers a class back, so a class held by a cached wrap is out of the queue on that path.
     */
    public final ConcurrentLinkedQueue<Class> serviceClasses = new ConcurrentLinkedQueue<Class>() {
        {
            offer(Appid0Service.class);
            offer(Appid1Service.class);
            offer(Appid2Service.class);
            offer(Appid3Service.class);
            offer(Appid4Service.class);
        }
    };


    /**
     * LRU map from appid to its bound service. Its capacity is serviceClasses.size() read during
     * field initialization, after the five offers above, so it is 5. Putting a sixth key evicts
     * the least recently used entry, and the override below releases that entry's service.
     */
    public final LruCache<String, ServiceWrap> wrapCache = new LruCache<String, ServiceWrap>(
            serviceClasses.size()) {
        // This runs for evictions and for explicit removes. Only evictions (evicted is true, from
        // size trimming or evictAll) release the service, so the plain remove of the placeholder
        // in getOrCreateWrap leaves the new wrap untouched.
        @Override
        public void entryRemoved(boolean evicted, String key,
                                 ServiceWrap oldValue, ServiceWrap newValue) {
            if (evicted) {
                // reset sets destroyed before evictAll, so a shutdown does not report every cached
                // appid to the listener as failed.
                if (!destroyed) {
                    listener.onServiceError(oldValue.appid);
                }
                // Clears session pointers to the evicted wrap, so later TTS or ISR calls return
                // 21004 instead of reaching a service that is being unbound.
                if (ttsWrap == oldValue) {
                    ttsWrap = null;
                }
                if (isrWrap == oldValue) {
                    isrWrap = null;
                }
                // The class goes back to the queue before the unbind, so getOrCreateWrap can peek
                // it as soon as its put of the placeholder returns.
                serviceClasses.offer(oldValue.serviceClass);
                unbindService(oldValue);
            }

            super.entryRemoved(evicted, key, oldValue, newValue);
        }

    };

    /**
     * Outer lock held for a whole getOrCreateWrap, including the bind and up to 10 seconds of
     * waiting. Lookups therefore run one at a time, and this wait releases only the inner monitor,
     * which is the client itself.
     */
    public final Object lock = new Object();

    /**
     * Volatile so that a reset on one thread is seen by the guard at the top of each call on other
     * threads.
     */
    public volatile boolean destroyed = false;

    public Context context;

    public AppidListener listener;

    //当前正在进行 tts 的进程
    public ServiceWrap ttsWrap;
    //当前正在进行 isr 的进程
    public ServiceWrap isrWrap;

    /**
     * Only stores the context and the listener. No service is bound until the first call that
     * needs an appid.
     */
    public AppidClient(Context context, AppidListener listener) {
        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug(TAG, "constructor");
        }
        this.context = context;
        this.listener = listener;
    }

    /**
     * Requests a bind with BIND_AUTO_CREATE and returns whether the system accepted it. The binder
     * arrives later through wrap.connection, not here. An exception from bindService is logged and
     * turned into false. The monitor on the client is reentrant, so getOrCreateWrap and
     * rebindService can call this while they already hold it.
     */
    public final boolean bindService(ServiceWrap wrap) {
        boolean result;

        synchronized (this) {
            Intent intent = new Intent(context, wrap.serviceClass);

            try {
                result = context.bindService(intent, wrap.connection,
                        Context.BIND_AUTO_CREATE);
            } catch (Throwable e) {
                Logger2.error(TAG, "", e);
                result = false;
            }

            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "bindService | status = " + result);
            }
        }

        return result;
    }

    /**
     * Returns the connected wrap for appid, creating and binding one if the appid is not cached.
     * It returns null when no class can be freed, when the bind is refused, or when no binder
     * arrives within 10 seconds. A cache hit goes through LruCache.get, which also makes that
     * appid the most recently used.
     */
    public final ServiceWrap getOrCreateWrap(String appid) {
        ServiceWrap appidServiceWrap;

        // The lock order is lock, then this. The wait below gives up only this, so
        // onServiceConnected can take it, while other lookups stay blocked on lock.
        synchronized (lock) {
            synchronized (this) {
                appidServiceWrap = wrapCache.get(appid);

                if (appidServiceWrap == null) {
                    appidServiceWrap = new ServiceWrap();
                    appidServiceWrap.appid = appid;
                    // This is a peek, not a poll: the class stays queued until the bind has fully
                    // succeeded, so the failure paths below have nothing to undo.
                    appidServiceWrap.serviceClass = serviceClasses.peek();

                    // The queue is empty when five appids are cached. Example: the cache holds A
                    // to E and a call for F arrives. Putting the placeholder makes six entries, so
                    // LruCache evicts the least recently used of A to E. entryRemoved offers that
                    // class back and unbinds it, and the placeholder is then removed without
                    // eviction.
                    if (appidServiceWrap.serviceClass == null) {
                        Logger2.warn(TAG, "appidServiceClazz = null, LRU force");

                        wrapCache.put("placeholder", appidServiceWrap);
                        wrapCache.remove("placeholder");

                        // Reads the class that the eviction just offered back. It stays null only
                        // if nothing was evicted.
                        appidServiceWrap.serviceClass = serviceClasses.peek();

                        if (appidServiceWrap.serviceClass == null) {
                            Logger2.error(TAG, "again appidServiceClazz = null");

                            appidServiceWrap = null;

                            return appidServiceWrap;
                        } else {
                            // Pauses 100 ms between the unbind done during eviction and the new
                            // bind of the same class, the same gap rebindService uses.
                            SystemClock.sleep(100);
                        }
                    }

                    // A refused bind leaves the class at the head of the queue for the next
                    // caller.
                    if (!bindService(appidServiceWrap)) {
                        appidServiceWrap = null;

                        return appidServiceWrap;
                    }

                    if (3 >= Logger2.getLogLevel()) {
                        Logger2.debug(TAG, "before wait");
                    }

                    try {
                        // Waits on the client's monitor, which onServiceConnected notifies after
                        // it sets ipc. The wait also ends on the notify from any disconnect, or
                        // after 10000 ms. So ipc is checked below rather than assumed.
                        this.wait(10000);
                    } catch (InterruptedException e) {
                        Logger2.warn(TAG, "", e);
                    }

                    // No binder came in time. Unbinding drops the pending connection, and the
                    // class is still at the head of the queue for a later attempt.
                    if (appidServiceWrap.ipc == null) {
                        Logger2.error(TAG, "appidServiceIpc = null");
                        unbindService(appidServiceWrap);

                        appidServiceWrap = null;

                        return appidServiceWrap;
                    }

                    //poll the appidServiceClazz
                    serviceClasses.poll();

                    // Caching only after the poll keeps the class out of the free queue for as
                    // long as this appid holds it.
                    wrapCache.put(appid, appidServiceWrap);
                }
            }
        }

        return appidServiceWrap;
    }

    /**
     * Unbinds the wrap and binds it again with its same class and connection, 100 ms apart. It
     * returns whether the new bind was accepted, or false once the client is destroyed. It does
     * not wait for the binder, so wrap.ipc keeps its previous proxy until onServiceConnected
     * replaces it.
     */
    public final boolean rebindService(ServiceWrap wrap) {
        if (destroyed) {
            Logger2.warn(TAG, "rebindService | destroyed");

            return false;
        } else {
            boolean result;

            synchronized (this) {
                unbindService(wrap);
                SystemClock.sleep(100);
                result = bindService(wrap);
            }

            return result;
        }
    }

    /**
     * Exceptions from Context.unbindService are logged and dropped. One example is the
     * IllegalArgumentException Android throws for a connection that is not bound. This lets
     * eviction, timeout and rebind paths unbind without checking state first.
     */
    public final void unbindService(ServiceWrap wrap) {
        synchronized (this) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "unbindService");
            }

            try {
                context.unbindService(wrap.connection);
            } catch (Throwable e) {
                Logger2.warn(TAG, e);
            }
        }
    }

    /**
     * Marks the client destroyed first, then evicts every cached wrap. entryRemoved unbinds each
     * one and, seeing destroyed, skips the listener. Nothing in this class sets destroyed back to
     * false.
     */
    @Override
    public void reset() {
        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug(TAG, "destroy");
        }

        destroyed = true;
        wrapCache.evictAll();
    }

    /**
     * Forwards to initSession on the service of the current TTS session. It needs qttsSessionBegin
     * to have set ttsWrap; otherwise it returns 21004. The failure pattern here is shared by every
     * call below: a Throwable returns 21003, reports the appid and rebinds that wrap.
     */
    @Override
    public int qttsTextPut(char[] paramString, byte[] paramArrayOfByte) {
        if (destroyed) {
            Logger2.warn(TAG, "ttsTextPut | destroyed");
            return 21003;
        }

        int ret;

        // Reading the field once into a local means a session end or eviction that nulls ttsWrap
        // during the call cannot cause a null dereference here.
        ServiceWrap serviceWrap = ttsWrap;

        if (serviceWrap == null) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "ttsTextPut | appidServiceWrap = null");
            }

            ret = 21004;
        } else {
            try {
                ret = serviceWrap.ipc.initSession(paramString, paramArrayOfByte);
            } catch (Throwable e) {
                Logger2.error(TAG, "", e);
                ret = 21003;

                listener.onServiceError(serviceWrap.appid);
                rebindService(serviceWrap);
            }
        }

        return ret;
    }


    /**
     * Forwards to appendData on the active ISR service. The target is chosen by isrWrap, not by an
     * appid.
     */
    @Override
    public int qisrSetParam(char[] sessionId, byte[] keys, byte[] values) {
        if (destroyed) {
            Logger2.warn(TAG, "isrSetParam | destroyed");
            return 21003;
        }

        int ret;

        ServiceWrap serviceWrap = isrWrap;

        if (serviceWrap == null) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "isrSetParam | appidServiceWrap = null");
            }

            ret = 21004;
        } else {
            try {
                ret = serviceWrap.ipc.appendData(sessionId, keys, values);
            } catch (Throwable e) {
                Logger2.error(TAG, "", e);
                ret = 21003;

                listener.onServiceError(serviceWrap.appid);
                rebindService(serviceWrap);
            }
        }

        return ret;
    }


    /**
     * Looks up or binds the appid's service and returns its isAuthorized answer. Any failure,
     * including a missing wrap or an exception, yields false rather than an error code.
     */
    @Override
    public boolean isJniLoaded(String appId) {
        if (destroyed) {
            Logger2.warn(TAG, "isJniLoaded | destroyed");

            return false;
        }

        boolean ret;

        ServiceWrap serviceWrap = getOrCreateWrap(appId);

        if (serviceWrap == null) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "isJniLoaded | appidServiceWrap = null");
            }

            ret = false;
        } else {
            try {
                ret = serviceWrap.ipc.isAuthorized(appId);
            } catch (Throwable e) {
                Logger2.error(TAG, "", e);
                ret = false;

                listener.onServiceError(serviceWrap.appid);
                rebindService(serviceWrap);
            }
        }

        return ret;
    }

    /**
     * Passes keys to getOrCreateWrap as the cache key, then forwards to saveLicense. Calls routed
     * by appid report a missing wrap as 21003, unlike the 21004 of calls routed by session.
     */
    @Override
    public int qmspSetParam(String keys, byte[] values,
                            byte[] lengths) {
        if (destroyed) {
            Logger2.warn(TAG, "mspSetParam | destroyed");
            return 21003;
        }

        int ret;

        ServiceWrap serviceWrap = getOrCreateWrap(keys);

        if (serviceWrap == null) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "mspSetParam | appidServiceWrap = null");
            }

            ret = 21003;
        } else {
            try {
                ret = serviceWrap.ipc.saveLicense(keys, values, lengths);
            } catch (Throwable e) {
                Logger2.error(TAG, "", e);
                ret = 21003;

                listener.onServiceError(serviceWrap.appid);
                rebindService(serviceWrap);
            }
        }

        return ret;
    }

    /**
     * Selects the service by values and returns getStatus. The wrap stays cached and bound
     * afterwards.
     */
    @Override
    public int qmspLogout(String values) {
        if (destroyed) {
            Logger2.warn(TAG, "mspLogOut | destroyed");
            return 21003;
        }

        int ret;

        ServiceWrap serviceWrap = getOrCreateWrap(values);

        if (serviceWrap == null) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "mspLogOut | appidServiceWrap = null");
            }

            ret = 21003;
        } else {
            try {
                ret = serviceWrap.ipc.getStatus(values);
            } catch (Throwable e) {
                Logger2.error(TAG, "", e);
                ret = 21003;

                listener.onServiceError(serviceWrap.appid);
                rebindService(serviceWrap);
            }
        }

        return ret;
    }

    /**
     * logRootPath is the string passed to getOrCreateWrap. So it selects, or binds, a cache entry
     * of its own unless it equals an appid already cached.
     */
    @Override
    public int setDebugLog(String logRootPath, boolean isDebugMode) {
        if (destroyed) {
            Logger2.warn(TAG, "debugLog | destroyed");
            return 21003;
        }

        int ret;

        ServiceWrap serviceWrap = getOrCreateWrap(logRootPath);

        if (serviceWrap == null) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "debugLog | appidServiceWrap = null");
            }

            ret = 21003;
        } else {
            try {
                ret = serviceWrap.ipc.setDebugMode(logRootPath, isDebugMode);
            } catch (Throwable e) {
                Logger2.error(TAG, "", e);
                ret = 21003;

                listener.onServiceError(serviceWrap.appid);
                rebindService(serviceWrap);
            }
        }

        return ret;
    }


    /**
     * Forwards to queryResult, then clears isrWrap whatever the outcome, including an exception.
     * Later ISR calls then return 21004 until the next successful qisrSessionBegin.
     */
    @Override
    public int qisrSessionEnd(char[] paramString, byte[] paramArrayOfByte) {
        if (destroyed) {
            Logger2.warn(TAG, "isrSessionEnd | destroyed");
            return 21003;
        }

        int ret;

        ServiceWrap serviceWrap = isrWrap;

        if (serviceWrap == null) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "isrSessionEnd | appidServiceWrap = null");
            }

            ret = 21004;
        } else {
            try {
                ret = serviceWrap.ipc.queryResult(paramString, paramArrayOfByte);
            } catch (Throwable e) {
                Logger2.error(TAG, "", e);
                ret = 21003;

                listener.onServiceError(serviceWrap.appid);
                rebindService(serviceWrap);
            }
        }

        isrWrap = null;

        return ret;
    }

    /**
     * Forwards to stopSession, then clears ttsWrap on every path. Later TTS calls return 21004
     * until qttsSessionBegin succeeds again.
     */
    @Override
    public int qttsSessionEnd(char[] paramString, byte[] paramArrayOfByte) {
        if (destroyed) {
            Logger2.warn(TAG, "ttsSessionEnd | destroyed");
            return 21003;
        }

        int ret;

        ServiceWrap serviceWrap = ttsWrap;

        if (serviceWrap == null) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "ttsSessionEnd | appidServiceWrap = null");
            }

            ret = 21004;
        } else {
            try {
                ret = serviceWrap.ipc.stopSession(paramString, paramArrayOfByte);
            } catch (Throwable e) {
                Logger2.error(TAG, "", e);
                ret = 21003;

                listener.onServiceError(serviceWrap.appid);
                rebindService(serviceWrap);
            }
        }

        ttsWrap = null;

        return ret;
    }

    /**
     * Binds the service for paramString if needed and returns verifySignature, with the three byte
     * arrays passed unchanged.
     */
    @Override
    public int qmspLogin(String paramString, byte[] paramArrayOfByte1,
                         byte[] paramArrayOfByte2, byte[] paramArrayOfByte3) {
        if (destroyed) {
            Logger2.warn(TAG, "mspLogin | destroyed");
            return 21003;
        }

        int ret;

        ServiceWrap serviceWrap = getOrCreateWrap(paramString);

        if (serviceWrap == null) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "mspLogin | appidServiceWrap = null");
            }

            ret = 21003;
        } else {
            try {
                ret = serviceWrap.ipc.verifySignature(paramString, paramArrayOfByte1,
                        paramArrayOfByte2, paramArrayOfByte3);
            } catch (Throwable e) {
                Logger2.error(TAG, "", e);
                ret = 21003;

                listener.onServiceError(serviceWrap.appid);
                rebindService(serviceWrap);
            }
        }

        return ret;
    }


    /**
     * Reports errors through paramMSCSessionInfo.errorcode together with a null return.
     * paramMSCSessionInfo must be non-null, because even the destroyed path writes to it. The info
     * is wrapped in MSCSessionInfoIpc for encodeText on the ISR service.
     */
    @Override
    public byte[] qisrGetResult(char[] paramArrayOfChar,
                                MSCSessionInfo paramMSCSessionInfo) {
        if (destroyed) {
            Logger2.warn(TAG, "isrGetResult | destroyed");
            paramMSCSessionInfo.errorcode = 21003;
            return null;
        }

        byte[] ret;

        ServiceWrap serviceWrap = isrWrap;

        if (serviceWrap == null) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "isrGetResult | appidServiceWrap = null");
            }

            ret = null;
            paramMSCSessionInfo.errorcode = 21004;
        } else {
            try {
                MSCSessionInfoIpc sessionInfoIpc = new MSCSessionInfoIpc(
                        paramMSCSessionInfo);

                ret = serviceWrap.ipc.encodeText(paramArrayOfChar, sessionInfoIpc);
            } catch (Throwable e) {
                Logger2.error(TAG, "", e);

                ret = null;
                paramMSCSessionInfo.errorcode = 21003;

                listener.onServiceError(serviceWrap.appid);
                rebindService(serviceWrap);
            }
        }

        return ret;
    }

    /**
     * Opens an agent channel on the appid's service and wraps it as an AiuiAgentHandle. It returns
     * null when destroyed, when listener is null, when the lookup fails, when the channel is null,
     * or on an exception. The parameter listener shadows the field, which is why the failure path
     * calls this.listener.
     */
    @Override
    public AiuiAgentHandle createAiuiAgent(String appid, String paramString1,
                                           String paramString2, AiuiListener listener) {
        if (destroyed) {
            Logger2.warn(TAG, "aiuiCreateAgent | destroyed");
            return null;
        }

        if (listener == null) {
            Logger2.error(TAG, "aiuiCreateAgent | listener = null");

            return null;
        }

        AiuiAgentWrap aiuiAgentWrap;

        ServiceWrap serviceWrap = getOrCreateWrap(appid);

        if (serviceWrap == null) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "aiuiCreateAgent | appidServiceWrap = null");
            }

            aiuiAgentWrap = null;
        } else {
            // The adapter is a binder stub, so the service can call back into this process; it
            // tags each event with this appid.
            AiuiCallbackAdapter aiuiListenerWrap = new AiuiCallbackAdapter(appid,
                    listener);

            try {
                AiuiAgentIpc aiuiAgentIpc = serviceWrap.ipc.openChannel(appid,
                        paramString1, paramString2, aiuiListenerWrap);

                if (aiuiAgentIpc == null) {
                    Logger2.error(TAG, "aiuiCreateAgent | aiuiAgentIpc = null");

                    aiuiAgentWrap = null;
                } else {
                    aiuiAgentWrap = new AiuiAgentWrap(aiuiAgentIpc, aiuiListenerWrap);
                }
            } catch (Throwable e) {
                Logger2.error(TAG, "", e);
                aiuiAgentWrap = null;

                this.listener.onServiceError(serviceWrap.appid);
                rebindService(serviceWrap);
            }
        }

        return aiuiAgentWrap;
    }


    /**
     * Routes by fid through getOrCreateWrap and returns getToken's bytes. The failure paths set
     * errorcode to 21003.
     */
    @Override
    public byte[] qmspDownloadData(String fid, byte[] paramArrayOfByte,
                                   MSCSessionInfo paramMSCSessionInfo) {
        if (destroyed) {
            Logger2.warn(TAG, "mspDownloadData | destroyed");
            paramMSCSessionInfo.errorcode = 21003;
            return null;
        }

        byte[] ret;

        ServiceWrap serviceWrap = getOrCreateWrap(fid);

        if (serviceWrap == null) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "mspDownloadData | appidServiceWrap = null");
            }

            ret = null;
            paramMSCSessionInfo.errorcode = 21003;
        } else {
            try {
                MSCSessionInfoIpc sessionInfoIpc = new MSCSessionInfoIpc(
                        paramMSCSessionInfo);

                ret = serviceWrap.ipc.getToken(fid, paramArrayOfByte, sessionInfoIpc);
            } catch (Throwable e) {
                Logger2.error(TAG, "", e);

                ret = null;
                paramMSCSessionInfo.errorcode = 21003;

                listener.onServiceError(serviceWrap.appid);
                rebindService(serviceWrap);
            }
        }

        return ret;
    }

    /**
     * Uses the current TTS session's service for finishAudio. On its own failures it sets both the
     * return value and errorcode: 21004 without a session, 21003 when destroyed or on an
     * exception.
     */
    @Override
    public int qttsGetParam(char[] paramArrayOfChar, byte[] paramArrayOfByte,
                            MSCSessionInfo paramMSCSessionInfo) {
        if (destroyed) {
            Logger2.warn(TAG, "ttsGetParam | destroyed");
            paramMSCSessionInfo.errorcode = 21003;
            return 21003;
        }

        int ret;

        ServiceWrap serviceWrap = ttsWrap;

        if (serviceWrap == null) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "ttsGetParam | appidServiceWrap = null");
            }

            ret = 21004;
            paramMSCSessionInfo.errorcode = 21004;
        } else {
            try {
                MSCSessionInfoIpc sessionInfoIpc = new MSCSessionInfoIpc(
                        paramMSCSessionInfo);

                ret = serviceWrap.ipc.finishAudio(paramArrayOfChar, paramArrayOfByte,
                        sessionInfoIpc);
            } catch (Throwable e) {
                Logger2.error(TAG, "", e);

                ret = 21003;
                paramMSCSessionInfo.errorcode = 21003;

                listener.onServiceError(serviceWrap.appid);
                rebindService(serviceWrap);
            }
        }

        return ret;
    }


    /**
     * Forwards to writeAudio on the current ISR session's service, with the same two-channel error
     * reporting as qttsGetParam.
     */
    @Override
    public int qisrGetParam(char[] paramArrayOfChar, byte[] paramArrayOfByte,
                            MSCSessionInfo paramMSCSessionInfo) {
        if (destroyed) {
            Logger2.warn(TAG, "isrGetParam | destroyed");
            paramMSCSessionInfo.errorcode = 21003;
            return 21003;
        }

        int ret;

        ServiceWrap serviceWrap = isrWrap;

        if (serviceWrap == null) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "isrGetParam | appidServiceWrap = null");
            }

            ret = 21004;
            paramMSCSessionInfo.errorcode = 21004;
        } else {
            try {
                MSCSessionInfoIpc sessionInfoIpc = new MSCSessionInfoIpc(
                        paramMSCSessionInfo);

                ret = serviceWrap.ipc.writeAudio(paramArrayOfChar, paramArrayOfByte,
                        sessionInfoIpc);
            } catch (Throwable e) {
                Logger2.error(TAG, "", e);

                ret = 21003;
                paramMSCSessionInfo.errorcode = 21003;

                listener.onServiceError(serviceWrap.appid);
                rebindService(serviceWrap);
            }
        }

        return ret;
    }


    /**
     * Starts a TTS session on fid's service through readText. Only a non-null handle makes that
     * service the target of later TTS calls; a null result leaves ttsWrap as it was. A later
     * successful begin simply replaces ttsWrap.
     */
    @Override
    public char[] qttsSessionBegin(String fid, byte[] bytes,
                                   MSCSessionInfo mscSessionInfo) {
        if (destroyed) {
            Logger2.warn(TAG, "ttsSessionBegin | destroyed");
            mscSessionInfo.errorcode = 21003;
            return null;
        }

        char[] ret;

        ServiceWrap serviceWrap = getOrCreateWrap(fid);

        if (serviceWrap == null) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "ttsSessionBegin | appidServiceWrap = null");
            }

            ret = null;
            mscSessionInfo.errorcode = 21003;
        } else {
            try {
                MSCSessionInfoIpc sessionInfoIpc = new MSCSessionInfoIpc(
                        mscSessionInfo);

                ret = serviceWrap.ipc.readText(fid, bytes, sessionInfoIpc);

                if (ret != null) {
                    ttsWrap = serviceWrap;
                }
            } catch (Throwable e) {
                Logger2.error(TAG, "", e);

                ret = null;
                mscSessionInfo.errorcode = 21003;

                listener.onServiceError(serviceWrap.appid);
                rebindService(serviceWrap);
            }
        }

        return ret;
    }



    /**
     * Pulls synthesized audio through synthesize on the current TTS session's service. A null
     * return with errorcode 21004 means no session is active.
     */
    @Override
    public byte[] qttsAudioGet(char[] paramArrayOfChar,
                               MSCSessionInfo paramMSCSessionInfo) {
        if (destroyed) {
            Logger2.warn(TAG, "ttsAudioGet | destroyed");
            paramMSCSessionInfo.errorcode = 21003;
            return null;
        }

        byte[] ret;

        ServiceWrap serviceWrap = ttsWrap;

        if (serviceWrap == null) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "ttsAudioGet | appidServiceWrap = null");
            }

            ret = null;
            paramMSCSessionInfo.errorcode = 21004;
        } else {
            try {
                MSCSessionInfoIpc sessionInfoIpc = new MSCSessionInfoIpc(
                        paramMSCSessionInfo);

                ret = serviceWrap.ipc.synthesize(paramArrayOfChar, sessionInfoIpc);
            } catch (Throwable e) {
                Logger2.error(TAG, "", e);

                ret = null;
                paramMSCSessionInfo.errorcode = 21003;

                listener.onServiceError(serviceWrap.appid);
                rebindService(serviceWrap);
            }
        }

        return ret;
    }


    /**
     * Routes by appid and returns getResult's bytes, with a null return and errorcode 21003 on
     * every failure.
     */
    @Override
    public byte[] qmspGetVersion(String appid, byte[] paramArrayOfByte,
                                 MSCSessionInfo paramMSCSessionInfo) {
        if (destroyed) {
            Logger2.warn(TAG, "mspGetVersion | destroyed");
            paramMSCSessionInfo.errorcode = 21003;
            return null;
        }

        byte[] ret;

        ServiceWrap serviceWrap = getOrCreateWrap(appid);

        if (serviceWrap == null) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "mspGetVersion | appidServiceWrap = null");
            }

            ret = null;
            paramMSCSessionInfo.errorcode = 21003;
        } else {
            try {
                MSCSessionInfoIpc sessionInfoIpc = new MSCSessionInfoIpc(
                        paramMSCSessionInfo);

                ret = serviceWrap.ipc.getResult(appid, paramArrayOfByte, sessionInfoIpc);
            } catch (Throwable e) {
                Logger2.error(TAG, "", e);

                ret = null;
                paramMSCSessionInfo.errorcode = 21003;

                listener.onServiceError(serviceWrap.appid);
                rebindService(serviceWrap);
            }
        }

        return ret;
    }


    /**
     * Routes by appid and returns submitTask's code. Failures set the same value in both the
     * return and errorcode.
     */
    @Override
    public int qmspGetParam(String appid, byte[] paramArrayOfByte,
                            MSCSessionInfo paramMSCSessionInfo) {
        if (destroyed) {
            Logger2.warn(TAG, "mspGetParam | destroyed");
            paramMSCSessionInfo.errorcode = 21003;
            return 21003;
        }

        int ret;

        ServiceWrap serviceWrap = getOrCreateWrap(appid);

        if (serviceWrap == null) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "mspGetParam | appidServiceWrap = null");
            }

            ret = 21003;
            paramMSCSessionInfo.errorcode = 21003;
        } else {
            try {
                MSCSessionInfoIpc sessionInfoIpc = new MSCSessionInfoIpc(
                        paramMSCSessionInfo);

                ret = serviceWrap.ipc.submitTask(appid, paramArrayOfByte, sessionInfoIpc);
            } catch (Throwable e) {
                Logger2.error(TAG, "", e);

                ret = 21003;
                paramMSCSessionInfo.errorcode = 21003;

                listener.onServiceError(serviceWrap.appid);
                rebindService(serviceWrap);
            }
        }

        return ret;
    }


    /**
     * Starts an ISR session through recognize on the appId's service. A non-null handle stores the
     * wrap in isrWrap, which routes qisrAudioWrite, qisrGetParam, qisrSetParam, qisrGetResult and
     * qisrSessionEnd.
     */
    @Override
    public char[] qisrSessionBegin(String appId, byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, MSCSessionInfo paramMSCSessionInfo) {
        if (destroyed) {
            Logger2.warn(TAG, "isrSessionBegin | destroyed");
            paramMSCSessionInfo.errorcode = 21003;
            return null;
        }

        char[] ret;

        ServiceWrap serviceWrap = getOrCreateWrap(appId);

        if (serviceWrap == null) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "isrSessionBegin | appidServiceWrap = null");
            }

            ret = null;
            paramMSCSessionInfo.errorcode = 21003;
        } else {
            try {
                MSCSessionInfoIpc sessionInfoIpc = new MSCSessionInfoIpc(
                        paramMSCSessionInfo);

                ret = serviceWrap.ipc.recognize(appId, paramArrayOfByte1, paramArrayOfByte2,
                        sessionInfoIpc);

                if (ret != null) {
                    isrWrap = serviceWrap;
                }
            } catch (Throwable e) {
                Logger2.error(TAG, "", e);

                ret = null;
                paramMSCSessionInfo.errorcode = 21003;

                listener.onServiceError(serviceWrap.appid);
                rebindService(serviceWrap);
            }
        }

        return ret;
    }


    /**
     * Passes the chunk and both ints unchanged to processChunk on the current ISR session's
     * service.
     */
    @Override
    public int qisrAudioWrite(char[] paramString, byte[] paramArrayOfByte,
                              int paramInt1, int paramInt2, MSCSessionInfo paramMSCSessionInfo) {
        if (destroyed) {
            Logger2.warn(TAG, "isrAudioWrite | destroyed");
            paramMSCSessionInfo.errorcode = 21003;
            return 21003;
        }

        int ret;

        ServiceWrap serviceWrap = isrWrap;

        if (serviceWrap == null) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "isrAudioWrite | appidServiceWrap = null");
            }

            ret = 21004;
            paramMSCSessionInfo.errorcode = 21004;
        } else {
            try {
                MSCSessionInfoIpc sessionInfoIpc = new MSCSessionInfoIpc(
                        paramMSCSessionInfo);

                ret = serviceWrap.ipc.processChunk(paramString, paramArrayOfByte,
                        paramInt1, paramInt2, sessionInfoIpc);
            } catch (Throwable e) {
                Logger2.error(TAG, "", e);

                ret = 21003;
                paramMSCSessionInfo.errorcode = 21003;

                listener.onServiceError(serviceWrap.appid);
                rebindService(serviceWrap);
            }
        }

        return ret;
    }


    /**
     * Routes by appid and returns fetchConfig's bytes, passing keys and values through unchanged.
     */
    @Override
    public byte[] qmspSearch(String appid, byte[] keys,
                             byte[] values, MSCSessionInfo paramMSCSessionInfo) {
        if (destroyed) {
            Logger2.warn(TAG, "mspSearch | destroyed");
            paramMSCSessionInfo.errorcode = 21003;
            return null;
        }

        byte[] ret;

        ServiceWrap serviceWrap = getOrCreateWrap(appid);

        if (serviceWrap == null) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "mspSearch | appidServiceWrap = null");
            }

            ret = null;
            paramMSCSessionInfo.errorcode = 21003;
        } else {
            try {
                MSCSessionInfoIpc sessionInfoIpc = new MSCSessionInfoIpc(
                        paramMSCSessionInfo);

                ret = serviceWrap.ipc.fetchConfig(appid, keys, values, sessionInfoIpc);
            } catch (Throwable e) {
                Logger2.error(TAG, "", e);

                ret = null;
                paramMSCSessionInfo.errorcode = 21003;

                listener.onServiceError(serviceWrap.appid);
                rebindService(serviceWrap);
            }
        }

        return ret;
    }

    /**
     * Routes by keys through getOrCreateWrap and forwards all arguments, including bestStrategy,
     * to sendRequest.
     */
    @Override
    public byte[] qmspUploadData(String keys, byte[] mediators,
                                 byte[] params, int bestStrategy, byte[] clientIds,
                                 MSCSessionInfo paramMSCSessionInfo) {
        if (destroyed) {
            Logger2.warn(TAG, "mspUploadData | destroyed");
            paramMSCSessionInfo.errorcode = 21003;
            return null;
        }

        byte[] ret;

        ServiceWrap serviceWrap = getOrCreateWrap(keys);

        if (serviceWrap == null) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "mspUploadData | appidServiceWrap = null");
            }

            ret = null;
            paramMSCSessionInfo.errorcode = 21003;
        } else {
            try {
                MSCSessionInfoIpc sessionInfoIpc = new MSCSessionInfoIpc(
                        paramMSCSessionInfo);

                ret = serviceWrap.ipc.sendRequest(keys, mediators, params,
                        bestStrategy, clientIds, sessionInfoIpc);
            } catch (Throwable e) {
                Logger2.error(TAG, "", e);

                ret = null;
                paramMSCSessionInfo.errorcode = 21003;

                listener.onServiceError(serviceWrap.appid);
                rebindService(serviceWrap);
            }
        }

        return ret;
    }

    /**
     * Binding state for one appid: the service class it occupies, the binder proxy once connected,
     * and one connection object. It is an inner class so the callbacks can lock and notify the
     * owning client and call rebindService.
     */
    public class ServiceWrap {
        public Class serviceClass;
        public AppidServiceIpc ipc;
        public String appid;

        /**
         * Final, so every bind, unbind and rebind of this wrap uses the same object; Android
         * matches an unbind to its bind by this connection.
         */
        public final ServiceConnection connection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                Logger2.info(TAG, "onServiceConnected | name = " + name
                        + ", service = " + service);

                synchronized (AppidClient.this) {
                    // Setting ipc and notifying under the monitor that getOrCreateWrap waits on
                    // means the waiter sees ipc once it wakes. notify wakes one thread, and the
                    // outer lock in getOrCreateWrap lets only one lookup wait at a time.
                    ipc = AppidServiceIpc.Stub.asInterface(service);

                    AppidClient.this.notify();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Logger2.info(TAG, "onServiceDisconnected | name = " + name);

                // Reports the failure and wakes any waiting lookup, which then finds ipc still
                // null if it was a fresh bind. It then rebinds right away; rebindService does
                // nothing after reset.
                listener.onServiceError(appid);

                synchronized (AppidClient.this) {
                    AppidClient.this.notify();
                    rebindService(ServiceWrap.this);
                }
            }
        };
    }

    /**
     * Binder stub handed to the service with openChannel. Each remote event is passed to the app's
     * listener together with the appid the agent was created for.
     */
    public class AiuiCallbackAdapter extends AiuiListenerIpc.Stub {
        public String appid;
        public AiuiListener listener;

        public AiuiCallbackAdapter(String appid, AiuiListener listener) {
            this.appid = appid;
            this.listener = listener;
        }

        @Override
        public void onEvent(AiuiEventIpc event) {
            this.listener.onEvent(appid, event);
        }
    }

    /**
     * Handle over one remote agent. Both methods lock the wrapper, so destroy cannot null agentIpc
     * while sendMessage is using it. After destroy, sendMessage only logs.
     */
    public class AiuiAgentWrap implements AiuiAgentHandle {
        /**
         * Log tag derived from the client's TAG, so agent messages can be told apart in the log.
         */
        public final String tag = AppidClient.TAG + ".InAiuiAgent";
        public AiuiAgentIpc agentIpc;
        public AiuiCallbackAdapter listenerWrap;

        public AiuiAgentWrap(AiuiAgentIpc agentIpc, AiuiCallbackAdapter listenerWrap) {
            this.agentIpc = agentIpc;
            this.listenerWrap = listenerWrap;
        }

        /**
         * Calling this again does nothing. agentIpc is set to null even when stop throws, so a
         * failed stop is not retried.
         */
        @Override
        public void destroy() {
            synchronized (this) {
                if (agentIpc == null) {
                    Logger2.warn(tag, "destroy | AiuiAgentIpc = null");
                    return;
                }

                try {
                    agentIpc.stop();
                } catch (Throwable e) {
                    Logger2.error(tag, "", e);
                }

                agentIpc = null;
            }
        }

        @Override
        public void sendMessage(AiuiMessageData message) {
            synchronized (this) {
                if (message == null) {
                    Logger2.error(tag, "sendMessage | msg = null");

                    return;
                }

                if (agentIpc == null) {
                    Logger2.error(tag, "sendMessage | AiuiAgentIpc = null");

                    return;
                }

                // Copies the fields of message into an AiuiMessageIpc so they can be sent over the
                // binder.
                AiuiMessageIpc messageIpc = new AiuiMessageIpc(message.type,
                        message.arg1, message.arg2, message.params, message.data);

                try {
                    agentIpc.deliverMessage(messageIpc);
                } catch (Throwable e) {
                    Logger2.error(tag, "", e);

                    // A failed delivery is reported to the app as an event, through the same
                    // adapter the service uses, carrying 21003 and the exception message. If that
                    // callback throws too, the error is only logged.
                    AiuiEventIpc eventIpc = new AiuiEventIpc(2,
                            21003, 0, e.getMessage(), null);

                    try {
                        listenerWrap.onEvent(eventIpc);
                    } catch (Throwable e1) {
                        Logger2.error(tag, "", e1);
                    }
                }
            }
        }

    }
}
