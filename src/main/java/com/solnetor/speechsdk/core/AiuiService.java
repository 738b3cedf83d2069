/*
 * Exposes a speech engine to other processes as a bound Android service. onCreate builds an
 * MscAccessor as agent, and each binder interface method hands its arguments unchanged to one
 * agent method and returns that result. setDebugMode also sets the global log level. openChannel
 * wraps objects in both directions: the agent gets a ListenerProxy around the remote listener, so
 * events flow back to the client, and the client gets an AgentStub around the new handle, so its
 * messages flow in. onDestroy resets the agent and then ends the whole process.
 */
package com.solnetor.speechsdk.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.solnetor.yd.speech.msc.ipc.AiuiEventIpc;
import com.solnetor.yd.speech.msc.ipc.AiuiMessageIpc;
import com.solnetor.yd.speech.msc.ipc.MSCSessionInfoIpc;

public abstract class AiuiService extends Service {
    /**
     * Filled in by calling createTag() while the base class's field initializers run, before any
     * subclass field initializer or constructor body, so an override must not depend on its own
     * instance fields.
     */
    public final String tag = createTag();

    public abstract String createTag();

    /**
     * Assigned in onCreate; the binder uses it directly, so it relies on Android calling onCreate
     * before onBind hands the binder to a client.
     */
    public MscApi agent;

