package com.solnetor.speechsdk.core;

import android.os.Bundle;

import com.solnetor.msc.MSCSessionInfo;

/**
 * <p>
 * Title: MscApi
 * </p>
 * <p>
 * Description: MSC对应API
 * </p>
 */
public interface MscApi {
    /**
     *
     * <p>
     * Title: reset
     * </p>
     * <p>
     * Description: 重置
     * </p>
     */
    void reset();

    /**
     *
     * <p>
     * Title: isJniLoaded
     * </p>
     *
     * @param path SO文件路径
     * @return SO文件是否正确
     */
    boolean isJniLoaded(final String path);

    /**
     *
     * <p>
     * Title: setDebugLog
     * </p>
     * <p>
     * Description: 设置调试日志
     * </p>
     *
     * @param logPath 日志路径
     * @param debugMode 开启日志
     * @return 错误码
     */
    int setDebugLog(final String logPath, final boolean debugMode);

    /**
     *
     * <p>
     * Title: qmspLogin
     * </p>
     *
     * @param param 参数列表
     * @param password 密码
     * @param userId 用户ID
     * @param errorPoint 错误码
     * @return the int
     */
    int qmspLogin(final String param, final byte[] password, final byte[] userId, final byte[] errorPoint);

    /**
     *
     * <p>
     * Title: qmspLogout
     * </p>
     *
     * @param path 无用
     * @return the int
     */
    int qmspLogout(final String path);

    /**
     *
     * <p>
     * Title: qmspUploadData
     * </p>
     *
     * @param dataPath 数据路径
     * @param param 参数列表
     * @param txt 文本内容
     * @param textLen 文本长度
     * @param userWords 用户ID
     * @param errorPoint 错误码
     * @return the byte[]
     */
    byte[] qmspUploadData(final String dataPath, final byte[] param, final byte[] txt, final int textLen, final byte[] userWords,
            final MSCSessionInfo errorPoint);

    /**
     *
     * <p>
     * Title: qmspDownloadData
     * </p>
     *
     * @param param 参数列表
     * @param errorPoint 错误码
     * @return the byte[]
     */
    byte[] qmspDownloadData(final String dataPath, final byte[] param, final MSCSessionInfo errorPoint);

    /**
     *
     * <p>
     * Title: qmspGetVersion
     * </p>
     *
     * @param param 参数列表
     * @param errorPoint 错误码
     * @return the byte[]
     */
    byte[] qmspGetVersion(final String dataPath, final byte[] param, final MSCSessionInfo errorPoint);

    /**
     *
     * <p>
     * Title: qmspSearch
     * </p>
     *
     * @param param 参数列表
     * @param condition 查询条件
     * @param errorPoint 错误码
     * @return the byte[]
     */
    byte[] qmspSearch(final String dataPath, final byte[] param, final byte[] condition, final MSCSessionInfo errorPoint);

    /**
     *
     * <p>
     * Title: qmspSetParam
     * </p>
     *
     * @param param 参数
     * @param value 值
     * @return the int
     */
    int qmspSetParam(final String remotePath, final byte[] param, byte[] value);

    /**
     *
     * <p>
     * Title: qmspGetParam
     * </p>
     *
     * @param param 参数
     * @param errorPoint 错误码
     * @return the int
     */
    int qmspGetParam(final String dataPath, final byte[] param, final MSCSessionInfo errorPoint);

    /**
     *
     * <p>
     * Title: qttsTextPut
     * </p>
     *
     * @param sessionId 会话ID
     * @param textString 文本内容
     * @return the int
     */
    int qttsTextPut(final char[] sessionId, final byte[] textString);

    /**
     *
     * <p>
     * Title: qisrSetParam
     * </p>
     *
     * @param sessionId 会话ID
     * @param paramName 参数
     * @param paramValue 值
     * @return the int
     */
    int qisrSetParam(final char[] sessionId, final byte[] paramName, final byte[] paramValue);

    /**
     *
     * <p>
     * Title: qisrGetParam
     * </p>
     *
     * @param sessionId 会话ID
     * @param paramName 参数
     * @param errorPoint 错误码
     * @return the int
     */
    int qisrGetParam(final char[] sessionId, final byte[] paramName, final MSCSessionInfo errorPoint);

    /**
     *
     * <p>
     * Title: qttsGetParam
     * </p>
     *
     * @param sessionId 会话ID
     * @param paramName 参数
     * @param errorPoint 错误码
     * @return the int
     */
    int qttsGetParam(final char[] sessionId, final byte[] paramName, final MSCSessionInfo errorPoint);

    /**
     *
     * <p>
     * Title: qisrSessionBegin
     * </p>
     *
     * @param dataPath 数据路径
     * @param beginParam 参数列表
     * @param errorPoint 错误码
     * @param sessionInfo 会话信息
     * @return the char[]
     */
    char[] qisrSessionBegin(final String dataPath, final byte[] beginParam, final byte[] errorPoint, final MSCSessionInfo sessionInfo);

