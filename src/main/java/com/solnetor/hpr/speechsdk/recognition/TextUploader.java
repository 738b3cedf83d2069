/*
 * Sends a block of text to the engine session's data sender and records the send in the shared
 * StreamStats reporter. Each upload gets a fresh tag, which keys the stats record under the
 * session id.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class TextUploader
{
    private static final String TAG = "AiuiWrap_TextUploader";
    public EngineWorker session;
    public StreamStats reporter;

    public TextUploader(EngineWorker session)
    {
        this.session = session;
        this.reporter = StreamStats.getInstance();
    }

    public void uploadText(String params, byte[] data, String sid) throws AiuiException
    {
        // Null data is logged and dropped without sending or recording anything.
        if (null == data)
        {
            SpeechLog.error(TAG, "text data is null.");
            return;
        }

        if (3 >= SpeechLog.getLogLevel())
        {
            try
            {
                // The text is decoded as UTF-8 only when the log level is 3 or lower.
                String text = new String(data, "utf-8");
                SpeechLog.debug(TAG, "text = " + text);
            }
            catch (UnsupportedEncodingException e1)
            {
                SpeechLog.warnThrowable(TAG, "", e1);
            }
        }

        ParamMap p = new ParamMap(params, null);

        // The caller's "tag" value is kept aside before a generated tag replaces it; a non-empty
        // one is stored as the record's text.
        String text = p.getString("tag", "");
        String tag = TagFactory.create("text");
        p.put("tag", tag);

        DataSender sender = session.getSender();
        MscApi.ResultData rd = new MscApi.ResultData(2, 0, 0, p.toString(), data);
        sender.send(session.getHandle(), rd);

        // Start and end are both taken after the send, and the record is keyed by sid and the new
        // tag.
        long start = System.currentTimeMillis();
        reporter.addRecord(sid, tag, new StreamStats.RecordEntry(start, null, null, new HashMap<>()));

        if (!TextUtils.isEmpty(text))
        {
            reporter.setText(sid, tag, text);
        }

        long end = System.currentTimeMillis();
        reporter.setEnd(sid, tag, end);
    }
}
