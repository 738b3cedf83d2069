/*
 * Turns recognizer output into ViaAsrResult entries, serialized as JSON or XML according to the
 * requested result format. Three overridden entry points dispatch on that format string. Grammar
 * contents pass a confidence filter and become one result, with the first content as primary and
 * the rest as extras. Verify results combine wake, lpc and vpr sections, and enroll results
 * combine vpr counts with wake callback data. Each builder appends at most one result to the
 * caller's list, and the JSON grammar path keeps two counters across calls, so its output depends
 * on the order of calls on the same instance.
 */
package com.solnetor.speechsdk.core;

import android.text.TextUtils;

import com.solnetor.yd.aitalk.AitalkContent;
import com.solnetor.yd.aitalk.Slot;
import com.solnetor.yd.speech.ViaAsrResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultsAnalyser2 extends ResultsAnalyser {
    private static final String TAG = "ResultsAnalyser";

    /**
     * Serial stamped into each JSON grammar result as "sn". It is pre-incremented in
     * buildSuiteJson, so the first result carries 1, and it only grows and is never reset here.
     */
    public int sessionSerial = 0;
    /**
     * Last serial that buildJsonString treated as fixed, used to choose between append and
     * replace. It is updated to the current serial only for a dwa content that is not enabled. It
     * starts at 0, so a first dwa result with serial 1 appends.
     */
    public int lastPage = 0;

    @Override
    public int analyseAitalkResults(String resultFmt, List<AitalkContent> contents, List<ViaAsrResult> desResults, int confidence, boolean isLast) {
        // The debug text is only built when the logger level is at most 3, so the concatenation is
        // skipped at higher levels.
        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug(TAG, "analyseAitalkResults | resultFormat: " + resultFmt);
        }
        int size = contents.size();
        if (size == 0) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "aitalkResults.size: " + size);
            }
            return 0;
        } else {
            if ("json".equals(resultFmt)) {
                buildSuiteJson(contents, desResults, confidence, isLast);
            } else if ("xml".equals(resultFmt)) {
                buildSuiteXml(contents, desResults, confidence);
            }
            return desResults != null ? desResults.size() : 0;
        }
    }

    /**
     * Filters contents against the confidence threshold, builds the JSON string with the next
     * serial and adds one result whose confidence is that of the first surviving content. A serial
     * is consumed even when nothing is added, so consecutive results can skip serial numbers.
     */
    public final void buildSuiteJson(List<AitalkContent> contents, List<ViaAsrResult> desResults, int confidence, boolean isLast) {
        List<AitalkContent> effectiveContents = AitalkResultHelper.filterByConfidence(contents, confidence);
        // sessionSerial increments before the string is built, also when the filtered list is null
        // or empty and buildJsonString returns null.
        String resultStr = buildJsonString(effectiveContents, ++this.sessionSerial, isLast);
        if (!TextUtils.isEmpty(resultStr) && effectiveContents != null && !effectiveContents.isEmpty()) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "buildSuiteJson | effectiveResults: " + effectiveContents);
            }
            ViaAsrResult desResult = new ViaAsrResult("1.1", effectiveContents.get(0).confidence, 1, this.resultSource, "", resultStr);
            Logger2.info(TAG, "buildSuiteJson | result = " + desResult);
            desResults.add(desResult);
        } else {
            Logger2.error(TAG, "buildSuiteJson | has no desResult");
        }

    }

    /**
     * Returns null for a null or empty list, or when building throws. The first content fills the
     * top-level fields, and each further content becomes one object in the "ext" array, filled the
     * same way by fillContentJson.
     */
    public final String buildJsonString(List<AitalkContent> contents, int serial, boolean isLast) {
        if (contents != null && !contents.isEmpty()) {
            int i;
            // Invalid slots are removed from each content in place before serialization. A content
            // left with no slots is only logged, not dropped, and is still serialized.
            for (i = 0; i < contents.size(); ++i) {
                List<Slot> slots = contents.get(i).slots;
                AitalkResultHelper.removeInvalidSlots(slots);
                if (slots == null || slots.isEmpty()) {
                    Logger2.error(TAG, "getAitalkContents Slot ERROR.");
                }
            }

            try {
                JSONObject jResult = new JSONObject();
                jResult.put("engine", "local");
                jResult.put("sn", serial);
                jResult.put("ls", isLast);
                jResult.put("bg", 0);
                jResult.put("ed", 0);
                // Only the first content feeds the paging fields and the top-level sc and ws; the
                // dwa flags of the other contents are not consulted.
                AitalkContent content = contents.get(0);
                if (content.isDwa) {
                    // Append when following the last fixed serial, otherwise replace the range since it
                    boolean isRpl = this.lastPage + 1 != serial;
                    // With lastPage 3 and serial 4 this writes "pgs":"apd". With lastPage 3 and
                    // serial 7 it writes "pgs":"rpl" and an "rg" of [4,6], covering the serials
                    // between the last fixed one and this one.
                    jResult.put("pgs", isRpl ? "rpl" : "apd");
                    Object rg;
                    if (isRpl) {
                        JSONArray range = new JSONArray();
                        range.put(this.lastPage + 1);
                        range.put(serial - 1);
                        rg = range;
                    } else {
                        rg = "apd";
                    }
                    // In the append case this writes "pgs" a second time with the same "apd"
                    // value, so only one "pgs" key remains.
                    jResult.put(isRpl ? "rg" : "pgs", rg);
                    // Only a content that is not enabled fixes its serial as lastPage. Enabled
                    // ones leave it unchanged, so the next call replaces from the same start: with
                    // lastPage 3, enabled results at serials 4 and 5 give apd and then rpl with
                    // range [4,4].
                    if (!content.enabled) {
                        this.lastPage = serial;
                    }
                }

                fillContentJson(jResult, content);
                if (1 < contents.size()) {
                    JSONArray extSlotArray = new JSONArray();

                    for (i = 1; i < contents.size(); ++i) {
                        JSONObject jextSlot = new JSONObject();
                        AitalkContent sub = contents.get(i);
                        fillContentJson(jextSlot, sub);
                        extSlotArray.put(jextSlot);
                    }

                    jResult.put("ext", extSlotArray);
                }

                return jResult.toString();
            } catch (Exception e) {
                Logger2.error(TAG, "", e);
            }
        }

        return null;
    }

    /**
     * Writes "sc" and a "ws" array with one object per slot. Each slot object holds a "cw" array
     * with one entry per word, pairing words[i] with ids[i] and repeating the slot confidence, so
     * ids must be at least as long as words. Exceptions are caught and only logged, leaving
     * jResult with whatever keys were added before the failure.
     */
    public static void fillContentJson(JSONObject jResult, AitalkContent content) {
        try {
            jResult.put("sc", content.confidence);
            List<Slot> slots = content.slots;
            JSONArray slotArray = new JSONArray();
            Iterator iterator = slots.iterator();

            // The outer loop runs exactly once: the inner loop drains the iterator, and the break
            // follows the put.
            while (true) {
                while (iterator.hasNext()) {
                    Slot slot = (Slot) iterator.next();
                    JSONObject jslot = new JSONObject();
                    jslot.put("bg", 0);
                    jslot.put("slot", slot.name);
                    JSONArray wsArray = new JSONArray();
                    // "cw" is attached before it is filled; the words added to wsArray afterwards
                    // still appear because the same array object is referenced.
                    jslot.put("cw", wsArray);

                    for (int i = 0; i < slot.words.length; ++i) {
                        JSONObject jw = new JSONObject();
                        jw.put("sc", slot.confidence);
                        jw.put("gm", 0);
                        jw.put("w", slot.words[i]);
                        jw.put("id", slot.ids[i]);
                        wsArray.put(jw);
                    }

                    slotArray.put(jslot);
                }

                jResult.put("ws", slotArray);
                break;
            }
        } catch (Exception e) {
            Logger2.error(TAG, "", e);
        }

    }

    /**
     * Follows the same flow as buildSuiteJson but uses no serial. No result is added when
     * buildXmlString returns null, which includes the case of any enabled dwa content in the
     * filtered list.
     */
    public final void buildSuiteXml(List<AitalkContent> contents, List<ViaAsrResult> desResults, int confidence) {
        List<AitalkContent> effectiveContents = AitalkResultHelper.filterByConfidence(contents, confidence);
        String resultStr = buildXmlString(effectiveContents);
        if (!TextUtils.isEmpty(resultStr) && effectiveContents != null && !effectiveContents.isEmpty()) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "buildXml | effectiveResults = " + effectiveContents);
            }

            ViaAsrResult desResult = new ViaAsrResult("1.1", effectiveContents.get(0).confidence, 1, this.resultSource, "", resultStr);
            Logger2.info(TAG, "buildSuiteXml | result = " + desResult);
            desResults.add(desResult);
        } else {
            Logger2.error(TAG, "buildXml has no desResult");
        }

    }

    /**
     * Builds one ResultData per content with usable slots. The first one is written as the root's
     * result block and the rest go under "ext_results". Returns null for a null or empty list,
     * when no content yields data, or as soon as any content is both dwa and enabled, even if
     * earlier contents were fine.
     */
    public final String buildXmlString(List<AitalkContent> contents) {
        if (contents != null && !contents.isEmpty()) {
            List<ResultData> resultDatas = new ArrayList();

            for (int i = 0; i < contents.size(); ++i) {
                AitalkContent c = contents.get(i);
                if (c.isDwa && c.enabled) {
                    return null;
                }

                List<Slot> slots = c.slots;
                AitalkResultHelper.removeInvalidSlots(slots);
                if (slots != null && !slots.isEmpty()) {
                    ResultData resultData = buildResult(slots);
                    if (resultData != null) {
                        // The content confidence travels in the sessionId field of ResultData, and
                        // writeResultXml reads it back into the top-level "confidence" element.
                        resultData.setSessionId(c.confidence + "");
                        resultDatas.add(resultData);
                    }
                } else {
                    Logger2.error(TAG, "getAitalkContents Slot ERROR.");
                }
            }

            if (!resultDatas.isEmpty()) {
                XmlDoc doc = new XmlDoc();
                XmlElement bizResult = doc.createRoot("biz_result");
                XmlElement version = bizResult.addSubElement("version");
                version.setValue("1.1");
                XmlElement engine = bizResult.addSubElement("engine");
                engine.setValue("local");
                ResultData data = (ResultData) resultDatas.get(0);
                writeResultXml(bizResult, data);
                if (1 < resultDatas.size()) {
                    XmlElement extResults = bizResult.addSubElement("ext_results");

                    for (int i = 1; i < resultDatas.size(); ++i) {
                        ResultData d = (ResultData) resultDatas.get(i);
                        XmlElement object = extResults.addSubElement("object");
                        writeResultXml(object, d);
                    }
                }

                return XmlWriter.toXmlString(doc);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Writes one result block into bizResult, reading each field from where buildResult stored it.
     * "rawtext" comes from status (the concatenated first words) and the top "confidence" from
     * sessionId (the content confidence). "focus" comes from format (pipe-joined slot names) and
     * the inner "confidence" from text (pipe-joined slot scores). Under "object", each span
     * becomes an element named by the item key, with the word as its value and the id as an
     * attribute; null items or span arrays are skipped.
     */
    public static void writeResultXml(XmlElement bizResult, ResultData data) {
        XmlElement rawtext = bizResult.addSubElement("rawtext");
        rawtext.setValue(data.getStatus());
        XmlElement confidence = bizResult.addSubElement("confidence");
        confidence.setValue(data.getSessionId());
        XmlElement result = bizResult.addSubElement("result");
        XmlElement focus = result.addSubElement("focus");
        focus.setValue(data.getFormat());
        XmlElement cf = result.addSubElement("confidence");
        cf.setValue(data.getText());
        XmlElement object = result.addSubElement("object");
        Iterator iterator = data.getItems().iterator();

        while (iterator.hasNext()) {
            ResultData.ResultItem item = (ResultData.ResultItem) iterator.next();
            if (item == null || item.spans == null) {
                continue;
            }

            for (int i = 0; i < item.spans.length; ++i) {
                XmlElement key = object.addSubElement(item.key);
                key.setValue(item.spans[i].word);
                key.addAttribute("id", item.spans[i].phone);
            }
        }

    }

    /**
     * Joins slot names into format and slot confidences into score with "|", and concatenates each
     * slot's first word into rawText with no separator. It also makes one item per slot whose
     * spans pair each word with its id. For example, slots "<name>" (confidence 80, words Tom and
     * Tim) and "WFST" (60, call) give format "name|wfst", score "80|60" and rawText "Tomcall".
     * Each slot needs at least one word, and at least as many ids as words.
     */
    public static ResultData buildResult(List<Slot> slots) {
        ResultData result = new ResultData();
        String format = "";
        String rawText = "";
        String score = "";
        Iterator iterator = slots.iterator();

        // Runs once; the return statements end it after the iterator is drained.
        while (true) {
            while (iterator.hasNext()) {
                Slot slot = (Slot) iterator.next();
                String key = stripTags(slot.name);
                // The comparison happens after tag stripping, so both "WFST" and "<WFST>" become
                // "wfst".
                if ("WFST".equals(key)) {
                    key = "wfst";
                }

                if (format.length() > 0) {
                    format = format + "|";
                }

                format = format + key;
                if (score.length() > 0) {
                    score = score + "|";
                }

                score = score + slot.confidence;
                rawText = rawText + slot.words[0];
                String text = "";
                String id = "";
                ResultData.ResultSpan[] spans = new ResultData.ResultSpan[slot.words.length];

                for (int i = 0; i < slot.words.length; ++i) {
                    text = slot.words[i];
                    id = slot.ids[i] + "";
                    if (3 >= Logger2.getLogLevel()) {
                        Logger2.debug(TAG, "key =" + key + ", text = " + text + ", id = " + id);
                    }

                    ResultData.ResultSpan span = new ResultData.ResultSpan();
                    spans[i] = span;
                    span.word = text;
                    span.phone = id;
                }

                ResultData.ResultItem item = new ResultData.ResultItem();
                item.key = new String(key);
                item.spans = spans;
                result.addItem(item);
            }

            // Returns null when the joined names are empty, which happens with no slots or when
            // every name strips down to an empty string.
            if (format.length() == 0) {
                return null;
            }

            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "focus = " + format + ", rawText = " + rawText + ", confidence = " + score);
            }

            result.setFormat(format);
            result.setStatus(rawText);
            result.setText(score);
            return result;
        }
    }

    /**
     * Removes every "<" and ">" anywhere in the name, not only at the ends, so "<a<b>>" becomes
     * "ab". A null name throws.
     */
    public static String stripTags(String name) {
        return name.replace("<", "").replace(">", "");
    }

    @Override
    public int analyseSuiteResults(String resultFmt, List<ViaAsrResult> desResults, VoiceConfig verifyResult) {
        if (desResults == null) {
            Logger2.error(TAG, "analyseVerifyResults | desResults = null");
            return 0;
        } else if (verifyResult == null) {
            Logger2.error(TAG, "analyseVerifyResults | verifyResult = null");
            return 0;
        } else {
            if ("xml".equals(resultFmt)) {
                buildSuiteVerifyXml(desResults, verifyResult);
            } else if ("json".equals(resultFmt)) {
                buildSuiteVerifyJson(desResults, verifyResult);
            } else {
                Logger2.error(TAG, "analyseWakeResults | unsupported resultFormat = " + resultFmt);
            }

            return desResults.size();
        }
    }

    /**
     * Builds a biz_result with version, an empty rawtext and the overall status. These are
     * followed by up to three result blocks in the fixed order wake, lpc, vpr, each present only
     * when its VoiceConfig part is non-null, plus an optional snr. It always adds exactly one
     * result, with source "wake", whose focus value records which blocks were written.
     */
    public final void buildSuiteVerifyXml(List<ViaAsrResult> desResults, VoiceConfig verifyResult) {
        // Bitmask of written blocks: 256 is OR-ed in for the fallback block and 512 for the
        // prosody block, while the lpc block adds no bit. With both present the value is 768, and
        // with neither it is 0.
        int focus = 0;
        XmlElement result_fall = null;
        VoiceConfig.ModelEntry wake = verifyResult.fallbackModel;

        XmlElement sub;
        if (wake != null) {
            result_fall = new XmlElement("result");
            sub = result_fall.addSubElement("focus");
            sub.setValue("wake");
            sub = result_fall.addSubElement("object");
            // An enabled fallback writes type as id, id as score and offset and length as bos and
            // eos, plus the joined parameter values when they are non-empty. A disabled one writes
            // only name and path in the id and score elements.
            if (verifyResult.fallbackModel.enabled) {
                sub.addSubElement("status").setValue("success");
                sub.addSubElement("id").setValue(verifyResult.fallbackModel.type + "");
                sub.addSubElement("score").setValue(verifyResult.fallbackModel.id + "");
                sub.addSubElement("bos").setValue(verifyResult.fallbackModel.offset + "");
                sub.addSubElement("eos").setValue(verifyResult.fallbackModel.length + "");
                String value = verifyResult.fallbackModel.joinParamValues();
                if (!TextUtils.isEmpty(value)) {
                    sub.addSubElement("word_score").setValue(value);
                }
            } else {
                sub.addSubElement("status").setValue("fail");
                sub.addSubElement("id").setValue(verifyResult.fallbackModel.name);
                sub.addSubElement("score").setValue(verifyResult.fallbackModel.path);
            }

            focus |= 256;
        }

        XmlElement result_lpc = null;
        VoiceConfig.ModelEntry lpc = verifyResult.voiceModel;
        if (lpc != null) {
            result_lpc = new XmlElement("result");
            sub = result_lpc.addSubElement("focus");
            sub.setValue("lpc");
            sub = result_lpc.addSubElement("object");
            // The lpc block always reports success, whatever the model's state.
            sub.addSubElement("status").setValue(statusText(true));
            sub.addSubElement("id").setValue(verifyResult.voiceModel.type + "");
            sub.addSubElement("score").setValue(verifyResult.voiceModel.id + "");
            sub.addSubElement("bos").setValue(verifyResult.voiceModel.offset + "");
            sub.addSubElement("eos").setValue(verifyResult.voiceModel.length + "");
        }

        XmlElement result_vpr = null;
        VoiceConfig.ProsodyConfig vpr = verifyResult.prosody;
        if (vpr != null) {
            result_vpr = new XmlElement("result");
            sub = result_vpr.addSubElement("focus");
            sub.setValue("vpr");
            XmlElement object = result_vpr.addSubElement("object");
            object.addSubElement("status").setValue(statusText(verifyResult.prosody.enabled));
            // The vid element, and the background inside it, exist only when the prosody value is
            // non-null; the status is written either way.
            VoiceConfig.ProsodyConfig.ProsodyValue sval = verifyResult.prosody.value;
            if (sval != null) {
                XmlElement vid = object.addSubElement("vid");
                vid.addSubElement("id").setValue(sval.level + "");
                vid.addSubElement("score").setValue(sval.rate + "");
                vid.addSubElement("is_self_adapt_active").setValue(sval.flag + "");
                // Writes the fallback model's background only when a fallback model is present.
                if (verifyResult.fallbackModel != null) {
                    vid.addSubElement("background").setValue(verifyResult.fallbackModel.background + "");
                }
            }

            focus |= 512;
        }

        // The overall status needs an enabled fallback model, and also an enabled prosody when
        // prosody is present. With no fallback model it is always fail, whatever lpc or prosody
        // hold.
        boolean btStatus = verifyResult.fallbackModel != null && verifyResult.fallbackModel.enabled;
        if (verifyResult.prosody != null) {
            btStatus = btStatus && verifyResult.prosody.enabled;
        }

        String snr = null;
        // snr is only read when CaeEngine.peekInstance returns an instance, and an empty or
        // missing value leaves the element out.
        CaeEngine engine = CaeEngine.peekInstance();
        if (engine != null) {
            snr = engine.getParam("snr");
        }

        XmlDoc doc = new XmlDoc();
        XmlElement bizResult = doc.createRoot("biz_result");
        sub = bizResult.addSubElement("version");
        sub.setValue("1.1");
        sub = bizResult.addSubElement("rawtext");
        sub.setValue("");
        sub = bizResult.addSubElement("status");
        sub.setValue(btStatus ? "success" : "fail");
        if (result_fall != null) {
            bizResult.addElement(result_fall);
        }

        if (result_lpc != null) {
            bizResult.addElement(result_lpc);
        }

        if (result_vpr != null) {
            bizResult.addElement(result_vpr);
        }

        if (!TextUtils.isEmpty(snr)) {
            sub = bizResult.addSubElement("snr");
            sub.setValue(snr);
        }

        String text = XmlWriter.toXmlString(doc);
        ViaAsrResult result = new ViaAsrResult("1.1", 0, focus, "wake", "WAKE", text);
        Logger2.info(TAG, "buildSuiteVerifyResultsXml | result = " + result);
        desResults.add(result);
    }

    /**
     * JSON counterpart of the verify XML, using the keys lpc_info, wake_info and vpr_info and the
     * same overall-status rule. Here wake_info carries "background" for both enabled and disabled
     * fallbacks, and no snr is read. On a JSONException nothing is added. The focus passed to
     * ViaAsrResult is always 256, whichever sections were written.
     */
    public final void buildSuiteVerifyJson(List<ViaAsrResult> desResults, VoiceConfig verifyResult) {
        JSONObject json = new JSONObject();

        try {
            JSONObject sub;
            VoiceConfig.ModelEntry wake;
            if (verifyResult.voiceModel != null) {
                sub = new JSONObject();
                sub.put("status", statusText(true));
                sub.put("id", verifyResult.voiceModel.type);
                sub.put("score", verifyResult.voiceModel.id);
                sub.put("bos", verifyResult.voiceModel.offset);
                sub.put("eos", verifyResult.voiceModel.length);
                json.put("lpc_info", sub);
            }

            VoiceConfig.ModelEntry fallback = verifyResult.fallbackModel;
            if (fallback != null) {
                sub = new JSONObject();
                if (verifyResult.fallbackModel.enabled) {
                    sub.put("status", "success");
                    sub.put("id", String.valueOf(verifyResult.fallbackModel.type));
                    sub.put("score", String.valueOf(verifyResult.fallbackModel.id));
                    sub.put("bos", verifyResult.fallbackModel.offset);
                    sub.put("eos", verifyResult.fallbackModel.length);
                    String params = verifyResult.fallbackModel.joinParamValues();
                    if (!TextUtils.isEmpty(params)) {
                        sub.put("word_score", params);
                    }
                } else {
                    sub.put("status", "fail");
                    sub.put("id", verifyResult.fallbackModel.name);
                    sub.put("score", verifyResult.fallbackModel.path);
                }

                sub.put("background", verifyResult.fallbackModel.background);
                json.put("wake_info", sub);
            }

            VoiceConfig.ProsodyConfig prosody = verifyResult.prosody;
            if (prosody != null) {
                sub = new JSONObject();
                sub.put("status", statusText(verifyResult.prosody.enabled));
                VoiceConfig.ProsodyConfig.ProsodyValue pval = verifyResult.prosody.value;
                if (pval != null) {
                    sub.put("id", String.valueOf(pval.level));
                    sub.put("score", String.valueOf(verifyResult.prosody.value.rate));
                    sub.put("is_self_adapt_active", verifyResult.prosody.value.flag);
                }

                json.put("vpr_info", sub);
            }

            wake = verifyResult.fallbackModel;
            boolean btStatus = wake != null && wake.enabled;
            if (verifyResult.prosody != null) {
                btStatus = btStatus && verifyResult.prosody.enabled;
            }

            json.put("version", "1.1");
            json.put("status", btStatus ? "success" : "fail");
        } catch (JSONException e) {
            Logger2.error(TAG, "", e);
            return;
        }

        ViaAsrResult result = new ViaAsrResult("1.1", 0, 256, "wake", "WAKE", json.toString());
        Logger2.info(TAG, "buildSuiteVerifyResultsJson | result = " + result);
        desResults.add(result);
    }

    @Override
    public int analyseWakeResults(String resultFmt, List<ViaAsrResult> desResults, int errorCode, boolean btSuc, int succCnt, int failCnt, ParamConfig param) {
        if (desResults == null) {
            Logger2.error(TAG, "analyseEnrollResults | desResults = null");
            return 0;
        } else {
            if ("xml".equals(resultFmt)) {
                buildSuiteVprEnrollXml(desResults, btSuc, succCnt, failCnt, param);
            } else if ("json".equals(resultFmt)) {
                buildSuiteVprEnrollJson(desResults, btSuc, succCnt, failCnt, param);
            } else {
                Logger2.error(TAG, "analyseWakeResults | unsupported resultFormat = " + resultFmt);
            }

            return desResults.size();
        }
    }

    /**
     * Always adds one result with source "vpr" and focus 512, whose score is param.confidence
     * truncated to int (87.9 gives 87); param and param.extras must be non-null. The vpr block
     * records succCnt, the match flag and the score. The wake block is written from param.callback
     * and holds only a status when the callback is null.
     */
    public final void buildSuiteVprEnrollXml(List<ViaAsrResult> desResults, boolean btSuc, int succCnt, int failCnt, ParamConfig param) {
        float score = param.confidence;
        boolean match = param.extras.match;
        XmlDoc doc = new XmlDoc();
        XmlElement bizResult = doc.createRoot("biz_result");
        XmlElement version = bizResult.addSubElement("version");
        version.setValue("1.1");
        XmlElement rawtext = bizResult.addSubElement("rawtext");
        rawtext.setValue("");
        XmlElement status = bizResult.addSubElement("status");
        // error_code is present only when btSuc is false, and it carries failCnt.
        if (btSuc) {
            status.setValue("success");
        } else {
            status.setValue("fail");
            XmlElement error_code = bizResult.addSubElement("error_code");
            error_code.setValue(String.valueOf(failCnt));
        }

        XmlElement result_vpr = new XmlElement("result");
        XmlElement focus = result_vpr.addSubElement("focus");
        focus.setValue("vpr");
        XmlElement object = result_vpr.addSubElement("object");
        object.addSubElement("status").setValue(statusText(btSuc));
        XmlElement vid = object.addSubElement("vid");
        vid.addSubElement("suc").setValue(String.valueOf(succCnt));
        vid.addSubElement("match").setValue(String.valueOf(match));
        vid.addSubElement("score").setValue(String.valueOf(score));
        XmlElement result_wake = new XmlElement("result");
        XmlElement wake_focus = result_wake.addSubElement("focus");
        wake_focus.setValue("wake");
        XmlElement wake_object = result_wake.addSubElement("object");
        VoiceConfig.ModelEntry wake = param.callback;
        boolean btStatus = wake != null && wake.enabled;
        wake_object.addSubElement("status").setValue(btStatus ? "success" : "fail");
        // The timing and energy fields, bos through background, are written for both enabled and
        // disabled callbacks; only id, score and word_score depend on enabled.
        if (wake != null) {
            if (wake.enabled) {
                wake_object.addSubElement("id").setValue(String.valueOf(param.callback.type));
                wake_object.addSubElement("score").setValue(String.valueOf(param.callback.id));
                String s = param.callback.joinParamValues();
                if (!TextUtils.isEmpty(s)) {
                    wake_object.addSubElement("word_score").setValue(s);
                }
            } else {
                wake_object.addSubElement("id").setValue(param.callback.name);
                wake_object.addSubElement("score").setValue(param.callback.path);
            }

            wake_object.addSubElement("bos").setValue(String.valueOf(param.callback.offset));
            wake_object.addSubElement("eos").setValue(String.valueOf(param.callback.length));
            wake_object.addSubElement("duration").setValue(String.valueOf(param.callback.duration));
            wake_object.addSubElement("max_energy").setValue(String.valueOf(param.callback.maxEnergy));
            wake_object.addSubElement("min_energy").setValue(String.valueOf(param.callback.minEnergy));
            wake_object.addSubElement("average_energy").setValue(String.valueOf(param.callback.averageEnergy));
            wake_object.addSubElement("snr").setValue(String.valueOf(param.callback.snr));
            wake_object.addSubElement("background").setValue(String.valueOf(param.callback.background));
        }

        bizResult.addElement(result_vpr);
        bizResult.addElement(result_wake);
        String s = XmlWriter.toXmlString(doc);
        ViaAsrResult result = new ViaAsrResult("1.1", (int) score, 512, "vpr", "", s);
        Logger2.info(TAG, "buildSuiteVprEnrollResultsXml | result = " + result);
        desResults.add(result);
    }

    /**
     * JSON counterpart of the enroll XML. vpr_info and wake_info are attached to root before they
     * are filled, so the later puts still appear in the output. A JSONException is only logged,
     * and the result is still added with whatever keys were set before the failure.
     */
    public final void buildSuiteVprEnrollJson(List<ViaAsrResult> desResults, boolean btSuc, int succCnt, int failCnt, ParamConfig param) {
        float score = param.confidence;
        boolean match = param.extras.match;
        JSONObject root = new JSONObject();
        JSONObject wake_info = new JSONObject();
        JSONObject vpr_info = new JSONObject();

        try {
            root.put("version", "1.1");
            VoiceConfig.ModelEntry wake;
            if (btSuc) {
                root.put("status", "success");
            } else {
                root.put("status", "fail");
                root.put("error_code", failCnt);
            }

            root.put("vpr_info", vpr_info);
            root.put("wake_info", wake_info);
            vpr_info.put("status", statusText(btSuc));
            vpr_info.put("suc", succCnt);
            vpr_info.put("match", match);
            vpr_info.put("score", score);
            wake = param.callback;
            wake_info.put("status", wake != null && wake.enabled ? "success" : "fail");
            if (wake != null) {
                if (wake.enabled) {
                    wake_info.put("id", String.valueOf(param.callback.type));
                    wake_info.put("score", String.valueOf(param.callback.id));
                    String words = param.callback.joinParamValues();
                    if (!TextUtils.isEmpty(words)) {
                        wake_info.put("word_score", words);
                    }
                } else {
                    wake_info.put("id", param.callback.name);
                    wake_info.put("score", param.callback.path);
                }

                wake_info.put("bos", param.callback.offset);
                wake_info.put("eos", param.callback.length);
                wake_info.put("duration", param.callback.duration);
                wake_info.put("max_energy", param.callback.maxEnergy);
                wake_info.put("min_energy", param.callback.minEnergy);
                wake_info.put("average_energy", param.callback.averageEnergy);
                wake_info.put("snr", param.callback.snr);
            }
        } catch (JSONException e) {
            Logger2.error(TAG, "", e);
        }

        String s = root.toString();
        ViaAsrResult result = new ViaAsrResult("1.1", (int) score, 512, "vpr", "", s);
        Logger2.info(TAG, "buildSuiteVprEnrollResultsJson | result = " + result);
        desResults.add(result);
    }

    /**
     * Maps true to "success" and false to "fail", the same strings used for the overall status
     * fields.
     */
    public final String statusText(boolean btSuc) {
        return btSuc ? "success" : "fail";
    }
}