    /**
     *
     * <p>
     * Title: qisrAudioWrite
     * </p>
     *
     * @param sessionId 会话ID
     * @param waveData 音频数据
     * @param waveLen 音频数据长度
     * @param audioStatus 音频当前状态
     * @param sessionInfo 会话信息
     * @return the int
     */
    int qisrAudioWrite(final char[] sessionId, byte[] waveData, final int waveLen, final int audioStatus, final MSCSessionInfo sessionInfo);

    /**
     *
     * <p>
     * Title: qisrGetResult
     * </p>
     *
     * @param sessionId 会话ID
     * @param errorPoint 错误码
     * @return the byte[]
     */
    byte[] qisrGetResult(final char[] sessionId, final MSCSessionInfo errorPoint);

    /**
     *
     * <p>
     * Title: qisrSessionEnd
     * </p>
     *
     * @param sessionId 会话ID
     * @param hints 提示信息
     * @return the int
     */
    int qisrSessionEnd(final char[] sessionId, final byte[] hints);

    /**
     *
     * <p>
     * Title: qttsSessionBegin
     * </p>
     *
     * @param dataPath 数据路径
     * @param sessionParam 会话参数
     * @param errorPoint 错误码
     * @return the char[]
     */
    char[] qttsSessionBegin(final String dataPath, final byte[] sessionParam, final MSCSessionInfo errorPoint);

    /**
     *
     * <p>
     * Title: qttsAudioGet
     * </p>
     *
     * @param sessionId 会话ID
     * @param errorPoint 错误码
     * @return the byte[]
     */
    byte[] qttsAudioGet(final char[] sessionId, final MSCSessionInfo errorPoint);

    /**
     *
     * <p>
     * Title: qttsSessionEnd
     * </p>
     *
     * @param sessionId 会话ID
     * @param hints 提示内容
     * @return the int
     */
    int qttsSessionEnd(final char[] sessionId, final byte[] hints);

    /**
     *
     * <p>
     * Title: createAiuiAgent
     * </p>
     *
     * @param context 事件回调时传回的上下文
     * @param params AIUI参数
     * @param dataPath 含aiui_dir_path的设置参数
     * @param listener 监听事件回调处理
     * @return AIUI代理接口
     */
    AiuiAgentHandle createAiuiAgent(final String context, final String params, final String dataPath, final AiuiListener listener);

    /**
     *
     * <p>
     * Title: AiuiListener
     * </p>
     * <p>
     * Description: AIUI监听事件回调
     * </p>
     *
     */
    interface AiuiListener {
        /**
         *
         * <p>
         * Title: onEvent
         * </p>
         * <p>
         * Description: 事件回调
         * </p>
         *
         * @param context 创建AIUI代理时的上下文
         * @param event 事件内容
         */
        void onEvent(final String context, final AiuiEventData event);
    }

    /**
     *
     * <p>
     * Title: AiuiAgentHandle
     * </p>
     * <p>
     * Description: aiui代理接口
     * </p>
     *
     */
    interface AiuiAgentHandle {
        /**
         *
         * <p>
         * Title: destroy
         * </p>
         * <p>
         * Description: 重置代理
         * </p>
         */
        void destroy();

        /**
         *
         * <p>
         * Title: sendMessage
         * </p>
         * <p>
         * Description: 发送消息
         * </p>
         *
         * @param msg 消息内容
         */
        void sendMessage(final AiuiMessageData msg);
    }

    /**
     *
     * <p>
     * Title: AiuiMessageData
     * </p>
     * <p>
     * Description: AIUI消息
     * </p>
     *
     */
    public class AiuiMessageData {
        /**
         * Message type, passed through unchanged to the AIUI SDK message.
         */
        public int type;

        public int arg1;

        public int arg2;

        public String params;

        public byte[] data;

        // 拷贝构造
        public AiuiMessageData(final Command cmd) {
            // Missing extras give null params and null data rather than an exception; the Command
            // itself must not be null.
            this(cmd.type, cmd.arg1, cmd.arg2, (null == cmd.extras) ? null : cmd.extras.getString("params"), (null == cmd.extras) ? null : cmd.extras.getByteArray("data"));
        }

        /**
         * The data array is stored by reference, not copied.
         */
        public AiuiMessageData(final int type, final int arg1, final int arg2, final String params, final byte[] data) {
            this.type = type;
            this.arg1 = arg1;
            this.arg2 = arg2;
            this.params = params;
            this.data = data;
        }

        /**
         * Leaves every field at its default: zeros and nulls.
         */
        public AiuiMessageData() {

        }
    }

    /**
     *
     * <p>
     * Title: AiuiEventData
     * </p>
     * <p>
     * Description: AIUI事件
     * </p>
     *
     */
    public class AiuiEventData {
        public int eventType;

        public int arg1;

        public int arg2;

        public String info;

        /**
         * The Bundle is taken by reference from the SDK event.
         */
        public Bundle data;

        /**
         * Field-by-field copy of an SDK event, so listeners need no SDK types.
         */
        public AiuiEventData(final int eventType, final int arg1, final int arg2, final String info, Bundle data) {
            this.eventType = eventType;
            this.arg1 = arg1;
            this.arg2 = arg2;
            this.info = info;
            this.data = data;
        }

        /**
         * Leaves every field at its default: zeros and nulls.
         */
        public AiuiEventData() {

        }
    }
}
