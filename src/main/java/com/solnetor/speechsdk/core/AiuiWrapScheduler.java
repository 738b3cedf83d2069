/*
 * Receives events from the speech engine listener and turns them into messages for two downstream
 * queues. Results and errors are recorded per wake id and stream id in the shared StreamStats
 * instance, forwarded to the session given to setMessageScheduler, and appended to a per-stream
 * text log through AudioDump. Results flow from onEvent through handleResult into notifyResult,
 * writeResultLog and sendResultParams, while errors flow through handleError. Both paths end in
 * checkAndNotifyStreamEnd, which sends the end message once the stream's end time is known and
 * every result type the engine type requires is flagged finished. Summary parameters, command
 * returns and connection changes go instead to the AiuiScheduler handler passed to the
 * constructor, and the last engine state lives in a static field shared by all instances.
 */
package com.solnetor.speechsdk.core;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AiuiWrapScheduler {
    /**
     * Replaced by loadConfig. The values "cloud" and "local" switch off some of the finish flags
     * that checkAndNotifyStreamEnd waits for; any other value makes it wait for all four.
     */
    public String engineType = "cloud";
    /**
     * Stream ids oldest first, so trimStreamIds polls the oldest from the head. Each add is
     * preceded by a contains check under the instance lock, which keeps every id in the queue
     * once.
     */
    public Queue<String> streamIds = new ConcurrentLinkedQueue<>();
    /**
     * Set by the first result, then updated by trimStreamIds whenever a result for a different
     * stream arrives.
     */
    public String lastStreamId;
    public AudioDump resultFileWriter;
    public AiuiSession messageScheduler;
    public StreamStats statistics;
    public AiuiScheduler handler;
    /**
     * When true, handleResult drops iat results whose sid is non-empty. Set by loadConfig.
     */
    public boolean dwaEnabled;
    /**
     * Last state reported by a state event. It is static, so it is shared by every instance and
     * read through getState.
     */
    public static volatile int state = 1;
    /**
     * Handed to the engine through getAiuiListener. Each case handles one event type, named in its
     * log line.
     */
    public final MscApi.AiuiListener aiuiListener = new MscApi.AiuiListener() {
        @Override
        public void onEvent(String sid, MscApi.AiuiEventData aiuiEventData) {
            String text;
            String streamId;
            String wakeId;
            Message message;
            switch(aiuiEventData.eventType) {
                case 1:
                    if(Logger2.getLogLevel() <= 3) {
                        Logger2.debug("AiuiWrap_ResultScheduler", "AiuiListener onEvent | appid = " + sid + ", EVENT_RESULT");
                    }

                    // Taken on receipt; handleResult measures its bos and eos offsets from this
                    // time.
                    long timestamp = System.currentTimeMillis();

                    try {
                        String info = aiuiEventData.info;
                        Bundle data = aiuiEventData.data;
                        // The Bundle's "sid" becomes aiuiSid and its "tag" is the stream id. The
                        // first argument is the fixed text "faked", so with dwa enabled every iat
                        // result arriving on this path is dropped.
                        text = data.getString("sid");
                        String tag = data.getString("tag");
                        wakeId = AiuiWrapScheduler.this.statistics.findWakeId(tag);
                        AiuiWrapScheduler.this.handleResult("faked", info, data, text, wakeId, tag, timestamp);
                    } catch (UnsupportedEncodingException | JSONException e) {
                        Logger2.error("AiuiWrap_ResultScheduler", "", e);
                    }
                    break;
                case 2:
                    Logger2.error("AiuiWrap_ResultScheduler", "AiuiListener onEvent | appid = " + sid + ", EVENT_ERROR");
                    // wakeId stays null unless a tag is present to look it up.
                    wakeId = null;
                    int errorCode = aiuiEventData.arg1;
                    text = aiuiEventData.info;
                    Bundle data = aiuiEventData.data;
                    // An error may arrive without a Bundle. A missing or empty tag routes it to
                    // the "special" stream, which handleError accepts even without a statistics
                    // record.
                    if(data != null) {
                        streamId = data.getString("tag");
                    } else {
                        streamId = null;
                    }

                    if(TextUtils.isEmpty(streamId)) {
                        Logger2.warn("AiuiWrap_ResultScheduler", "EVENT_ERROR | streamId is empty set to special");
                        streamId = "special";
                    } else {
                        wakeId = AiuiWrapScheduler.this.statistics.findWakeId(streamId);
                    }

                    // The description is always prefixed with the cloud engine type, whatever the
                    // engineType field holds.
                    text = "[engine_type=" + "cloud" + "]" + text;
                    // Every error from this listener is filed under the nlp sub; handleError then
                    // also marks iat finished.
                    AiuiWrapScheduler.this.handleError(wakeId, streamId, (String)null, "nlp", errorCode, text);
                    break;
                case 3:
                    // The state is stored before any log-level check, so unknown values are stored
                    // too and the early returns below only skip logging.
                    AiuiWrapScheduler.setState(aiuiEventData.arg1);
                    switch(aiuiEventData.arg1) {
                        case 1:
                            if(Logger2.getLogLevel() > 3) {
                                return;
                            }

                            text = "AiuiListener onEvent | appid = " + sid + ", EVENT_STATE STATE_IDLE";
                            break;
                        case 2:
                            if(Logger2.getLogLevel() > 3) {
                                return;
                            }

                            text = "AiuiListener onEvent | appid = " + sid + ", EVENT_STATE STATE_READY";
                            break;
                        case 3:
                            if(Logger2.getLogLevel() > 3) {
                                return;
                            }

                            text = "AiuiListener onEvent | appid = " + sid + ", EVENT_STATE STATE_WORKING";
                            break;
                        default:
                            Logger2.error("AiuiWrap_ResultScheduler", "AiuiListener onEvent | appid = " + sid + ", EVENT_STATE, unknown state = " + aiuiEventData.arg1);
                            return;
                    }

                    Logger2.debug("AiuiWrap_ResultScheduler", text);
                    break;
                case 8:
                    if(Logger2.getLogLevel() <= 3) {
                        Logger2.debug("AiuiWrap_ResultScheduler", "AiuiListener onEvent | appid = " + sid + ", EVENT_CMD_RETURN");
                    }

                    // Command returns go to the AiuiScheduler handler, not to the session. The
                    // event info is copied into the Bundle under "info" so the receiver gets both
                    // together.
                    message = Message.obtain();
                    message.what = 4;
                    aiuiEventData.data.putString("info", aiuiEventData.info);
                    AiuiMessage aiuiMessage = new AiuiMessage(aiuiEventData.eventType, aiuiEventData.arg1, aiuiEventData.arg2, aiuiEventData.data);
                    message.obj = aiuiMessage;
                    AiuiWrapScheduler.this.dispatchMessage(message, false);
                    break;
                case 13:
                    if(Logger2.getLogLevel() <= 3) {
                        Logger2.debug("AiuiWrap_ResultScheduler", "AiuiListener onEvent | appid = " + sid + ", EVENT_CONNECTED_TO_SERVER");
                    }

                    message = Message.obtain();
                    message.what = 2;
                    // Connect and disconnect share one message code and carry no Bundle, so the
                    // receiver tells them apart by the AiuiMessage event type.
                    AiuiMessage ring = new AiuiMessage(aiuiEventData.eventType, 0, 0, (Bundle)null);
                    message.obj = ring;
                    AiuiWrapScheduler.this.dispatchMessage(message, false);
                    break;
                case 14:
                    if(Logger2.getLogLevel() <= 3) {
                        Logger2.debug("AiuiWrap_ResultScheduler", "AiuiListener onEvent | appid = " + sid + ", EVENT_SERVER_DISCONNECTED");
                    }

                    message = Message.obtain();
                    message.what = 2;
                    AiuiMessage disconnectedMessage = new AiuiMessage(aiuiEventData.eventType, 0, 0, (Bundle)null);
                    message.obj = disconnectedMessage;
                    AiuiWrapScheduler.this.dispatchMessage(message, false);
                    break;
                default:
                    if(Logger2.getLogLevel() <= 3) {
                        Logger2.debug("AiuiWrap_ResultScheduler", "AiuiListener onEvent | ignore eventType = " + aiuiEventData.eventType);
                    }
            }

        }
    };

    /**
     * statistics is the shared StreamStats instance, so records may be filled elsewhere. Session
     * messages are dropped until setMessageScheduler is called.
     */
    public AiuiWrapScheduler(AiuiScheduler handler) {
        this.handler = handler;
        this.statistics = StreamStats.getInstance();
        this.resultFileWriter = new AudioDump();
    }

    public static int getState() {
        return state;
    }

    private static int setState(int s) {
        state = s;
        return state;
    }

    public void loadConfig() {
        this.engineType = ConfigUtil.getString("speech", "intent_engine_type", "cloud");
        String dwa = ConfigUtil.getString("iat", "dwa", "0");
        // Any value other than the text "0" enables dwa; the default "0" leaves it off.
        this.dwaEnabled = !"0".equals(dwa);
    }

    // Sends the stream-end message once every expected result type of the stream has finished
    public void checkAndNotifyStreamEnd(String wakeId, String streamId) {
        // Required flags: under "cloud" a voice stream needs iat, nlp and tpp; under "local" it
        // needs only asr; any other engine type needs all four. A text stream (id starting with
        // "text") needs only nlp and tpp, and under "local" needs no flags at all.
        synchronized(this) {
            Logger2.info("AiuiWrap_ResultScheduler", "checkAndNotifyStreamEnd wakeId = " + wakeId + ", streamId = " + streamId);
            boolean isEnd;
            // A stream with no record counts as ended at once, so an error or last result for a
            // trimmed or unknown stream still produces the end message.
            if(!this.statistics.containsRecord(wakeId, streamId)) {
                isEnd = true;
                Logger2.info("AiuiWrap_ResultScheduler", "no " + streamId + " in statistic list, stream end");
            } else {
                boolean isText = false;
                isEnd = false;
                if(streamId.startsWith("text")) {
                    Logger2.info("AiuiWrap_ResultScheduler", "isText");
                    isText = true;
                }

                // The end time must also be recorded: with every flag set but no end time, the
                // stream is not ended, and only a later call can end it.
                Long lastBlockTime = this.statistics.getEndTime(wakeId, streamId);
                boolean isLocalResultEnd;
                if(!isText && !"cloud".equals(this.engineType)) {
                    isLocalResultEnd = this.statistics.getFlag(wakeId, streamId, "asr");
                } else {
                    isLocalResultEnd = true;
                }

                boolean isIatResultEnd;
                if(!isText && !"local".equals(this.engineType)) {
                    isIatResultEnd = this.statistics.getFlag(wakeId, streamId, "iat");
                } else {
                    isIatResultEnd = true;
                }

                boolean isNlpResultEnd;
                if("local".equals(this.engineType)) {
                    isNlpResultEnd = true;
                } else {
                    isNlpResultEnd = this.statistics.getFlag(wakeId, streamId, "nlp");
                }

                boolean isTppResultEnd;
                if("local".equals(this.engineType)) {
                    isTppResultEnd = true;
                } else {
                    isTppResultEnd = this.statistics.getFlag(wakeId, streamId, "tpp");
                }

                Logger2.info("AiuiWrap_ResultScheduler", "lastBlockTime = " + lastBlockTime + ", isLocalResultEnd = " + isLocalResultEnd + ", isIatResultEnd = " + isIatResultEnd + ", isNlpResultEnd = " + isNlpResultEnd + ", isTppResultEnd = " + isTppResultEnd);
                if(lastBlockTime != null && isLocalResultEnd && isIatResultEnd && isNlpResultEnd && isTppResultEnd) {
                    isEnd = true;
                    Logger2.info("AiuiWrap_ResultScheduler", "stream end");
                }
            }

            if(isEnd) {
                // The end message carries the wake id, not the stream id.
                Message msg = Message.obtain();
                msg.what = 20;
                msg.obj = wakeId;
                this.sendToScheduler(msg, false);
            }

        }
    }

    /**
     * Runs under the instance lock and finishes by calling checkAndNotifyStreamEnd, which
     * re-enters the same monitor.
     */
    public void handleError(String wakeId, String streamId, String sid, String sub, int error, String des) {
        synchronized(this) {
            // An error for an unknown stream is not forwarded, but the log write and the
            // stream-end check below still run for it.
            if(!this.statistics.containsRecord(wakeId, streamId) && !"special".equals(streamId)) {
                if(Logger2.getLogLevel() <= 3) {
                    Logger2.debug("AiuiWrap_ResultScheduler", "no " + streamId + " in statistic list, ignore this " + sub + " error.");
                }
            } else {
                // An nlp error also sets iat, so a missing iat result cannot hold the stream open.
                if("nlp".equals(sub)) {
                    this.statistics.setFlag(wakeId, streamId, "iat", true);
                }

                this.statistics.setFlag(wakeId, streamId, sub, true);
                Bundle data = new Bundle();
                data.putString("info", des);
                data.putString("wake_id", wakeId);
                data.putString("tag", this.statistics.getText(wakeId, streamId));
                Message msg = Message.obtain();
                msg.what = 15;
                // The forwarded error keeps event type 2, with the error code as arg1 and the
                // stream's text under "tag".
                msg.obj = new AiuiMessage(2, error, 0, data);
                this.sendToScheduler(msg, false);
            }

            if(Logger2.getLogLevel() <= 3) {
                Logger2.debug("AiuiWrap_ResultScheduler", "errorCode = " + error + ", des = " + des);
                Logger2.debug("AiuiWrap_ResultScheduler", "<---------------------------------------------->");
            }

            if(!TextUtils.isEmpty(streamId)) {
                if(!this.streamIds.contains(streamId)) {
                    this.streamIds.add(streamId);
                }

                try {
                    this.writeErrorLog(streamId, sid, error, des);
                } catch (UnsupportedEncodingException e) {
                    Logger2.warn("AiuiWrap_ResultScheduler", "", e);
                }
            }

            this.checkAndNotifyStreamEnd(wakeId, streamId);
        }
    }

    /**
     * JSON and decoding exceptions propagate to the listener. A result that fails to parse
     * therefore skips recording, trimming, logging and the end check.
     */
    public void handleResult(String sid, String result, Bundle data, String aiuiSid, String wakeId, String streamId, long timestamp) throws UnsupportedEncodingException, JSONException {
        synchronized(this) {
            if(TextUtils.isEmpty(this.lastStreamId)) {
                this.lastStreamId = streamId;
            }

            if(!this.streamIds.contains(streamId)) {
                this.streamIds.add(streamId);
            }

            // Offsets from the stream's start and end: start 1000, end 3000, receipt 3500 gives
            // p_bos 2500 and p_eos 500. A missing start gives 0 and a missing end gives -1.
            Long startTime = this.statistics.getStartTime(wakeId, streamId);
            Long endTime = this.statistics.getEndTime(wakeId, streamId);
            long p_bos = 0L;
            long p_eos = -1L;
            if(startTime != null) {
                p_bos = timestamp - startTime.longValue();
            }

            if(endTime != null) {
                p_eos = timestamp - endTime.longValue();
            }

            // Expects {"data":[{"params":{...},"content":[{...}]}]}; any missing key or element
            // throws JSONException.
            JSONObject resultJson = new JSONObject(result);
            JSONArray dataArray = resultJson.getJSONArray("data");
            JSONObject content1 = dataArray.getJSONObject(0);
            JSONObject params = content1.getJSONObject("params");
            JSONArray contentArray = content1.getJSONArray("content");
            JSONObject content = contentArray.getJSONObject(0);
            String sub = params.optString("sub");
            boolean isLastResult = false;
            // lrst counts as true only for Boolean true or the strings "1" and "true". It is
            // written back as a boolean, so the forwarded result string always carries a boolean.
            Object lastLrst = params.opt("lrst");
            if(lastLrst != null) {
                if(lastLrst instanceof Boolean) {
                    isLastResult = ((Boolean)lastLrst).booleanValue();
                } else if(lastLrst instanceof String && ("1".equals(lastLrst) || "true".equals(lastLrst))) {
                    isLastResult = true;
                }
            }

            params.put("lrst", isLastResult);
            result = resultJson.toString();
            // Only streams still tracked in statistics get their result stored and notified.
            if(this.statistics.containsRecord(wakeId, streamId)) {
                if(this.dwaEnabled && "iat".equals(sub) && !TextUtils.isEmpty(sid)) {
                    if(Logger2.getLogLevel() <= 3) {
                        Logger2.debug("AiuiWrap_ResultScheduler", "dwa ignore AIUI iat result");
                    }
                } else {
                    // The event is added before notifyResult, so for an iat result notifyResult's
                    // last-iat lookup already sees this one.
                    SystemProperties2 resultEvent = new SystemProperties2(sub, sid, result, streamId, data, timestamp, false);
                    resultEvent.setEnabled(true);
                    this.statistics.addEvent(wakeId, streamId, sub, resultEvent);
                    // Only a last result sets the flag; partial results never clear it.
                    if(isLastResult) {
                        this.statistics.setFlag(wakeId, streamId, sub, isLastResult);
                    }

                    this.notifyResult(aiuiSid, wakeId, streamId, result, data, timestamp, p_bos, p_eos);
                    if(Logger2.getLogLevel() <= 3) {
                        Logger2.debug("AiuiWrap_ResultScheduler", "notify " + sub);
                    }
                }
            } else if(Logger2.getLogLevel() <= 3) {
                Logger2.debug("AiuiWrap_ResultScheduler", "no " + streamId + " in statistic list, ignore this " + sub + " result.");
            }

            // Trimming runs for ignored results too.
            this.trimStreamIds(wakeId, streamId);
            if(Logger2.getLogLevel() <= 3) {
                Logger2.debug("AiuiWrap_ResultScheduler", "sid=" + aiuiSid);
                Logger2.debug("AiuiWrap_ResultScheduler", sid);
                Logger2.debug("AiuiWrap_ResultScheduler", result);
            }

            // The payload travels as bytes in the Bundle, keyed by the cnt_id value, and is
            // decoded as UTF-8.
            if(content.has("cnt_id")) {
                String cntId = content.getString("cnt_id");
                String resultStr = "";
                byte[] contentBytes = data.getByteArray(cntId);
                if(contentBytes != null) {
                    resultStr = new String(contentBytes, "utf-8");
                } else {
                    Logger2.error("AiuiWrap_ResultScheduler", "content data is null.");
                }

                // Sent with priority whenever a cnt_id is present, even when the bytes were
                // missing.
                Message message = Message.obtain();
                message.what = 19;
                this.sendToScheduler(message, true);
                if(TextUtils.isEmpty(resultStr)) {
                    Logger2.error("AiuiWrap_ResultScheduler", "resultStr is empty.");
                } else {
                    JSONObject contentJson = new JSONObject(resultStr);
                    // The condition reduces to sub being nlp or asr.
                    if("nlp".equals(sub) || !"iat".equals(sub) && "asr".equals(sub)) {
                        this.sendRcReady(contentJson);
                    }

                    this.writeResultLog(wakeId, streamId, aiuiSid, timestamp, p_bos, p_eos, params, sub, contentJson);
                }
            }

            // Only a last result can end the stream from this path.
            if(isLastResult) {
                this.checkAndNotifyStreamEnd(wakeId, streamId);
            }

        }
    }

    public MscApi.AiuiListener getAiuiListener() {
        return this.aiuiListener;
    }

    /**
     * Each call prepares the writer, creates the stream's .txt file and closes it again. The
     * record is sid, error and des lines followed by a blank line.
     */
    public final void writeErrorLog(String streamId, String sid, int error, String des) throws UnsupportedEncodingException {
        this.resultFileWriter.prepare();
        this.resultFileWriter.createFile(streamId, ".txt", true);
        String session = "sid=" + sid + "\n";
        this.resultFileWriter.write(session.getBytes("utf-8"), true);
        session = "error=" + error + "\n";
        this.resultFileWriter.write(session.getBytes("utf-8"), true);
        session = "des=" + des;
        this.resultFileWriter.write(session.getBytes("utf-8"), true);
        String nextLine = "\n\n";
        this.resultFileWriter.write(nextLine.getBytes("utf-8"), true);
        this.resultFileWriter.close();
    }

    /**
     * For nlp and tpp the summary is also posted through sendResultParams before the timing lines
     * are written. tpp writes no timing lines.
     */
    public final void writeResultLog(String wakeId, String streamId, String sid, long timestamp, long p_bos, long p_eos, JSONObject params, String sub, JSONObject content) throws UnsupportedEncodingException {
        this.resultFileWriter.prepare();
        this.resultFileWriter.createFile(streamId, ".txt", true);
        String session = "sid=" + sid + "\n";
        this.resultFileWriter.write(session.getBytes("utf-8"), true);
        String resultData = content.toString();
        if("nlp".equals(sub)) {
            this.sendResultParams(wakeId, streamId, sid, timestamp, p_bos, p_eos, params, sub, content);
            session = "bos_nlp=" + p_bos + "\n";
            this.resultFileWriter.write(session.getBytes("utf-8"), true);
            session = "eos_nlp=" + p_eos + "\n";
            this.resultFileWriter.write(session.getBytes("utf-8"), true);
        } else if("iat".equals(sub)) {
            session = "bos_iat=" + p_bos + "\n";
            this.resultFileWriter.write(session.getBytes("utf-8"), true);
            session = "eos_iat=" + p_eos + "\n";
            this.resultFileWriter.write(session.getBytes("utf-8"), true);
        } else if("asr".equals(sub)) {
            session = "bos_asr=" + p_bos + "\n";
            this.resultFileWriter.write(session.getBytes("utf-8"), true);
            session = "eos_asr=" + p_eos + "\n";
            this.resultFileWriter.write(session.getBytes("utf-8"), true);
        } else if("tpp".equals(sub)) {
            this.sendResultParams(wakeId, streamId, sid, timestamp, p_bos, p_eos, params, sub, content);
        }

        this.resultFileWriter.write(resultData.getBytes("utf-8"), true);
        String nextLine = "\n\n";
        this.resultFileWriter.write(nextLine.getBytes("utf-8"), true);
        this.resultFileWriter.close();
        if(Logger2.getLogLevel() <= 3) {
            Logger2.debug("AiuiWrap_ResultScheduler", resultData);
            Logger2.debug("AiuiWrap_ResultScheduler", "<---------------------------------------------->");
        }

    }

    /**
     * Writes into the Bundle received with the result, then sends it to the session as a type 1
     * AiuiMessage.
     */
    public final void notifyResult(String sid, String wakeId, String streamId, String result, Bundle data, long timestamp, long p_bos, long p_eos) {
        data.putString("sid", sid);
        data.putString("stream_id", streamId);
        data.putLong("p_rslt", timestamp);
        data.putLong("bos_rslt", p_bos);
        data.putLong("eos_rslt", p_eos);
        data.putString("wake_id", wakeId);
        data.putString("tag", this.statistics.getText(wakeId, streamId));
        SystemProperties2 iat = this.statistics.getLastEvent(wakeId, streamId, "iat");
        // Timing of the last iat result: begin 1000, end 3000, iat at 3200 gives bos_iat 2200 and
        // eos_iat 200. With no end time, p_eos and eos_iat are -1; with no begin time, bos_iat is
        // the raw iat timestamp.
        if(iat != null) {
            Long _beginTime = this.statistics.getStartTime(wakeId, streamId);
            Long _endTime = this.statistics.getEndTime(wakeId, streamId);
            long p_iat = iat.getTimestamp();
            if(_beginTime == null) {
                _beginTime = Long.valueOf(0L);
            }

            if(_endTime == null) {
                _endTime = Long.valueOf(-1L);
            }

            long _bos_iat = p_iat - _beginTime.longValue();
            long _eos_iat = -1L;
            if(-1L != _endTime.longValue()) {
                _eos_iat = p_iat - _endTime.longValue();
            }

            data.putLong("p_bos", _beginTime.longValue());
            data.putLong("p_eos", _endTime.longValue());
            data.putLong("bos_iat", Long.valueOf(_bos_iat));
            data.putLong("eos_iat", Long.valueOf(_eos_iat));
        }

        data.putString("info", result);
        Message msg = Message.obtain();
        msg.what = 14;
        msg.obj = new AiuiMessage(1, 0, 0, data);
        this.sendToScheduler(msg, false);
    }

    // When a new stream starts and more than five ids are tracked, drops the oldest ones down to three
    public final void trimStreamIds(String wakeId, String streamId) {
        // A repeat result for the current stream never trims; trimming happens only when the
        // stream changes. For example, with 7 ids tracked, 4 are polled and their records removed,
        // leaving 3. Each removal uses the current wakeId.
        if(!streamId.equals(this.lastStreamId)) {
            this.lastStreamId = streamId;
            int i = this.streamIds.size();
            if(i > 5) {
                int num = i - 3;

                for(int j = 0; j < num; ++j) {
                    String record = this.streamIds.poll();
                    this.statistics.removeRecord(wakeId, record);
                }
            }

        }
    }

    /**
     * Builds a JSON summary of an nlp or tpp result and posts it to the AiuiScheduler handler, not
     * the session.
     */
    public final void sendResultParams(String wakeId, String streamId, String sid, long timestamp, long p_bos, long p_eos, JSONObject params, String sub, JSONObject content) {
        JSONObject paramsBundle = new JSONObject();
        JSONObject intent = null;
        String service = "";

        try {
            paramsBundle.put("stream_id", streamId);
            paramsBundle.put("sid", sid);
            paramsBundle.put("sub", sub);
            paramsBundle.put("confidence", this.statistics.getScore(wakeId, streamId));
            if("nlp".equals(sub)) {
                paramsBundle.put("p_nlp_sdk", timestamp);
                paramsBundle.put("bos_nlp", p_bos);
                paramsBundle.put("eos_nlp", p_eos);
                SystemProperties2 iatEvent = this.statistics.getLastEvent(wakeId, streamId, "iat");
                if(iatEvent != null) {
                    Long _beginTime = this.statistics.getStartTime(wakeId, streamId);
                    Long _endTime = this.statistics.getEndTime(wakeId, streamId);
                    long p_iat = iatEvent.getTimestamp();
                    if(_beginTime == null) {
                        _beginTime = Long.valueOf(0L);
                    }

                    if(_endTime == null) {
                        _endTime = Long.valueOf(-1L);
                    }

                    // Same defaults as notifyResult: a missing begin counts as 0, and a missing
                    // end leaves eosIat at -1.
                    Long bosIat = p_iat - _beginTime.longValue();
                    Long eosIat = Long.valueOf(-1L);
                    if(-1L != _endTime.longValue()) {
                        eosIat = Long.valueOf(p_iat - _endTime.longValue());
                    }

                    paramsBundle.put("p_bos", _beginTime);
                    paramsBundle.put("p_eos", _endTime);
                    paramsBundle.put("bos_iat", bosIat);
                    paramsBundle.put("eos_iat", eosIat);
                }
            } else if("tpp".equals(sub)) {
                paramsBundle.put("p_tpp_sdk", timestamp);
                paramsBundle.put("bos_tpp", p_bos);
                paramsBundle.put("eos_tpp", p_eos);
            }

            paramsBundle.put("params", params);
            // rc stays -1 when there is no intent, the intent lacks rc, or the intent cannot be
            // read. service is added only when an intent exists.
            int rc = -1;

            try {
                if(content.has("intent")) {
                    intent = content.getJSONObject("intent");
                    service = intent.optString("service", "");
                    rc = intent.optInt("rc", -1);
                    paramsBundle.put("service", service);
                }
            } catch (JSONException e) {
                Logger2.error("AiuiWrap_ResultScheduler", "", e);
            }

            paramsBundle.put("rc", rc);
            Bundle bundle = new Bundle();
            bundle.putString("params", paramsBundle.toString());
            Message msg = Message.obtain();
            msg.what = 1;
            // The summary travels as a string under "params" inside a Command.
            msg.obj = new Command(12, 1, 0, bundle);
            this.postMessage(msg, false);
        } catch (JSONException e) {
            Logger2.error("AiuiWrap_ResultScheduler", "", e);
        }

    }

    private void dispatchMessage(Message message, boolean isInterrupt) {
        this.postMessage(message, isInterrupt);
    }

    /**
     * Dropped when no handler is set. isInterrupt puts the message at the front of the handler's
     * queue.
     */
    public final void postMessage(Message message, boolean isInterrupt) {
        if(this.handler != null) {
            if(isInterrupt) {
                this.handler.sendMessageAtFrontOfQueue(message);
            } else {
                this.handler.sendMessage(message);
            }
        }

    }

    /**
     * Dropped until setMessageScheduler is called. The flag is passed on as the send priority.
     */
    public final void sendToScheduler(Message message, boolean interrupted) {
        if(this.messageScheduler != null) {
            this.messageScheduler.sendMessageWithPriority(message, interrupted);
        }

    }

    public void setMessageScheduler(AiuiSession messageScheduler) {
        this.messageScheduler = messageScheduler;
    }

    public final void sendRcReady(JSONObject resultJson) {
        // rc stays 4 when there is no intent, when the intent lacks rc, or when reading it fails.
        // Only 0 or 3 sends the message: an intent with rc 0 sends it, content with no intent does
        // not.
        int rc = 4;

        try {
            if(resultJson.has("intent")) {
                JSONObject intent = resultJson.getJSONObject("intent");
                if(intent.has("rc")) {
                    rc = intent.getInt("rc");
                } else {
                    Logger2.error("AiuiWrap_ResultScheduler", "resultJson has no value for rc.");
                }
            }
        } catch (JSONException e) {
            Logger2.error("AiuiWrap_ResultScheduler", "", e);
        }

        if(rc == 0 || 3 == rc) {
            Message msg = Message.obtain();
            msg.what = 13;
            this.sendToScheduler(msg, true);
        }

    }
}
