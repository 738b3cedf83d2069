/*
 * Implements MscApi by forwarding calls to the static MSC entry points and by wrapping the AIUI
 * SDK. The q* methods pass their arrays straight through and return what MSC returns.
 * createAiuiAgent applies directory and location settings and adapts the caller's AiuiListener
 * into an AIUIListener. It then creates an AIUIAgent with the stored Android context and wraps it
 * as an AiuiAgentHandle. Messages sent through that handle go to the agent, and events come back
 * through the adapter.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.solnetor.aiui.AIUIAgent;
import com.solnetor.aiui.AIUIEvent;
import com.solnetor.aiui.AIUIListener;
import com.solnetor.aiui.AIUIMessage;
import com.solnetor.aiui.AIUISetting;
import com.solnetor.msc.MSC;
import com.solnetor.msc.MSCSessionInfo;

/**
 * <p>
 * Title: MscAccessor
 * </p>
 * <p>
 * Description: 通过MSC实现MscApi
 * </p>
 *
 */
public class MscAccessor implements MscApi {
    /** The context. */
    public Context context;

    /**
     * Instantiates a new msc accessor.
     *
     * @param context the context
     */
    public MscAccessor(final Context context) {
        // Held for createAiuiAgent, which passes this Android context to AIUIAgent.createAgent; it
        // is separate from the String argument named context there.
        this.context = context;
    }

    @Override
    public void reset() {
    }

    /* (non-Javadoc)
     * @see com.solnetor.speechsdk.core.MscApi#qttsTextPut(char[], byte[])
     */
    @Override
    public int qttsTextPut(final char[] sessionID, final byte[] textString) {
        return MSC.QTTSTextPut(sessionID, textString);
    }

    /* (non-Javadoc)
     * @see com.solnetor.speechsdk.core.MscApi#qisrSetParam(char[], byte[], byte[])
     */
    @Override
    public int qisrSetParam(final char[] sessionID, final byte[] paramName, final byte[] paramValue) {
        return MSC.QISRSetParam(sessionID, paramName, paramValue);
    }

    /* (non-Javadoc)
     * @see com.solnetor.speechsdk.core.MscApi#isJniLoaded(java.lang.String)
     */
    @Override
    public boolean isJniLoaded(final String path) {
        // Reports the load state as MSC.isJniLoaded returns it.
        return MSC.isJniLoaded();
    }

    /* (non-Javadoc)
     * @see com.solnetor.speechsdk.core.MscApi#qmspSetParam(java.lang.String, byte[], byte[])
     */
    @Override
    public int qmspSetParam(final String remotePath, final byte[] param, byte[] value) {
        return MSC.QMSPSetParam(param, value);
    }

    /* (non-Javadoc)
     * @see com.solnetor.speechsdk.core.MscApi#qmspLogout(java.lang.String)
     */
    @Override
    public int qmspLogout(final String path) {
        return MSC.QMSPLogOut();
    }

    /* (non-Javadoc)
     * @see com.solnetor.speechsdk.core.MscApi#setDebugLog(java.lang.String, boolean)
     */
    @Override
    public int setDebugLog(final String logPath, final boolean debugMode) {
        // MSC debug logging is switched only when the native library is loaded, otherwise the
        // result is 0; AIUI log display follows debugMode either way.
        int result = MSC.isJniLoaded() ? MSC.DebugLog(debugMode) : 0;

        AIUISetting.setShowLog(debugMode);

        return result;
    }

    /* (non-Javadoc)
     * @see com.solnetor.speechsdk.core.MscApi#qisrSessionEnd(char[], byte[])
     */
    @Override
    public int qisrSessionEnd(final char[] sessionID, final byte[] hints) {
        // Ends the recognition session in MSC with the given hints and returns MSC's code as is.
        return MSC.QISRSessionEnd(sessionID, hints);
    }

    /* (non-Javadoc)
     * @see com.solnetor.speechsdk.core.MscApi#qttsSessionEnd(char[], byte[])
     */
    @Override
    public int qttsSessionEnd(final char[] sessionID, final byte[] hints) {
        return MSC.QTTSSessionEnd(sessionID, hints);
    }

    /* (non-Javadoc)
     * @see com.solnetor.speechsdk.core.MscApi#qmspLogin(java.lang.String, byte[], byte[], byte[])
     */
    @Override
    public int qmspLogin(String param, final byte[] password, final byte[] userId, final byte[] errorPoint) {
        return MSC.QMSPLogin(password, userId, errorPoint);
    }

    /* (non-Javadoc)
     * @see com.solnetor.speechsdk.core.MscApi#qisrGetResult(char[], com.solnetor.msc.MSCSessionInfo)
     */
    @Override
    public byte[] qisrGetResult(final char[] sessionID, final MSCSessionInfo errorPoint) {
        return MSC.QISRGetResult(sessionID, errorPoint);
    }

