/*
 * Android Service that holds one MscApi agent for its process and exposes it to clients through a
 * single IAppidService binder. onCreate gives MscConfig the context and device settings, then
 * builds AgentImpl. Every client that binds gets the same binder, and each of its methods passes
 * its arguments straight to one agent method and returns the result. createSession opens an agent
 * session and returns it as a SessionBinder, and agent events flow back through an EventForwarder
 * to the client's AiuiListenerIpc. onDestroy releases the agent and then kills the process.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.solnetor.hpr.yd.speech.msc.ipc.AiuiEventIpc;
import com.solnetor.hpr.yd.speech.msc.ipc.AiuiMessageIpc;
import com.solnetor.hpr.yd.speech.msc.ipc.MSCSessionInfoIpc;

public abstract class BaseAgentService extends Service {
    /**
     * Assigned while this base class is still being constructed, before any subclass field
     * initialiser or constructor body runs, so createLogTag must return its tag without relying on
     * subclass instance state.
     */
    public final String logTag = createLogTag();
    public abstract String createLogTag();
    /**
     * Null until onCreate; every binder method dereferences it, relying on the service lifecycle
     * running onCreate before onBind hands out the binder.
     */
    public MscApi agent = null;

    public final IAppidService.Stub binder = new IAppidService.Stub() {
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Any Throwable from stub dispatch, Errors included, is logged under logTag and
            // rethrown as an IllegalStateException that keeps the original as its cause.
            try {
                return super.onTransact(code, data, reply, flags);
            } catch (Throwable ex) {
                SpeechLog.errorThrowable(logTag, "", ex);
                throw new IllegalStateException("rethrow", ex);
            }
        }

        @Override
        public IAiuiAgentIpc createSession(String appid, String scene, String user, AiuiListenerIpc callback) {
            // A new forwarder is made on each call, bound to this caller's callback, so each
            // session's events go to the client that opened it.
            EventForwarder listener = new EventForwarder(callback);
            MscApi.ResultListener aiuiAgent = agent.openSession(appid, scene, user, listener);
            // When the agent cannot open a session, the client receives a null interface rather
            // than an exception, so callers must check for null.
            if (null == aiuiAgent) {
                SpeechLog.error(logTag, "aiuiCreateAgent | aiuiAgent = null");
                return null;
            }
            return new SessionBinder(aiuiAgent);
        }

        @Override
        public int setEnabled(String appid, boolean enabled) {
            // The log level is process-wide: enabling any appid sets it to 0, so `3 >= level`
            // debug checks pass, and disabling any appid sets it to 8, so they fail for every
            // session.
            SpeechLog.setLogLevel(enabled ? 0 : 8);
            int ret = agent.setSessionFlag(appid, enabled);
            return ret;
        }

        @Override
        public int getStatus(String user) {
            // Delegates to endSession for the given user and returns the agent's code unchanged.
            int ret= agent.endSession(user);
            return ret;

        }

        // From here on, IPC method names do not match the agent methods they call (uploadData goes
        // to writeBatch, writeAudio to decodeText, and so on); go by this pairing, not the names,
        // when changing either interface.
        @Override
        public int uploadData(
                String text,
                byte[] contacts,
                byte[] extra,
                byte[] buffer) {
            int ret = agent.writeBatch(text, contacts, extra, buffer);
            return ret;
        }

        @Override
        public byte[] sendRequest(String text,
                                  byte[] contacts,
                                  byte[] extra,
                                  int timeout,
                                  byte[] error,
                                  MSCSessionInfoIpc session) {
            byte[] results = agent.getBatchData(text, contacts, extra, timeout, error, session);
            return results;
        }

        @Override
        public int writeAudio(char[] buffer, byte[] st) {
            int ret = agent.decodeText(buffer, st);
            return ret;
        }

        @Override
        public int stopSession(char[] params, byte[] result) {
            int ret = agent.decodeTextWithParams(params, result);
            return ret;
        }

        @Override
        public int appendAudio(char[] text, byte[] sql, MSCSessionInfoIpc session) {
            int ret = agent.getTextStatus(text, sql, session);
            return ret;
        }

        @Override
        public byte[] fetchResult(String cn, byte[] vgrammar, byte[] result,
                                  MSCSessionInfoIpc session) {
            byte[] data = agent.getSessionData(cn, vgrammar, result, session);
            return data;
        }

        @Override
        public int updateConfig(String cn, byte[] vgrammar, byte[] result) {
            int ret= agent.writeAudioData(cn, vgrammar, result);
            return ret;

        }

        @Override
        public int finishAudio(char[] text, byte[] sql, MSCSessionInfoIpc session) {
            int ret = agent.getTextResult(text, sql, session);
            return ret;
        }


        // initEngine and startSession go to the agent's plain and with-params encode methods;
        // writeAudio and stopSession go to the matching decode methods.
        @Override
        public int initEngine(char[] buffer, byte[] st) {
            int ret= agent.encodeText(buffer, st);
            return ret;
        }

        @Override
        public byte[] getBuffer(char[] Text, MSCSessionInfoIpc session) {
            byte[] sql = agent.getByteResult(Text, session);
            return sql;
        }

        @Override
        public int startSession(char[] params, byte[] result, byte[] text) {
            int ret = agent.encodeTextWithParams(params, result, text);
            return ret;
        }

        @Override
        public byte[] getKeyData(char[] text, MSCSessionInfoIpc session) {
            byte[] content = agent.getResultBytes(text, session);
            return content;
        }

        @Override
        public boolean isAuthorized(String cn) {
            boolean ret = agent.hasSession(cn);
            return ret;

        }

        @Override
        public int submitData(String cn, byte[] vgrammar, MSCSessionInfoIpc session) {
            int ret = agent.getSessionStatus(cn, vgrammar, session);
            return ret;
        }

        @Override
        public byte[] getResultData(String cn,
                                    byte[] vgrammar,
                                    MSCSessionInfoIpc session) {
            byte[] content = agent.getSessionBytes(cn, vgrammar, session);
            return content;
        }

        @Override
        public char[] readResult(String cn,
                                 byte[] vgrammar,
                                 byte[] grm,
                                 MSCSessionInfoIpc session) {
            char[] content = agent.getCharSession(cn, vgrammar, grm, session);
            return content;
        }

        @Override
        public int writeRange(char[] content,
                              byte[] encoding,
                              int offset,
                              int length,
                              MSCSessionInfoIpc session) {
            int ret = agent.getRangeResult(content, encoding, offset, length, session);
            return ret;
        }

        @Override
        public byte[] getSessionData(String Text, byte[] contacts, MSCSessionInfoIpc session) {
            byte[] content = agent.getParamBytes(Text, contacts, session);
            return content;
        }

        @Override
        public char[] readText(String cn, byte[] vgrammar, MSCSessionInfoIpc session) {
            char[] content = agent.getCharResult(cn, vgrammar, session);
            return content;
        }
    };
    @Override
    public void onCreate() {
        super.onCreate();
        // Each new service process starts at level 0 with debug output on; setEnabled can raise it
        // to 8 later.
        SpeechLog.setLogLevel(0);
        SpeechLog.info(logTag, "onCreate");
        Context context = getApplicationContext();
        // Shared config gets the application context and stored settings first, so both are
        // already set when AgentImpl is constructed below.
        MscConfig.setAppContext(context);
        MscConfig.setDeviceInfo(ConfigManager.getInstance(context).getSettings());

        agent = new AgentImpl(context);
    }

    @Override
    public void onDestroy() {
        SpeechLog.info(logTag, "onDestroy");
        // The agent is released before super.onDestroy and the kill, because nothing after
        // killProcess runs.
        agent.release();
        super.onDestroy();

        // 强制进程退出
        SpeechLog.info(logTag, "kill");
        // Ending the process also ends every other component and binder living in it, so bound
        // clients see this binder die.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public IBinder onBind(Intent arg0) {
        SpeechLog.info(logTag, "onBind");
        // The same binder object is returned for every intent, so all bound clients share one
        // agent.
        return binder;
    }

    /**
     * Turns each agent ResultInfo into an AiuiEventIpc built from its code, seq, flag, params and
     * extra fields, and sends it to one client listener.
     */
    public class EventForwarder implements MscApi.ResultCallback {

        public AiuiListenerIpc callback = null;

        public EventForwarder(AiuiListenerIpc listener) {
            callback = listener;
        }

        @Override
        public void onReply(String sid, MscApi.ResultInfo info) {

            AiuiEventIpc aievent = new AiuiEventIpc(
                    info.code,
                    info.seq,
                    info.flag,
                    info.params,
                    info.extra);

            // A RemoteException, for example from a client whose process has died, is logged and
            // dropped without retry, so the agent's callback returns normally.
            try {
                callback.onEvent(aievent);
            } catch (RemoteException e) {
                SpeechLog.errorThrowable(logTag, "", e);
            }

        }
    }

    /**
     * Per-session binder handed to the client; sendMessage forwards to the session's onResult and
     * onFinish forwards to its onStart.
     */
    public class SessionBinder extends IAiuiAgentIpc.Stub {
        public MscApi.ResultListener agentSession;

        public SessionBinder(MscApi.ResultListener aiuiAgent) {
            agentSession = aiuiAgent;
        }

        @Override
        public void sendMessage(AiuiMessageIpc mesageIpc) {
            agentSession.onResult(mesageIpc);
        }

        @Override
        public void onFinish() {
            agentSession.onStart();
        }
    }
}
