/*
 * Receives speech-engine callbacks through the listener and turns them into per-stream bookkeeping
 * in StreamStats plus Android Messages for the rest of the SDK. Result events go through onResult.
 * It computes timings against the stream's begin and end marks, records the result and its
 * last-result flag, and sends it to the client through the dispatcher. It also decodes and logs
 * the attached content, and after a last result asks checkAndNotifyStreamEnd whether every
 * expected result kind is finished. Error events go through onError, which marks kinds finished so
 * that end check can still pass. onResult, onError and checkAndNotifyStreamEnd synchronize on this
 * instance, which also guards the streamIdQueue and lastStreamId history. engineType and
 * dwaEnabled keep their defaults until loadConfig reads them.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AiuiResultScheduler {
	/**
	 * Static, so it is shared by every instance; only setEngineState writes it, from state events
	 * (code 3).
	 */
	public static volatile int engineState = 1;
	public EngineWorker handler = null;
	public String engineType = "cloud";
	/**
	 * Stream ids from results and errors, in first-seen order without duplicates; trimStreamIds
	 * polls the oldest ones from the head.
	 */
	public Queue<String> streamIdQueue = new ConcurrentLinkedQueue<String>();
	/**
	 * The stream most recently handled; trimStreamIds compares against it to detect that a new
	 * stream has started.
	 */
	public String lastStreamId = null;
	public StreamStats statistics;
	public FileLogWriter fileWriter;
	/**
	 * When true, iat results with a non-empty origin are neither recorded nor sent to the client.
	 */
	public boolean dwaEnabled;
	public MessageDispatcher dispatcher;

	/**
	 * dispatcher stays null until setDispatcher is called, and until then postToDispatcher drops
	 * every message.
	 */
	public AiuiResultScheduler(EngineWorker engineWorker) {
		handler = engineWorker;
		this.statistics = StreamStats.getInstance();
		fileWriter = new FileLogWriter();
	}

	/**
	 * With no stats record the stream counts as ended at once. Otherwise it needs an end mark plus
	 * a finished flag for each kind the engine type expects. For example, "cloud" on a normal
	 * stream needs iat, nlp and tpp, while "local" needs only asr. A stream id starting with
	 * "text" skips asr and iat. Any other engine type needs all four.
	 */
	public void checkAndNotifyStreamEnd(String wakeId, String streamId) {
		synchronized (this) {
			SpeechLog.info("AiuiWrap_ResultScheduler", "checkAndNotifyStreamEnd wakeId = " + wakeId
					+ ", streamId = " + streamId);

			boolean isStatRecordExist = this.statistics.hasRecord(wakeId, streamId);
			boolean isStreamEnd = false;

			if (!isStatRecordExist) {
				SpeechLog.info("AiuiWrap_ResultScheduler", "no " + streamId + " in statistic list, stream end");
				isStreamEnd = true;
			} else {
				boolean isLocalResultEnd = false;
				boolean isIatResultEnd = false;
				boolean isNlpResultEnd = false;
				boolean isTppResultEnd = false;
				boolean isText = false;

				if (streamId.startsWith("text")) {
					isText = true;
					SpeechLog.info("AiuiWrap_ResultScheduler", "isText");
				}

				// A null end mark means recording has not ended, so the stream cannot end even if
				// every flag is already set.
				Long lastBlockTime = this.statistics.getEnd(wakeId, streamId);

				if (!isText && !"cloud".equals(engineType)) {
					isLocalResultEnd = this.statistics.getFlag(wakeId
							, streamId, "asr");
				} else {
					isLocalResultEnd = true;
				}

				if (!isText && !"local".equals(engineType)) {
					isIatResultEnd = this.statistics.getFlag(wakeId, streamId
							, "iat");
				} else {
					isIatResultEnd = true;
				}

				if ("local".equals(engineType)) {
					isNlpResultEnd = true;
				} else {
					isNlpResultEnd = this.statistics.getFlag(wakeId, streamId
							, "nlp");
				}

				if ("local".equals(engineType)) {
					isTppResultEnd = true;
				} else {
					isTppResultEnd = this.statistics.getFlag(wakeId, streamId
							, "tpp");
				}

				SpeechLog.info("AiuiWrap_ResultScheduler", "lastBlockTime = " + lastBlockTime + ", " +
						"isLocalResultEnd = " + isLocalResultEnd + ", isIatResultEnd = " +
						isIatResultEnd + ", isNlpResultEnd = " + isNlpResultEnd + ", isTppResultEnd = " +
						isTppResultEnd);

				if (null != lastBlockTime
						&& isLocalResultEnd
						&& isIatResultEnd
						&& isNlpResultEnd
						&& isTppResultEnd) {
					isStreamEnd = true;
					SpeechLog.info("AiuiWrap_ResultScheduler", "stream end");
				}
			}

			// Message 20 carries the wakeId and goes to the back of the dispatcher queue.
			if (isStreamEnd) {
				Message msg = Message.obtain();
				msg.what = 20;
				msg.obj = wakeId;
				postToDispatcher(msg, false);
			}
		}
	}

	public MscApi.ResultCallback getListener() {

		return this.listener;
	}

	/**
	 * Routes each event by info.code: 1 result, 2 error, 3 state change, 8 command return, 13 and
	 * 14 connection changes; any other code is only logged.
	 */
	public final MscApi.ResultCallback listener = new MscApi.ResultCallback() {

		@Override
		public void onReply(String sid, MscApi.ResultInfo info) {

			Message msg = null;
			switch (info.code) {
			case 1: {
				if (SpeechLog.getLogLevel() <= 3) {
					SpeechLog.debug("AiuiWrap_ResultScheduler", "AiuiListener onEvent | appid = " + sid
							+ ", EVENT_RESULT");
				}
				long currRslt = System.currentTimeMillis();

				try {
					String strResult = info.params;
					Bundle bundle = info.extra;
					// The session id used downstream comes from the bundle, not from the
					// callback's sid, which is only logged; the "tag" value is the stream id that
					// statistics maps back to a wakeId.
					String resultSid = bundle.getString("sid");
					String packetId = bundle.getString("tag");
					String wakeId = AiuiResultScheduler.this.statistics.findWakeId(packetId);

					// A malformed result throws up to here, so parse failures are logged and that
					// event is dropped.
					onResult("faked", strResult, bundle, resultSid, wakeId, packetId,

							currRslt);
				} catch (UnsupportedEncodingException e) {
					SpeechLog.errorThrowable("AiuiWrap_ResultScheduler", "", e);
				} catch (JSONException e) {
					SpeechLog.errorThrowable("AiuiWrap_ResultScheduler", "", e);
				}

				break;
			}
			case 2: {
				SpeechLog.error("AiuiWrap_ResultScheduler", "AiuiListener onEvent | appid = " + sid
						+ ", EVENT_ERROR");
				int errorCode = info.seq;
				String errInfo = info.params;
				Bundle bundle = info.extra;
				// An error without a tag gets the stream id "special", which lets onError pass its
				// record check; wakeId then stays null.
				String packetId = bundle == null ? null : bundle.getString("tag");
				String wakeId = null;
				if(TextUtils.isEmpty(packetId)){
					SpeechLog.warn("AiuiWrap_ResultScheduler", "EVENT_ERROR | streamId is empty set to special");
					packetId = "special";
				}else{
					wakeId = AiuiResultScheduler.this.statistics.findWakeId(packetId);
				}
				String sub = "[engine_type=cloud]" + errInfo;

				// Reporting the error as "nlp" makes onError mark both nlp and iat finished for
				// the stream.
				onError(wakeId, packetId, null, "nlp", errorCode, sub);

				break;
			}
			case 3: {
				// The state is stored before the switch, so unknown values are stored too, not
				// just logged.
				AiuiResultScheduler.setEngineState(info.seq);
				switch (info.seq) {
					case 1:
						if (SpeechLog.getLogLevel() <= 3) {
							SpeechLog.debug("AiuiWrap_ResultScheduler", "AiuiListener onEvent | appid = " + sid
									+ ", EVENT_STATE STATE_IDLE");
						}
						break;

					case 2:
						if (SpeechLog.getLogLevel() <= 3) {
							SpeechLog.debug("AiuiWrap_ResultScheduler", "AiuiListener onEvent | appid = " + sid
									+ ", EVENT_STATE STATE_READY");
						}
						break;

					case 3:
						if (SpeechLog.getLogLevel() <= 3) {
							SpeechLog.debug("AiuiWrap_ResultScheduler", "AiuiListener onEvent | appid = " + sid
									+ ", EVENT_STATE STATE_WORKING");
						}
						break;
					default:
						SpeechLog.error("AiuiWrap_ResultScheduler", "AiuiListener onEvent | appid = " + sid
								+ ", EVENT_STATE, unknown state = " + info.seq);
				}
				break;
			}
			case 8: {
				if (SpeechLog.getLogLevel() <= 3) {
					SpeechLog.debug("AiuiWrap_ResultScheduler", "AiuiListener onEvent | appid = " + sid
							+ ", EVENT_CMD_RETURN");
				}

				msg = Message.obtain();
				msg.what = 4;
				// info.extra must be non-null here, since the command text is copied into its
				// "info" key before wrapping.
				info.extra.putString("info", info.params);
				msg.obj = new EngineMessage(info.code, info.seq, info.flag, info.extra);
				postMessage(msg, false);

				break;
			}
			case 13: {
				if (SpeechLog.getLogLevel() <= 3) {
					SpeechLog.debug("AiuiWrap_ResultScheduler", "AiuiListener onEvent | appid = " + sid
							+ ", EVENT_CONNECTED_TO_SERVER");
				}

				msg = Message.obtain();
				msg.what = 2;
				// Connect and disconnect both post message 2 to the handler; receivers can tell
				// them apart only by the EngineMessage's first value, 13 or 14.
				EngineMessage outMsg = new EngineMessage(info.code, 0, 0, null);
				msg.obj = outMsg;
				postMessage(msg, false);

				break;
			}
			case 14: {
				if (SpeechLog.getLogLevel() <= 3) {
					SpeechLog.debug("AiuiWrap_ResultScheduler", "AiuiListener onEvent | appid = " + sid
							+ ", EVENT_SERVER_DISCONNECTED");
				}

				msg = Message.obtain();

				msg.what = 2;
				EngineMessage outMsg = new EngineMessage(info.code, 0, 0, null);
				msg.obj = outMsg;
				postMessage(msg, false);

				break;
			}
			default:
				if (SpeechLog.getLogLevel() <= 3) {
					SpeechLog.debug("AiuiWrap_ResultScheduler", "AiuiListener onEvent | ignore eventType = "
							+ info.code);
				}
			}
		}
	};

	/**
	 * Appends a record to the per-stream ".txt" file named after packetId: sid, error code and
	 * description, then a blank line.
	 */
	public final void writeErrorLog(String packetId, String sid, int errCode, String errInfo)
			throws UnsupportedEncodingException {

		this.fileWriter.reset();
		this.fileWriter.open(packetId, ".txt", true);
		this.fileWriter.write(("sid=" + sid + "\n").getBytes("utf-8"), true);
		this.fileWriter.write(("error=" + errCode
			+ "\n").getBytes("utf-8"), true);
		this.fileWriter.write(("des=" + errInfo).getBytes("utf-8"), true);
		this.fileWriter
			.write("\n\n".getBytes("utf-8"), true);
		this.fileWriter.close();
	}

	/**
	 * Logs only, except that nlp and tpp results are first forwarded through sendNlpResult. nlp,
	 * iat and asr also get timing lines, while tpp gets none. resultJson is the decoded content,
	 * not the event envelope.
	 */
	public final void writeResultLog(String wakeId, String packetId, String sid, long currRslt,
								long bosResult, long eosResult, JSONObject sessionId,
								String sub, JSONObject resultJson)
			throws UnsupportedEncodingException {

		this.fileWriter.reset();
		this.fileWriter.open(packetId, ".txt", true);
		this.fileWriter.write(("sid=" + sid + "\n").getBytes("utf-8"), true);
		String resultStr = resultJson.toString();

		if ("nlp".equals(sub)) {

			sendNlpResult(wakeId, packetId, sid, currRslt, bosResult, eosResult, sessionId, sub, resultJson);
			this.fileWriter.write(("bos_nlp=" + bosResult + "\n").getBytes("utf-8"), true);
			this.fileWriter.write(("eos_nlp=" + eosResult + "\n").getBytes("utf-8"), true);
		} else if ("iat".equals(sub)) {
			this.fileWriter.write(("bos_iat=" + bosResult + "\n").getBytes("utf-8"), true);
			this.fileWriter.write(("eos_iat=" + eosResult + "\n").getBytes("utf-8"), true);
		} else if ("asr".equals(sub)) {
			this.fileWriter.write(("bos_asr=" + bosResult + "\n").getBytes("utf-8"), true);
			this.fileWriter.write(("eos_asr=" + eosResult + "\n").getBytes("utf-8"), true);
		} else if ("tpp".equals(sub)) {

			sendNlpResult(wakeId, packetId, sid, currRslt, bosResult, eosResult, sessionId, sub, resultJson);
		}
		this.fileWriter.write(resultStr.getBytes("utf-8"), true);
		this.fileWriter
			.write("\n\n".getBytes("utf-8"), true);

		this.fileWriter.close();

		if (SpeechLog.getLogLevel() <= 3) {
			SpeechLog.debug("AiuiWrap_ResultScheduler", resultStr);
			SpeechLog.debug("AiuiWrap_ResultScheduler", "<---------------------------------------------->");
		}
	}

	public void onResult(String origin, String result, Bundle extraInfo,
						 String sid, String wakeId, String packetId, long currRslt)
			throws JSONException, UnsupportedEncodingException {

		String resultStr = null;
		synchronized (this) {
			// The first stream seen becomes lastStreamId, so trimStreamIds does not treat it as a
			// stream change.
			if (TextUtils.isEmpty(this.lastStreamId) == true) {
				this.lastStreamId = packetId;
			}

			if (!this.streamIdQueue.contains(packetId)) {
				this.streamIdQueue.add(packetId);
			}

			// Without a begin mark bosResult stays 0, and without an end mark eosResult stays -1.
			// For example, result at 10500, begin 10000 and end 10300 give 500 and 200.
			long bosResult = 0;
			long eosResult = -1;

			Long bos = null;
			Long eos = null;

			bos = this.statistics.getBegin(wakeId, packetId);
			eos = this.statistics.getEnd(wakeId, packetId);

			if (null != bos) {
				bosResult = currRslt - bos.longValue();
			}

			if (null != eos) {
				eosResult = currRslt - eos.longValue();
			}

			// The envelope must hold data[0].params and data[0].content[0]; otherwise a
			// JSONException propagates and the listener drops the event.
			JSONObject resultJson = new JSONObject(result);
			JSONArray dataArray = resultJson.getJSONArray("data");
			JSONObject dataItemArray0 = dataArray.getJSONObject(0);
			JSONObject paramsJson = dataItemArray0.getJSONObject("params");
			JSONObject contentItemArray0 = dataItemArray0.getJSONArray("content").
					getJSONObject(0);

			String sub = paramsJson.optString("sub");

			// A Boolean is used as is, and the strings "1" and "true" count as true; anything
			// else, including a numeric 1, counts as false. The normalized boolean is written
			// back, so resultStr carries it.
			Object lrstObj = paramsJson.opt("lrst");

			boolean lrst = false;

			if (null != lrstObj) {
				if (lrstObj instanceof Boolean) {
					lrst = ((Boolean) lrstObj).booleanValue();
				} else if (lrstObj instanceof String) {
					if ("1".equals(lrstObj)
							|| "true".equals(lrstObj)) {
						lrst = true;
					}
				}
			}

			paramsJson.put("lrst", lrst);

			resultStr = resultJson.toString();

			// Only streams with a stats record get the result stored and sent; trimming and
			// content logging below run either way.
			if (statistics.hasRecord(wakeId, packetId)) {
				if (dwaEnabled && "iat".equals(sub)
						&& !TextUtils.isEmpty(origin)) {
					// 打开Dwa后忽略AIUI单独返回的iat结果
					if (SpeechLog.getLogLevel() <= 3) {
						SpeechLog.debug("AiuiWrap_ResultScheduler", "dwa ignore AIUI iat result");
					}
				}
				else {

					SpeechSession speechSession = new SpeechSession(sub, origin,
							resultStr, packetId, extraInfo, currRslt, false);

					speechSession.setActive(true);

					statistics.addResult(wakeId, packetId, sub,
							speechSession);

					if (lrst) {

						// The finished flag for this kind is only ever set here, never cleared.
						statistics.setFlag(wakeId, packetId, sub, lrst);
					}

					sendResultToClient(sid, wakeId, packetId, resultStr, extraInfo, currRslt, bosResult,
							eosResult);
					if (SpeechLog.getLogLevel() <= 3) {
						SpeechLog.debug("AiuiWrap_ResultScheduler", "notify " + sub);
					}
				}
			} else {
				if (SpeechLog.getLogLevel() <= 3) {
					SpeechLog.debug("AiuiWrap_ResultScheduler", "no " + packetId
							+ " in statistic list, ignore this " + sub + " result.");
				}
			}
			trimStreamIds(wakeId, packetId);

			if (SpeechLog.getLogLevel() <= 3) {
				SpeechLog.debug("AiuiWrap_ResultScheduler", "sid=" + sid);
				SpeechLog.debug("AiuiWrap_ResultScheduler", origin);
				SpeechLog.debug("AiuiWrap_ResultScheduler", resultStr);
			}

			// The actual payload travels as bytes in extraInfo under the cnt_id key and is decoded
			// as UTF-8. Message 19 is posted to the front of the dispatcher queue whenever cnt_id
			// is present, even if the bytes are missing.
			if (contentItemArray0.has("cnt_id")) {
				String cntId = contentItemArray0.getString("cnt_id");
				String resultStr_unicode = "";
				byte[] contentData = extraInfo.getByteArray(cntId);
				if (contentData != null) {
					resultStr_unicode = new String(contentData, "utf-8");
				} else {
					SpeechLog.error("AiuiWrap_ResultScheduler", "content data is null.");
				}
				Message msg = Message.obtain();
				msg.what = 19;
				this.postToDispatcher(msg, true);

				if(TextUtils.isEmpty(resultStr_unicode)){
					SpeechLog.error("AiuiWrap_ResultScheduler", "resultStr is empty.");
				}else{
					// The content must be JSON. nlp and asr results have their intent code
					// checked, iat results do not, and every kind with content is written to the
					// log file.
					JSONObject resultJson2 = new JSONObject(resultStr_unicode);

					if ("nlp".equals(sub)) {
						handleIntentCode(resultJson2);
					} else if ("iat".equals(sub)) {

					} else if ("asr".equals(sub)) {
						handleIntentCode(resultJson2);
					}

					writeResultLog(wakeId, packetId, sid, currRslt, bosResult, eosResult, paramsJson,
							sub, resultJson2);
				}
			}

			// The end check re-enters this monitor, which is allowed because Java locks are
			// reentrant.
			if (lrst) {
				checkAndNotifyStreamEnd(wakeId, packetId);
			}
		}
	}

	public void onError(String wakeId, String packetId, String sid, String sub,
			int errorCode, String errInfo) {
		synchronized (this) {
			// Errors for unknown streams are ignored, except the "special" id used for untagged
			// errors.
			if (!this.statistics.hasRecord(wakeId, packetId)
					&& !"special".equals(packetId)) {
				if (SpeechLog.getLogLevel() <= 3) {
					SpeechLog.debug("AiuiWrap_ResultScheduler", "no " + packetId
							+ " in statistic list, ignore this " + sub + " error.");
				}
			} else {

				// An nlp error also marks iat finished, so the end check does not wait for an iat
				// result that will not come.
				if ("nlp".equals(sub)) {

					this.statistics
							.setFlag(wakeId, packetId,
									"iat", true);
				}

				this.statistics.setFlag(wakeId, packetId, sub, true);

				Bundle bundle = new Bundle();
				bundle.putString("info", errInfo);
				bundle.putString("wake_id", wakeId);
				bundle.putString("tag", this.statistics.getText(wakeId, packetId));

				Message msg = Message.obtain();
				msg.what = 15;
				// The first value, 2, matches the error event code, just as sendResultToClient
				// uses 1 for results.
				EngineMessage outMsg = new EngineMessage(2, errorCode,
						0, bundle);
				msg.obj = outMsg;
				this.postToDispatcher(msg, false);
			}

			if (SpeechLog.getLogLevel() <= 3) {
				SpeechLog.debug("AiuiWrap_ResultScheduler", "errorCode = " + errorCode + ", des = " + errInfo);
				SpeechLog.debug("AiuiWrap_ResultScheduler", "<---------------------------------------------->");
			}

			// File logging and queueing happen even when the error was ignored above.
			if (!TextUtils.isEmpty(packetId)) {

				if (!this.streamIdQueue.contains(packetId)) {
					this.streamIdQueue.add(packetId);
				}

				try {
					writeErrorLog(packetId, sid, errorCode, errInfo);
				} catch (UnsupportedEncodingException e) {
					SpeechLog.warnThrowable("AiuiWrap_ResultScheduler", "", e);
				}
			}

			// Runs for ignored errors too, and for a stream without a record this posts stream end
			// immediately.
			checkAndNotifyStreamEnd(wakeId, packetId);
		}
	}

	/**
	 * Adds keys to the caller's Bundle in place and sends it as message 14. iat timings are
	 * measured from the last iat result's start time. For example, begin 1000, end 3000 and iat
	 * start 3400 give bos_iat 2400 and eos_iat 400. Without an end mark, p_eos and eos_iat are -1.
	 * Without a begin mark, p_bos is 0 and bos_iat is the raw start time.
	 */
	public final void sendResultToClient(String sid, String wakeId, String streamId, String result, Bundle extraInfo,
			long currRslt, long bosResult, long eosResult) {
		extraInfo.putString("sid", sid);
		extraInfo.putString("stream_id", streamId);
		extraInfo.putLong("p_rslt", currRslt);
		extraInfo.putLong("bos_rslt", bosResult);
		extraInfo.putLong("eos_rslt", eosResult);
		extraInfo.putString("wake_id", wakeId);
		extraInfo.putString("tag", this.statistics.getText(wakeId, streamId));

		SpeechSession sessionId = this.statistics
				.getLastResult(wakeId, streamId, "iat");
		if (null != sessionId) {
			Long bos = this.statistics.getBegin(wakeId, streamId);
			Long eos = this.statistics.getEnd(wakeId, streamId);
			long bos_iat = sessionId.getStartTime();
			long eos_iat = -1L;

			if (null == bos) {
				bos = 0L;
			}

			if (null == eos) {
				eos = -1L;
			}

			if (-1L != eos.longValue()) {
				eos_iat = bos_iat - eos.longValue();
			}

			bos_iat -= bos.longValue();

			extraInfo.putLong("p_bos", bos.longValue());
			extraInfo.putLong("p_eos", eos.longValue());
			extraInfo.putLong("bos_iat", bos_iat);
			extraInfo.putLong("eos_iat", eos_iat);

		}

		extraInfo.putString("info", result);

		Message msg = Message.obtain();
		msg.what = 14;
		EngineMessage outMsg = new EngineMessage(1, 0, 0,
				extraInfo);
		msg.obj = outMsg;
		this.postToDispatcher(msg, false);
	}

	/**
	 * Any "dwa" value other than "0" enables it; the default "0" leaves it off.
	 */
	public void loadConfig() {
		this.engineType = ConfigUtil.getString("speech",
				"intent_engine_type", "cloud");
		this.dwaEnabled = !"0".equals(ConfigUtil.getString("iat",
				"dwa", "0"));
	}

	/**
	 * Runs only when packetId differs from lastStreamId. If the queue then holds more than 5 ids,
	 * it removes the oldest totalSize-3 ids and their stats records; for example, 6 ids leave 3.
	 * Each removal passes the current wakeId.
	 */
	public final void trimStreamIds(String wakeId, String packetId) {
		if (!packetId.equals(this.lastStreamId)) {
			this.lastStreamId = packetId;
			int totalSize = this.streamIdQueue.size();
			if (totalSize > 5) {
				for (int i = 0; i < totalSize - 3; i++) {
					String removedId = this.streamIdQueue.poll();
					this.statistics.removeRecord(wakeId, removedId);
				}
			}

		}
	}

	/**
	 * Builds a JSON summary for nlp or tpp results and posts it to the handler as message 1. A
	 * failure while building the summary aborts without sending. Without an intent, rc stays -1
	 * and service is omitted. iat timings follow the same arithmetic as sendResultToClient.
	 */
	public final void sendNlpResult(String wakeId, String streamId, String sid, long currRslt, long bosResult,
			long eosResult, JSONObject jSessionID, String sub, JSONObject resultJson) {
		JSONObject sndJson = new JSONObject();
		try {
			sndJson.put("stream_id", streamId);
			sndJson.put("sid", sid);
			sndJson.put("sub", sub);
			sndJson.put("confidence", this.statistics.getScore(wakeId, streamId));

			if ("nlp".equals(sub)) {
				sndJson.put("p_nlp_sdk", currRslt);
				sndJson.put("bos_nlp", bosResult);
				sndJson.put("eos_nlp", eosResult);

				SpeechSession sessionId = this.statistics.getLastResult(wakeId, streamId,
						"iat");
				if (null != sessionId) {
					Long bos = this.statistics.getBegin(wakeId, streamId);
					Long eos = this.statistics.getEnd(wakeId, streamId);
					long bos_iat = sessionId.getStartTime();
					long eos_iat = -1L;

					if (null == bos) {
						bos = 0L;
					}

					if (null == eos) {
						eos = -1L;
					}

					if (-1L != eos.longValue()) {
						eos_iat = bos_iat - eos.longValue();
					}

					bos_iat -= bos.longValue();

					sndJson.put("p_bos", bos.longValue());
					sndJson.put("p_eos", eos.longValue());
					sndJson.put("bos_iat", bos_iat);
					sndJson.put("eos_iat", eos_iat);
				}
			} else if ("tpp".equals(sub)) {
				sndJson.put("p_tpp_sdk", currRslt);
				sndJson.put("bos_tpp", bosResult);
				sndJson.put("eos_tpp", eosResult);
			}

			// This is the envelope's params object, already carrying the normalized lrst boolean.
			sndJson.put("params", jSessionID);
		} catch (JSONException e) {
			SpeechLog.errorThrowable("AiuiWrap_ResultScheduler", "", e);
			return;
		}

		String raw = null;
		int rc = -1;

		try {
			if (resultJson.has("intent")) {
				JSONObject intentJson = resultJson
						.getJSONObject("intent");
				raw = intentJson.optString("service", "");
				rc = intentJson.optInt("rc", -1);
				sndJson.put("service", raw);
			}
		} catch (JSONException e) {
			SpeechLog.errorThrowable("AiuiWrap_ResultScheduler", "", e);
		}

		try {
			sndJson.put("rc", rc);

			Bundle bundle = new Bundle();
			bundle.putString("params", sndJson.toString());

			Message uMessage = Message.obtain();
			uMessage.what = 1;
			NotifyMessage engineMessage = new NotifyMessage(12, 1, 0,
					bundle);
			uMessage.obj = engineMessage;
			// Goes to the EngineWorker handler, unlike client results and errors, which go to the
			// dispatcher.
			this.sendMessage(uMessage, false);
		} catch (JSONException e) {
			SpeechLog.errorThrowable("AiuiWrap_ResultScheduler", "", e);
		}

	}

	private void postMessage(Message msg, final boolean atFront) {

		sendMessage(msg, atFront);
	}

	/**
	 * Drops the message when no handler is set; atFront jumps it ahead of queued messages.
	 */
	public final void sendMessage(Message msg, final boolean atFront) {

		if(this.handler!=null){
			if (atFront == true) {
				this.handler.sendMessageAtFrontOfQueue(msg);
			} else {
				this.handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Drops the message when no dispatcher has been set.
	 */
	public final void postToDispatcher(Message msg, final boolean atFront) {

		if (this.dispatcher != null) {
			this.dispatcher.dispatch(msg, atFront);
		}
	}

	public static int setEngineState(int state) {
		engineState = state;
		return engineState;
	}

	public static int getState() {
		return engineState;
	}

	public void setDispatcher(MessageDispatcher v) {

		this.dispatcher = v;
	}

	/**
	 * rc defaults to 4 when there is no intent, no rc, or a parse failure. Only rc 0 or 3 posts
	 * message 13 to the front of the dispatcher queue; for example, {"intent":{"rc":3}} posts it,
	 * while {"intent":{}} posts nothing.
	 */
	public final void handleIntentCode(JSONObject result) {
		int rc = 4;

		try {
			if (result.has("intent")) {
				JSONObject intent = result.getJSONObject("intent");

				if (intent.has("rc")) {
					rc = intent.getInt("rc");
				} else {
					SpeechLog.error("AiuiWrap_ResultScheduler", "resultJson has no value for rc.");
				}
			}
		} catch (JSONException e) {

			SpeechLog.errorThrowable("AiuiWrap_ResultScheduler", "", e);
		}

		if (0 == rc || 3 == rc) {
			Message msg = Message.obtain();
			msg.what = 13;
			this.postToDispatcher(msg, true);
		}
	}
}