    /* (non-Javadoc)
     * @see com.solnetor.speechsdk.core.MscApi#createAiuiAgent(java.lang.String, java.lang.String, java.lang.String, com.solnetor.speechsdk.core.MscApi.AiuiListener)
     */
    @Override
    public AiuiAgentHandle createAiuiAgent(final String context, final String params, final String dataPath, final AiuiListener listener) {
        // No agent is created without a listener, because every AIUI event is forwarded to it.
        if (null == listener) {
            Logger2.error("MscAccessor", "aiuiCreateAgent | listener = null");
            return null;
        }

        // dataPath is read as a ParamMap of settings; when it holds aiui_dir_path, that directory
        // is set globally through AIUISetting before the agent is created.
        if (!TextUtils.isEmpty(dataPath)) {
            ParamMap setting = new ParamMap(dataPath, null);
            String path = setting.getValue("aiui_dir_path");
            if (!TextUtils.isEmpty(path)) {
                AIUISetting.setAIUIDir(path);
            }
        }

        // Location is turned off through the global AIUISetting each time an agent is created.
        AIUISetting.setLocationEnable(false);

        // The String context is stored in the adapter and handed back as the first argument of
        // every onEvent call.
        AIUIListener sdkListener = new AiuiListenerAdapter(context, listener);
        AIUIAgent sdkAiuiAgent = AIUIAgent.createAgent(this.context, params, sdkListener);
        // A null from createAgent is logged and returned as null instead of a wrapper.
        if (null != sdkAiuiAgent) {
            return new AiuiAgentWrapper(sdkAiuiAgent);
        } else {
            Logger2.error("MscAccessor", "aiuiCreateAgent | sdkAiuiAgent = null");
            return null;
        }
    }

    /**
     * 适配AIUIAgent的AiuiAgent实现.
     */
    public class AiuiAgentWrapper implements AiuiAgentHandle {
        /** The tag. */
        public final String tag;

        /** The agent. */
        public AIUIAgent mAgent;

        /**
         * Instantiates a new AIUI agent wrapper.
         *
         * @param agent the agent
         */
        public AiuiAgentWrapper(final AIUIAgent agent) {
            // The tag only labels this wrapper's log lines.
            this.tag = "MscAccessor" + ".InAiuiAgent";
            this.mAgent = agent;
        }

        /* (non-Javadoc)
         * @see com.solnetor.speechsdk.core.MscApi.AiuiAgentHandle#destroy()
         */
        @Override
        public void destroy() {
            // Locking on the wrapper serializes destroy with sendMessage; once the agent is
            // destroyed and cleared, further destroy calls only warn and sendMessage calls are
            // dropped with an error log.
            synchronized (this) {
                if (null == mAgent) {
                    Logger2.warn(tag, "destroy | SdkAiuiAgent = null");
                    return;
                }

                mAgent.destroy();
                mAgent = null;
            }
        }

        /**
         *
         * <p>
         * Title: sendMessage
         * </p>
         *
         * @param msg the msg
         */
        @Override
        public void sendMessage(final AiuiMessageData msg) {
            synchronized (this) {
                if (null == msg) {
                    Logger2.error(tag, "sendMessage | msg = null");
                    return;
                }

                if (null == mAgent) {
                    Logger2.error(tag, "sendMessage | SdkAiuiAgent = null");
                    return;
                }

                // Copies the five fields in order into the SDK message type; params and data are
                // passed as the same references.
                AIUIMessage sdkMsg = new AIUIMessage(msg.type, msg.arg1, msg.arg2, msg.params, msg.data);
                mAgent.sendMessage(sdkMsg);
            }
        }
    }

    /**
     * 适配AIUIListener的AiuiListener实现.
     */
    public class AiuiListenerAdapter implements AIUIListener {
        /** The listener. */
        public AiuiListener listener;

        /** The app id. */
        public String appId;

        /**
         * Instantiates a new aiui listener adapter.
         *
         * @param appId the app id
         * @param listener the listener
         */
        public AiuiListenerAdapter(final String appId, final AiuiListener listener) {
            this.appId = appId;
            this.listener = listener;
        }

        /**
         *
         * <p>
         * Title: onEvent
         * </p>
         *
         * @param event the event
         */
        @Override
        public void onEvent(final AIUIEvent event) {
            // Each SDK event is copied field by field into AiuiEventData and delivered with the
            // appId given at construction; createAiuiAgent builds this adapter only after
            // rejecting a null listener.
            AiuiEventData data = new AiuiEventData(event.eventType, event.arg1, event.arg2, event.info, event.data);
            listener.onEvent(appId, data);
        }
    }

