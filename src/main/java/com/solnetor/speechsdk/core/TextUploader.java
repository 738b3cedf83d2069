package com.solnetor.speechsdk.core;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * <p>
 * Title: TextUploader
 * </p>
 * <p>
 * Description: 上传文本
 * </p>
 *
 */
public class TextUploader {
    /** The config. */
    public AiuiScheduler config;

    /** The storage. */
    public StreamStats storage;

    /**
     * Instantiates a new text uploader.
     *
     * @param config
     *            the config
     */
    public TextUploader(final AiuiScheduler config) {
        // The config must provide the agent and the app id at upload time.
        this.config = config;
        // Statistics go to the shared StreamStats instance.
        this.storage = StreamStats.getInstance();
    }

    /**
     * Upload text.
     *
     * @param paramString
     *            the param string
     * @param text
     *            the text
     * @param cmdId
     *            the cmd id
     * @throws AiuiError
     *             the aiui error
     */
    public void uploadText(final String paramString, final byte[] text, final String cmdId) throws AiuiError {
        // A null text is logged and skipped without raising AiuiError.
        if (text == null) {
            Logger2.error("AiuiWrap_TextUploader", "text data is null.");
            return;
        }

        // Decoding the text for the log is done only when debug level is enabled, to avoid the
        // cost otherwise.
        if (3 >= Logger2.getLogLevel()) {
            try {
                Logger2.debug("AiuiWrap_TextUploader", "text = " + new String(text, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                Logger2.warn("AiuiWrap_TextUploader", "", e);
            }
        }

        // The caller's params string is parsed into a new map, so the caller's string is not
        // changed.
        ParamMap params = new ParamMap(paramString, null);

        // add text info.
        String ossTag = params.getString("tag", "");
        String id = UniqueIdGenerator.nextId("text");
        // Each upload gets a fresh "text" id as its tag, which is also the key used for its
        // statistics.
        params.put("tag", id);

        AiuiAgent agent = config.getAgent();

        // Message type 2 carries the text as data, with the rewritten params.
        MscApi.AiuiMessageData msg = new MscApi.AiuiMessageData(2, 0, 0, params.toString(), text);

        agent.sendMessage(config.getAppId(), msg);

        // 记录本次上传的统计信息，业务参数中有tag时一并记录
        long time = System.currentTimeMillis();
        // The record is keyed by cmdId together with the generated id; end time and text are
        // filled in afterwards.
        storage.addRecord(cmdId, id, new StreamStats.Record(time, null, null, new HashMap<>()));

        // The original tag is stored only when the caller supplied one.
        if (!TextUtils.isEmpty(ossTag)) {
            storage.setText(cmdId, id, ossTag);
        }

        // The end time is taken after the send, so the record covers how long the send and
        // bookkeeping took.
        time = System.currentTimeMillis();
        storage.setEndTime(cmdId, id, time);
    }
}