    public final AppidServiceIpc.Stub binder = new AppidServiceIpc.Stub() {

        @Override
        public int saveLicense(String appId, byte[] appSignature, byte[] licenseData) {
            return agent.qmspSetParam(appId, appSignature, licenseData);
        }

        @Override
        public boolean isAuthorized(String licenseInfo) {
            return agent.isJniLoaded(licenseInfo);
        }

        @Override
        public int setDebugMode(String dir, boolean autoReset) {
            // The flag selects the global log level: 0 when true, 8 otherwise; elsewhere debug
            // output is written only when the level is 3 or lower.
            Logger2.setLogLevel(autoReset ? 0 : 8);
            return agent.setDebugLog(dir, autoReset);
        }

        @Override
        public int getStatus(String licenseInfo) {
            return agent.qmspLogout(licenseInfo);
        }

        @Override
        public int verifySignature(String appId, byte[] appSignature, byte[] deviceInfo, byte[] licenseData) {
            return agent.qmspLogin(appId, appSignature, deviceInfo, licenseData);
        }

        @Override
        public byte[] fetchConfig(String options, byte[] key, byte[] data, MSCSessionInfoIpc userData) {
            return agent.qmspSearch(options, key, data, userData);
        }

        @Override
        public byte[] getToken(String options, byte[] key, MSCSessionInfoIpc userData) {
            return agent.qmspDownloadData(options, key, userData);
        }

        @Override
        public byte[] sendRequest(String keyword, byte[] id, byte[] data, int status, byte[] params, MSCSessionInfoIpc userData) {

            return agent.qmspUploadData(keyword, id, data, status, params, userData);
        }

        @Override
        public byte[] getResult(String id, byte[] data1, MSCSessionInfoIpc userData) {

            return agent.qmspGetVersion(id, data1, userData);
        }

        @Override
        public int submitTask(String appId, byte[] appSignature, MSCSessionInfoIpc userdata) {
            return agent.qmspGetParam(appId, appSignature, userdata);
        }

        @Override
        public AiuiAgentIpc openChannel(String appId, String id, String tag, AiuiListenerIpc listenerIpc) {
            // The remote listener is wrapped so that engine callbacks are turned into AiuiEventIpc
            // objects before they cross the process boundary.
            ListenerProxy listenerProxy = new ListenerProxy(listenerIpc);
            MscApi.AiuiAgentHandle aiuiAgent = agent.createAiuiAgent(appId, id, tag, listenerProxy);
            // A null handle reaches the client as a null binder, not as an exception.
            if (aiuiAgent == null) {
                Logger2.error(AiuiService.this.tag, "aiuiCreateAgent | aiuiAgent = null");
                return null;
            }
            return new AgentStub(aiuiAgent);
        }

        @Override
        public int appendData(char[] text, byte[] audio, byte[] sdata) {
            return agent.qisrSetParam(text, audio, sdata);
        }

        @Override
        public int writeAudio(char[] text, byte[] audio, MSCSessionInfoIpc userData) {
            return agent.qisrGetParam(text, audio, userData);
        }

        @Override
        public int finishAudio(char[] text, byte[] audio, MSCSessionInfoIpc userData) {
            return agent.qttsGetParam(text, audio, userData);
        }

        @Override
        public char[] readText(String text, byte[] audio, MSCSessionInfoIpc userData) {
            return agent.qttsSessionBegin(text, audio, userData);
        }

        @Override
        public char[] recognize(String text, byte[] audio1, byte[] data, MSCSessionInfoIpc userData) {
            return agent.qisrSessionBegin(text, audio1, data, userData);
        }

        @Override
        public int processChunk(char[] text, byte[] audio, int param1, int param2, MSCSessionInfoIpc userData) {
            return agent.qisrAudioWrite(text, audio, param1, param2, userData);
        }

        @Override
        public byte[] encodeText(char[] text, MSCSessionInfoIpc userData) {
            return agent.qisrGetResult(text, userData);
        }

        @Override
        public byte[] synthesize(char[] text, MSCSessionInfoIpc userData) {
            return agent.qttsAudioGet(text, userData);
        }

        @Override
        public int initSession(char[] text, byte[] audio) {
            return agent.qttsTextPut(text, audio);
        }

        @Override
        public int queryResult(char[] text, byte[] audio) {
            return agent.qisrSessionEnd(text, audio);
        }

        @Override
        public int stopSession(char[] text, byte[] audio) {
            return agent.qttsSessionEnd(text, audio);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)  {
            try {
                return super.onTransact(code, data, reply, flags);
            } catch (Throwable e) {
                Logger2.error(tag, "", e);
                throw new IllegalStateException("rethrow", e);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Logger2.info(tag, "onBind");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Resets logging to level 0 on each service creation, before anything else logs.
        Logger2.setLogLevel(0);
        Logger2.info(tag, "onCreate");

        // 获取上下文
        Context context = this.getApplicationContext();
        // UploadData gets the application context and device info before MscAccessor is
        // constructed.
        UploadData.setContext(context);

        DeviceInfo baseVersion = EnvironmentInfo.getInstance(context).getSystemInfo();
        UploadData.setDeviceInfo(baseVersion);
        agent = new MscAccessor(context);
    }

    @Override
    public void onDestroy() {
        Logger2.info(tag, "onDestroy");
        // The agent is reset before super.onDestroy and the process kill, because killProcess on
        // its own pid ends the process and nothing after it runs.
        agent.reset();

        super.onDestroy();
        Logger2.info(tag, "kill");
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Binder handed to a client by openChannel; it relays the client's stop and deliverMessage
     * calls to one agent handle.
     */
    public class AgentStub extends AiuiAgentIpc.AiuiAgentIpcStub {

        public MscApi.AiuiAgentHandle agent;

        public AgentStub(MscApi.AiuiAgentHandle agent) {
            this.agent = agent;
        }

        @Override
        public void stop() {
            agent.destroy();
        }

        @Override
        public void deliverMessage(AiuiMessageIpc msg) {
            agent.sendMessage(msg);
        }
    }

    public class ListenerProxy implements MscApi.AiuiListener {

        public AiuiListenerIpc listener;

        public ListenerProxy(AiuiListenerIpc listenerIpc) {
            listener = listenerIpc;
        }

        @Override
        public void onEvent(String uid, MscApi.AiuiEventData event) {
            // Copies the five event fields into a parcelable AiuiEventIpc. A RemoteException, for
            // example from a client process that has died, is logged and swallowed, so it does not
            // propagate back into the engine's callback.
            AiuiEventIpc eventIpc = new AiuiEventIpc(event.eventType, event.arg1, event.arg2, event.info, event.data);
            try {
                listener.onEvent(eventIpc);
            } catch (RemoteException e) {
                Logger2.error(tag, "", e);
            }
        }
    }
}