    /* (non-Javadoc)
     * @see com.solnetor.speechsdk.core.MscApi#qmspDownloadData(java.lang.String, byte[], com.solnetor.msc.MSCSessionInfo)
     */
    @Override
    public byte[] qmspDownloadData(final String dataPath, final byte[] param, final MSCSessionInfo errorPoint) {
        return MSC.QMSPDownloadData(param, errorPoint);
    }

    /* (non-Javadoc)
     * @see com.solnetor.speechsdk.core.MscApi#qttsGetParam(char[], byte[], com.solnetor.msc.MSCSessionInfo)
     */
    @Override
    public int qttsGetParam(final char[] sessionID, final byte[] paramName, final MSCSessionInfo errorPoint) {
        return MSC.QTTSGetParam(sessionID, paramName, errorPoint);
    }

    /* (non-Javadoc)
     * @see com.solnetor.speechsdk.core.MscApi#qisrGetParam(char[], byte[], com.solnetor.msc.MSCSessionInfo)
     */
    @Override
    public int qisrGetParam(final char[] sessionID, final byte[] paramName, final MSCSessionInfo errorPoint) {
        return MSC.QISRGetParam(sessionID, paramName, errorPoint);
    }

    /* (non-Javadoc)
     * @see com.solnetor.speechsdk.core.MscApi#qttsSessionBegin(java.lang.String, byte[], com.solnetor.msc.MSCSessionInfo)
     */
    @Override
    public char[] qttsSessionBegin(final String dataPath, final byte[] sessionParam, final MSCSessionInfo errorPoint) {
        return MSC.QTTSSessionBegin(sessionParam, errorPoint);
    }

    /* (non-Javadoc)
     * @see com.solnetor.speechsdk.core.MscApi#qttsAudioGet(char[], com.solnetor.msc.MSCSessionInfo)
     */
    @Override
    public byte[] qttsAudioGet(final char[] sessionID, final MSCSessionInfo errorPoint) {
        return MSC.QTTSAudioGet(sessionID, errorPoint);
    }

    /* (non-Javadoc)
     * @see com.solnetor.speechsdk.core.MscApi#qmspGetVersion(java.lang.String, byte[], com.solnetor.msc.MSCSessionInfo)
     */
    @Override
    public byte[] qmspGetVersion(final String dataPath, final byte[] param, final MSCSessionInfo errorPoint) {
        return MSC.QMSPGetVersion(param, errorPoint);
    }

    /* (non-Javadoc)
     * @see com.solnetor.speechsdk.core.MscApi#qmspGetParam(java.lang.String, byte[], com.solnetor.msc.MSCSessionInfo)
     */
    @Override
    public int qmspGetParam(final String dataPath, final byte[] param, final MSCSessionInfo errorPoint) {
        return MSC.QMSPGetParam(param, errorPoint);
    }

    /* (non-Javadoc)
     * @see com.solnetor.speechsdk.core.MscApi#qisrSessionBegin(java.lang.String, byte[], byte[], com.solnetor.msc.MSCSessionInfo)
     */
    @Override
    public char[] qisrSessionBegin(final String dataPath, final byte[] beginParam, final byte[] errorPoint, final MSCSessionInfo sessionInfo) {
        // Returns MSC's char array, which is the form the other qisr methods take as sessionID.
        return MSC.QISRSessionBegin(beginParam, errorPoint, sessionInfo);
    }

    /* (non-Javadoc)
     * @see com.solnetor.speechsdk.core.MscApi#qisrAudioWrite(char[], byte[], int, int, com.solnetor.msc.MSCSessionInfo)
     */
    @Override
    public int qisrAudioWrite(final char[] sessionID, byte[] waveData, final int waveLen, final int audioStatus, final MSCSessionInfo sessionInfo) {
        return MSC.QISRAudioWrite(sessionID, waveData, waveLen, audioStatus, sessionInfo);
    }

    /* (non-Javadoc)
     * @see com.solnetor.speechsdk.core.MscApi#qmspSearch(java.lang.String, byte[], byte[], com.solnetor.msc.MSCSessionInfo)
     */
    @Override
    public byte[] qmspSearch(final String dataPath, final byte[] param, final byte[] condition, final MSCSessionInfo errorPoint) {
        return MSC.QMSPSearch(param, condition, errorPoint);
    }

    /* (non-Javadoc)
     * @see com.solnetor.speechsdk.core.MscApi#qmspUploadData(java.lang.String, byte[], byte[], int, byte[],
     *      com.solnetor.msc.MSCSessionInfo)
     */
    @Override
    public byte[] qmspUploadData(final String dataPath, final byte[] param, final byte[] txt, final int textLen, final byte[] userWords,
            final MSCSessionInfo errorPoint) {
        // textLen travels with txt to MSC, and the upload's response bytes are returned as MSC
        // gives them.
        return MSC.QMSPUploadData(param, txt, textLen, userWords, errorPoint);
    }

}
