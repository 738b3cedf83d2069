/*
 * Turns local recognition contents, wake/vpr verification outcomes and vpr enrollment outcomes
 * into ViaAsrResult entries, written as JSON or XML according to the resultFormat string. The
 * three overridden parse methods are the entry points: each checks its inputs, picks the JSON or
 * XML builder, and returns the size of desResults, a count that includes entries the caller added
 * earlier. The recognition builders filter contents by confidence threshold, then remove invalid
 * slots in place, so the caller's contents are changed. The JSON recognition path keeps mSnCounter
 * and mPageIndex across calls, so its append/replace output depends on the order of calls. Each
 * builder adds at most one entry.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.text.TextUtils;

import com.solnetor.hpr.yd.aitalk.AitalkContent;
import com.solnetor.yd.aitalk.Slot;
import com.solnetor.yd.speech.ViaAsrResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultsAnalyser extends BaseResultAnalyser
{
    private final static String TAG = "ResultsAnalyser";
    
    /**
     * Sequence number for JSON recognition output. buildSuiteJson pre-increments it on every call,
     * so the first result carries sn 1. It is never reset here.
     */
    public int mSnCounter = 0;
    
    /**
     * The sn of the last JSON page closed by an inactive dwa content; 0 until then. The next
     * expected appendable sn is mPageIndex + 1.
     */
    public int mPageIndex = 0;
    
    /**
     * Empty input returns 0 even if desResults already holds entries. A format other than "json"
     * or "xml" adds nothing and returns the current size. The threshold is passed through to the
     * confidence filter in the builders.
     */
    @Override
    public int parseAitalk(String resultFormat, List<AitalkContent> aitalkResults, List<ViaAsrResult> desResults, int threshold, boolean isEnd)
    {
        if (3 >= SpeechLog.getLogLevel())
        {
            SpeechLog.debug(TAG, "analyseAitalkResults | resultFormat: " + resultFormat);
        }
        if (aitalkResults.size() == 0)
        {
            if (3 >= SpeechLog.getLogLevel())
            {
                SpeechLog.debug(TAG, "aitalkResults.size: 0");
            }
            return 0;
        }
        // Only the JSON branch uses isEnd; the XML output has no last-result marker.
        if ("json".equals(resultFormat))
        {
            buildSuiteJson(aitalkResults, desResults, threshold, isEnd);
        }
        else if ("xml".equals(resultFormat))
        {
            buildSuiteXml(aitalkResults, desResults, threshold);
        }
        // Returns the total list size, not the number added. With two earlier entries and one new
        // result, it returns 3.
        return desResults == null ? 0 : desResults.size();
    }

    /**
     * The boolean isAdapt and the int id are passed unchanged into the enroll builders. There they
     * fill the parameters that decide overall status and error_code.
     */
    @Override
    public int parseStream(String resultFormat, List<ViaAsrResult> desResults, int err, boolean isAdapt, int suc, int id,
            WakeupConfig wakeupConfig)
    {
        if (desResults == null)
        {
            SpeechLog.error(TAG, "analyseEnrollResults | desResults = null");
            return 0;
        }
        // The formats are checked in the opposite order from parseAitalk. Both strings are matched
        // exactly, so "JSON" in upper case falls to the unsupported branch.
        if ("xml".equals(resultFormat))
        {
            buildSuiteVprEnrollXml(desResults, isAdapt, suc, id, wakeupConfig);
        }
        else if ("json".equals(resultFormat))
        {
            buildSuiteVprEnrollJson(desResults, isAdapt, suc, id, wakeupConfig);
        }
        else
        {
            SpeechLog.error(TAG, "analyseWakeResults | unsupported resultFormat = " + resultFormat);
        }
        return desResults.size();
    }

    /**
     * Both desResults and verifyResult must be non-null. Otherwise nothing is built and 0 is
     * returned, regardless of what the list already holds.
     */
    @Override
    public int parseResult(String resultFormat, List<ViaAsrResult> desResults, VerifyResult verifyResult)
    {
        if (desResults == null)
        {
            SpeechLog.error(TAG, "analyseVerifyResults | desResults = null");
            return 0;
        }
        if (verifyResult == null)
        {
            SpeechLog.error(TAG, "analyseVerifyResults | verifyResult = null");
            return 0;
        }

        if ("xml".equals(resultFormat))
        {
            buildSuiteVerifyXml(desResults, verifyResult);
        }
        else if ("json".equals(resultFormat))
        {
            buildSuiteVerifyJson(desResults, verifyResult);
        }
        else
        {
            SpeechLog.error(TAG, "analyseWakeResults | unsupported resultFormat = " + resultFormat);
        }
        return desResults.size();
    }

    /**
     * mSnCounter is incremented before the emptiness check, so a call that produces nothing still
     * uses up a sequence number. The next successful result then skips that number, which affects
     * the pgs/rg computation in buildAitalkJson. The entry's confidence comes from the first
     * surviving content.
     */
    public final void buildSuiteJson(List<AitalkContent> aitalkResults, List<ViaAsrResult> desResults, int threshold, boolean isEnd)
    {
        List<AitalkContent> effectiveResults = AitalkResultHelper.filterByConfidence(aitalkResults, threshold);
        String results = buildAitalkJson(effectiveResults, ++mSnCounter, isEnd);
        if (TextUtils.isEmpty(results) || effectiveResults == null || effectiveResults.isEmpty())
        {
            SpeechLog.error(TAG, "buildSuiteJson | has no desResult");
            return;
        }
        if (3 >= SpeechLog.getLogLevel())
        {
            SpeechLog.debug(TAG, "buildSuiteJson | effectiveResults: " + effectiveResults);
        }
        ViaAsrResult result = new ViaAsrResult("1.1", effectiveResults.get(0).confidence, 1, appId, "", results);
        SpeechLog.info(TAG, "buildSuiteJson | result = " + result);
        desResults.add(result);
    }
    
    /**
     * Builds one JSON wake result whose nested sections appear only for the non-null parts of
     * verifyResult. The entry is typed 256 with focus "wake". A JSONException drops the whole
     * result, so nothing is added.
     */
    public final void buildSuiteVerifyJson(List<ViaAsrResult> desResults, VerifyResult verifyResult)
    {
        JSONObject wakeResult = new JSONObject();
        try
        {
            // The lpc section always reports "success" once primaryParams exists, because
            // resultStatus is called with true. Its positions and times are written as numbers,
            // not strings.
            if (verifyResult.primaryParams != null)
            {
                JSONObject lpcResult = new JSONObject();
                lpcResult.put("status", resultStatus(true));
                lpcResult.put("id", verifyResult.primaryParams.startPos);
                lpcResult.put("score", verifyResult.primaryParams.endPos);
                lpcResult.put("bos", verifyResult.primaryParams.startTime);
                lpcResult.put("eos", verifyResult.primaryParams.endTime);
                
                wakeResult.put("lpc_info", lpcResult);
            }
            
            if (verifyResult.secondaryParams != null)
            {
                JSONObject wakeInfo = new JSONObject();
                // On success, positions are written as strings and an optional word_score is added
                // when joinSortedValues is non-empty. On failure, owner and label fill id and
                // score, and bos/eos are left out.
                if (verifyResult.secondaryParams.enabled)
                {
                    wakeInfo.put("status", "success");
                    wakeInfo.put("id", String.valueOf(verifyResult.secondaryParams.startPos));
                    wakeInfo.put("score", String.valueOf(verifyResult.secondaryParams.endPos));
                    wakeInfo.put("bos", verifyResult.secondaryParams.startTime);
                    wakeInfo.put("eos", verifyResult.secondaryParams.endTime);
                    String wordScore = verifyResult.secondaryParams.joinSortedValues();
                    if (!TextUtils.isEmpty(wordScore))
                    {
                        wakeInfo.put("word_score", wordScore);
                    }
                }
                else
                {
                    wakeInfo.put("status", "fail");
                    wakeInfo.put("id", verifyResult.secondaryParams.owner);
                    wakeInfo.put("score", verifyResult.secondaryParams.label);
                }
                wakeResult.put("wake_info", wakeInfo);
            }
            // When detail is absent, vpr_info holds only status.
            if (verifyResult.stateInfo != null)
            {
                JSONObject vprResult = new JSONObject();
                vprResult.put("status", resultStatus(verifyResult.stateInfo.active));
                if (verifyResult.stateInfo.detail != null)
                {
                    vprResult.put("id", String.valueOf(verifyResult.stateInfo.detail.index));
                    vprResult.put("score", String.valueOf(verifyResult.stateInfo.detail.threshold));
                    vprResult.put("is_self_adapt_active", verifyResult.stateInfo.detail.enabled);
                }
                wakeResult.put("vpr_info", vprResult);
            }

            // Overall success needs wake enabled, and also stateInfo active when stateInfo exists.
            // Examples: enabled with no stateInfo gives success; enabled with inactive stateInfo
            // gives fail; no secondaryParams gives fail whatever stateInfo says.
            boolean succ = false;
            if (verifyResult.secondaryParams != null && verifyResult.secondaryParams.enabled)
            {
                succ = true;
            }
            if (verifyResult.stateInfo != null)
            {
                succ = succ && verifyResult.stateInfo.active;
            }
            
            String status = succ ? "success" : "fail";
            wakeResult.put("version", "1.1");
            wakeResult.put("status", status);
        }
        catch (JSONException e)
        {
            SpeechLog.errorThrowable(TAG, "", e);
            return;
        }
        ViaAsrResult result = new ViaAsrResult("1.1", 0, 256, "wake", "WAKE", wakeResult.toString());
        SpeechLog.info(TAG, "buildSuiteVerifyResultsJson | result = " + result);
        desResults.add(result);
    }
    
    /**
     * XML counterpart of buildSuiteVerifyJson, with two differences. The entry's type is a bit set
     * instead of a fixed 256, and the vpr id, score and adapt flag are nested in a vid element
     * instead of sitting flat.
     */
    public final void buildSuiteVerifyXml(List<ViaAsrResult> desResults, VerifyResult verifyResult)
    {
        XmlElement wakeResult = null;
        int status = 0;
        // Bit 256 marks a wake section and 0x200 (512) marks a vpr section. With both present the
        // type is 768; with only primaryParams it stays 0, because lpc sets no bit.
        if (verifyResult.secondaryParams != null)
        {
            status |= 256;
            wakeResult = new XmlElement("result");
            wakeResult.addSubElement("focus").setValue("wake");
            XmlElement object = wakeResult.addSubElement("object");
            if (verifyResult.secondaryParams.enabled)
            {
                object.addSubElement("status").setValue("success");
                object.addSubElement("id").setValue(String.valueOf(verifyResult.secondaryParams.startPos));
                object.addSubElement("score").setValue(String.valueOf(verifyResult.secondaryParams.endPos));
                object.addSubElement("bos").setValue(String.valueOf(verifyResult.secondaryParams.startTime));
                object.addSubElement("eos").setValue(String.valueOf(verifyResult.secondaryParams.endTime));
                String wordScore = verifyResult.secondaryParams.joinSortedValues();
                if (!TextUtils.isEmpty(wordScore))
                {
                    object.addSubElement("word_score").setValue(wordScore);
                }
            }
            else
            {
                object.addSubElement("status").setValue("fail");
                object.addSubElement("id").setValue(verifyResult.secondaryParams.owner);
                object.addSubElement("score").setValue(verifyResult.secondaryParams.label);
            }
        }
        
        XmlElement lpcResult = null;
        if (verifyResult.primaryParams != null)
        {
            lpcResult = new XmlElement("result");
            lpcResult.addSubElement("focus").setValue("lpc");
            XmlElement object = lpcResult.addSubElement("object");
            object.addSubElement("status").setValue(resultStatus(true));
            object.addSubElement("id").setValue(String.valueOf(verifyResult.primaryParams.startPos));
            object.addSubElement("score").setValue(String.valueOf(verifyResult.primaryParams.endPos));
            object.addSubElement("bos").setValue(String.valueOf(verifyResult.primaryParams.startTime));
            object.addSubElement("eos").setValue(String.valueOf(verifyResult.primaryParams.endTime));
        }
        
        XmlElement vprResult = null;
        if (verifyResult.stateInfo != null)
        {
            status |= 0x200;
            vprResult = new XmlElement("result");
            vprResult.addSubElement("focus").setValue("vpr");
            XmlElement object = vprResult.addSubElement("object");
            object.addSubElement("status").setValue(resultStatus(verifyResult.stateInfo.active));
            if (verifyResult.stateInfo.detail != null)
            {
                XmlElement vid = object.addSubElement("vid");
                vid.addSubElement("id").setValue(String.valueOf(verifyResult.stateInfo.detail.index));
                vid.addSubElement("score").setValue(String.valueOf(verifyResult.stateInfo.detail.threshold));
                vid.addSubElement("is_self_adapt_active").setValue(String.valueOf(verifyResult.stateInfo.detail.enabled));
            }
        }
        
        // Uses the same success rule as the JSON builder, so both formats agree on the top-level
        // status.
        boolean succ = false;
        if (verifyResult.secondaryParams != null && verifyResult.secondaryParams.enabled)
        {
            succ = true;
        }
        if (verifyResult.stateInfo != null)
        {
            succ = succ && verifyResult.stateInfo.active;
        }
        
        // The snr value is read from an existing engine instance if there is one. It is omitted
        // when no instance exists or the parameter is empty.
        CaeEngine cae = CaeEngine.peekInstance();
        String snr = null;
        if (cae != null)
        {
            snr = cae.getParam("snr");
        }
        // Children are written in a fixed order: version, empty rawtext, status, then the wake,
        // lpc and vpr results that exist, then snr.
        XmlDocument doc = new XmlDocument();
        XmlElement result = doc.createRoot("biz_result");
        result.addSubElement("version").setValue("1.1");
        result.addSubElement("rawtext").setValue("");
        String status2 = succ ? "success" : "fail";
        result.addSubElement("status").setValue(status2);
        if (wakeResult != null)
        {
            result.addElement(wakeResult);
        }
        if (lpcResult != null)
        {
            result.addElement(lpcResult);
        }
        if (vprResult != null)
        {
            result.addElement(vprResult);
        }
        if (!TextUtils.isEmpty(snr))
        {
            result.addSubElement("snr").setValue(snr);
        }
        
        ViaAsrResult viaAsrResult = new ViaAsrResult("1.1", 0, status, "wake", "WAKE", XmlWriter.toXml(doc));
        SpeechLog.info(TAG, "buildSuiteVerifyResultsXml | result = " + viaAsrResult);
        desResults.add(viaAsrResult);
    }

    /**
     * Builds one JSON enrollment result with vpr_info and wake_info sections; it is always added,
     * typed 512 with focus "vpr". The succ flag sets the top-level status and the vpr status, and
     * error_code is written only when succ is false. wakeupConfig and its config must be non-null,
     * since both are read before any check.
     */
    public final void buildSuiteVprEnrollJson(List<ViaAsrResult> desResults, boolean succ, int suc, int error, WakeupConfig wakeupConfig)
    {
        float score = wakeupConfig.sensitivity;
        boolean match = wakeupConfig.config.flag;

        // Both inner objects are attached to body before they are filled. org.json stores the
        // object reference, so keys put later still appear in body.toString().
        JSONObject body = new JSONObject();
        JSONObject wakeResult = new JSONObject();
        JSONObject vprResult = new JSONObject();
        try
        {
            body.put("version", "1.1");
            if (succ)
            {
                body.put("status", "success");
            }
            else
            {
                body.put("status", "fail");
                body.put("error_code", error);
            }
            body.put("vpr_info", vprResult);
            body.put("wake_info", wakeResult);

            vprResult.put("status", resultStatus(succ));
            vprResult.put("suc", suc);
            vprResult.put("match", match);
            vprResult.put("score", score);

            // Wake status is success only when audioBuffer exists and is enabled. A null
            // audioBuffer leaves wake_info holding just "status":"fail".
            String wakeStatus = (wakeupConfig.audioBuffer != null && wakeupConfig.audioBuffer.enabled) ? "success" : "fail";
            wakeResult.put("status", wakeStatus);
            if (wakeupConfig.audioBuffer != null)
            {
                if (wakeupConfig.audioBuffer.enabled)
                {
                    wakeResult.put("id", String.valueOf(wakeupConfig.audioBuffer.startPos));
                    wakeResult.put("score", String.valueOf(wakeupConfig.audioBuffer.endPos));
                    String wordScore = wakeupConfig.audioBuffer.joinSortedValues();
                    if (!TextUtils.isEmpty(wordScore))
                    {
                        wakeResult.put("word_score", wordScore);
                    }
                }
                else
                {
                    wakeResult.put("id", wakeupConfig.audioBuffer.owner);
                    wakeResult.put("score", wakeupConfig.audioBuffer.label);
                }
                // Timing, duration, energy and snr fields are written whenever audioBuffer exists,
                // on both the enabled and disabled branches.
                wakeResult.put("bos", wakeupConfig.audioBuffer.startTime);
                wakeResult.put("eos", wakeupConfig.audioBuffer.endTime);
                wakeResult.put("duration", wakeupConfig.audioBuffer.duration);
                wakeResult.put("max_energy", wakeupConfig.audioBuffer.maxEnergy);
                wakeResult.put("min_energy", wakeupConfig.audioBuffer.minEnergy);
                wakeResult.put("average_energy", wakeupConfig.audioBuffer.averageEnergy);
                wakeResult.put("snr", wakeupConfig.audioBuffer.snr);
            }
        }
        catch (JSONException e)
        {
            SpeechLog.errorThrowable(TAG, "", e);
        }

        String res = body.toString();
        // The float sensitivity is truncated toward zero for the entry's score; 42.7 becomes 42,
        // and 0.9 becomes 0. The unrounded value stays in the payload.
        ViaAsrResult result = new ViaAsrResult("1.1", (int) score, 512, "vpr", "", res);
        SpeechLog.info(TAG, "buildSuiteVprEnrollResultsJson | result = " + result);
        desResults.add(result);
    }

    /**
     * XML counterpart of buildSuiteVprEnrollJson, with the same status, wake and field rules. The
     * vpr fields are nested in a vid element, and the document order is version, rawtext, status,
     * optional error_code, vpr result, wake result.
     */
    public final void buildSuiteVprEnrollXml(List<ViaAsrResult> desResults, boolean succ, int suc, int error, WakeupConfig wakeupConfig)
    {
        float score = wakeupConfig.sensitivity;
        boolean match = wakeupConfig.config.flag;

        XmlDocument doc = new XmlDocument();
        XmlElement result = doc.createRoot("biz_result");
        result.addSubElement("version").setValue("1.1");
        result.addSubElement("rawtext").setValue("");
        XmlElement status = result.addSubElement("status");
        if (succ)
        {
            status.setValue("success");
        }
        else
        {
            status.setValue("fail");
            XmlElement err = result.addSubElement("error_code");
            err.setValue(String.valueOf(error));
        }

        XmlElement vprResult = new XmlElement("result");
        vprResult.addSubElement("focus").setValue("vpr");
        XmlElement object = vprResult.addSubElement("object");
        object.addSubElement("status").setValue(resultStatus(succ));
        XmlElement vid = object.addSubElement("vid");
        vid.addSubElement("suc").setValue(String.valueOf(suc));
        vid.addSubElement("match").setValue(String.valueOf(match));
        vid.addSubElement("score").setValue(String.valueOf(score));

        XmlElement wakeResult = new XmlElement("result");
        wakeResult.addSubElement("focus").setValue("wake");
        XmlElement object2 = wakeResult.addSubElement("object");
        // As in the JSON builder, a missing audioBuffer yields a wake object containing only a
        // fail status.
        String wakeStatus = (wakeupConfig.audioBuffer != null && wakeupConfig.audioBuffer.enabled) ? "success" : "fail";
        object2.addSubElement("status").setValue(wakeStatus);
        if (wakeupConfig.audioBuffer != null)
        {
            if (wakeupConfig.audioBuffer.enabled)
            {
                object2.addSubElement("id").setValue(String.valueOf(wakeupConfig.audioBuffer.startPos));
                object2.addSubElement("score").setValue(String.valueOf(wakeupConfig.audioBuffer.endPos));
                String wordScore = wakeupConfig.audioBuffer.joinSortedValues();
                if (!TextUtils.isEmpty(wordScore))
                {
                    object2.addSubElement("word_score").setValue(wordScore);
                }
            }
            else
            {
                object2.addSubElement("id").setValue(wakeupConfig.audioBuffer.owner);
                object2.addSubElement("score").setValue(wakeupConfig.audioBuffer.label);
            }
            object2.addSubElement("bos").setValue(String.valueOf(wakeupConfig.audioBuffer.startTime));
            object2.addSubElement("eos").setValue(String.valueOf(wakeupConfig.audioBuffer.endTime));
            object2.addSubElement("duration").setValue(String.valueOf(wakeupConfig.audioBuffer.duration));
            object2.addSubElement("max_energy").setValue(String.valueOf(wakeupConfig.audioBuffer.maxEnergy));
            object2.addSubElement("min_energy").setValue(String.valueOf(wakeupConfig.audioBuffer.minEnergy));
            object2.addSubElement("average_energy").setValue(String.valueOf(wakeupConfig.audioBuffer.averageEnergy));
            object2.addSubElement("snr").setValue(String.valueOf(wakeupConfig.audioBuffer.snr));
        }

        // The vpr and wake results are built standalone and attached only at the end, which puts
        // them after the status and error_code elements.
        result.addElement(vprResult);
        result.addElement(wakeResult);

        String buf = XmlWriter.toXml(doc);
        ViaAsrResult viaAsrResult = new ViaAsrResult("1.1", (int) score, 512, "vpr", "", buf);
        SpeechLog.info(TAG, "buildSuiteVprEnrollResultsXml | result = " + viaAsrResult);
        desResults.add(viaAsrResult);
    }
    
    /**
     * Same flow as buildSuiteJson but produces XML and uses neither mSnCounter nor isEnd.
     * buildAitalkXml returns null when any content is an active dwa, so in that case nothing is
     * added.
     */
    public final void buildSuiteXml(List<AitalkContent> aitalkResults, List<ViaAsrResult> desResults, int threshold)
    {   
        List<AitalkContent> effectiveResults = AitalkResultHelper.filterByConfidence(aitalkResults, threshold);
        String results = buildAitalkXml(effectiveResults);
        if (TextUtils.isEmpty(results) || effectiveResults == null || effectiveResults.isEmpty())
        {
            SpeechLog.error(TAG, "buildXml has no desResult");
            return;
        }
        if (3 >= SpeechLog.getLogLevel())
        {
            SpeechLog.debug(TAG, "buildXml | effectiveResults = " + effectiveResults);
        }
        ViaAsrResult result = new ViaAsrResult("1.1", effectiveResults.get(0).confidence, 1, appId, "", results);
        SpeechLog.info(TAG, "buildSuiteXml | result = " + result);
        desResults.add(result);
    }

    /**
     * Returns null for a null or empty list or on any exception. The first content becomes the
     * top-level fields, and each further content becomes an element of the "ext" array. bg and ed
     * are always 0.
     */
    public final String buildAitalkJson(List<AitalkContent> contents, int sn, boolean isEnd)
    {
        if (contents != null && !contents.isEmpty())
        {
            // Removes invalid slots from every content in place. A content left without slots is
            // logged but still serialised, with an empty ws array.
            for(int i = 0; i < contents.size(); i++)
            {
                List<Slot> slots = contents.get(i).slots;
                AitalkResultHelper.removeInvalidSlots(slots);
                if (slots != null && !slots.isEmpty())
                {
                    continue;
                }
                SpeechLog.error(TAG, "getAitalkContents Slot ERROR.");
            }

            try
            {
                JSONObject json = new JSONObject();
    
                json.put("engine", "local");
                json.put("sn", sn);
                json.put("ls", isEnd);
    
                json.put("bg", 0);
                json.put("ed", 0);
    
                AitalkContent firstContent = contents.get(0);
                
                // Only a dwa first content produces pgs. "apd" means sn directly follows the last
                // closed page; otherwise "rpl" is written with rg covering the pages in between.
                // Example: mPageIndex 3 and sn 4 gives "apd"; mPageIndex 3 and sn 6 gives "rpl"
                // with rg [4,5].
                if (firstContent.isDwa)
                {
                    boolean append = mPageIndex + 1 == sn;
                    if (append)
                    {
                        json.put("pgs", "apd");
                    }
                    else
                    {
                        json.put("pgs", "rpl");
                        JSONArray rangeArray = new JSONArray();
                        rangeArray.put(mPageIndex + 1);
                        rangeArray.put(sn - 1);
                        json.put("rg", rangeArray);
                    }
                    
                    // An inactive dwa content closes the page at this sn, so the next call's
                    // append check compares against it. An active one leaves mPageIndex unchanged,
                    // so later calls keep measuring from the previous closed page.
                    if (!firstContent.isActive)
                    {
                        mPageIndex = sn;
                    }
                }
    
                writeContent(json, firstContent);
    
                if (1 < contents.size())
                {
                    JSONArray jarray = new JSONArray();
    
                    for (int i = 1; i < contents.size(); i++)
                    {
                        JSONObject obj = new JSONObject();
    
                        AitalkContent content = contents.get(i);
                        writeContent(obj, content);
    
                        jarray.put(obj);
                    }
                    json.put("ext", jarray);
                }
                return json.toString();
            }
            catch (Exception e)
            {
                SpeechLog.errorThrowable(TAG, "", e);
            }
        }
        return null;
    }
    
    /**
     * Writes sc and a ws array with one entry per slot, each holding a cw list of words. Every
     * word carries the slot's confidence, not its own. Exceptions are only logged, so json may be
     * left holding only the keys put before the failure.
     */
    public static void writeContent(JSONObject json, AitalkContent content)
    {
        try
        {
            json.put("sc", content.confidence);
    
            List<Slot> slots = content.slots;
            JSONArray jsonSlotsArray = new JSONArray();
    
            for (Slot slot : slots)
            {
                JSONObject jsonSlot = new JSONObject();
                jsonSlot.put("bg", 0);
                jsonSlot.put("slot", slot.name);
    
                JSONArray cwArray = new JSONArray();
                jsonSlot.put("cw", cwArray);
    
                // Indexes ids with the word index, so each slot needs at least as many ids as
                // words; a shorter ids array throws and is caught below.
                for (int j = 0; j < slot.words.length; j++)
                {
                    JSONObject cwObject = new JSONObject();
                    cwObject.put("sc", slot.confidence);
                    cwObject.put("gm", 0);
                    cwObject.put("w", slot.words[j]);
                    cwObject.put("id", slot.ids[j]);
    
                    cwArray.put(cwObject);
                }
    
                jsonSlotsArray.put(jsonSlot);
            }
            json.put("ws", jsonSlotsArray);
        }
        catch (Exception e)
        {
            SpeechLog.errorThrowable(TAG, "", e);
        }
    }
    
    public final String resultStatus(boolean succ)
    {
        if (succ)
        {
            return "success";
        }
        return "fail";
    }
    
    /**
     * Returns null for null or empty input, when no content yields a result, or as soon as any
     * content is an active dwa. In the last case all results are discarded, not just that content.
     */
    public final String buildAitalkXml(List<AitalkContent> contents)
    {
        if(contents == null || contents.isEmpty())
        {
            return null;
        }
        List<AitalkResult> list = new ArrayList<AitalkResult>();
        
        for (int i = 0; i < contents.size(); i++)
        {
            AitalkContent content = contents.get(i);
            if (content.isDwa && content.isActive)
            {
                return null;
            }
            
            List<Slot> slots = content.slots;
            AitalkResultHelper.removeInvalidSlots(slots);
            // A content whose slots are all removed is skipped and logged, so it adds no entry to
            // the list.
            if (slots != null && !slots.isEmpty())
            {
                AitalkResult result = buildResult(slots);
                if(result != null)
                {
                    // The content's confidence is kept as a string in the model-version field, and
                    // writeResult later emits it as the top-level confidence element.
                    result.setModelVersion(content.confidence + "");
                    list.add(result);
                }
                continue;
            }
            SpeechLog.error(TAG, "getAitalkContents Slot ERROR.");
        }
        
        String output = null;
        if (!list.isEmpty())
        {
            
            XmlDocument doc = new XmlDocument();
            XmlElement result = doc.createRoot("biz_result");
            result.addSubElement("version").setValue("1.1");
            result.addSubElement("engine").setValue("local");
            
            // The first result is written directly under biz_result. Any others become object
            // elements under ext_results, in content order.
            writeResult(result, list.get(0));
            
            if(1 < list.size())
            {
                XmlElement extResult = result.addSubElement("ext_results");
                for(int i = 1; i < list.size(); i++)
                {
                    XmlElement object = extResult.addSubElement("object");
                    writeResult(object, list.get(i));
                }
            }
            output = XmlWriter.toXml(doc);
        }
        return output;
    }
    
    /**
     * Reads back the fields set by buildResult. Model path is emitted as rawtext, model version as
     * the content confidence, model type as focus, and app id as the joined slot confidences.
     */
    public static void writeResult(XmlElement parent, AitalkResult result)
    {
        XmlElement rawText = parent.addSubElement("rawtext");
        rawText.setValue(result.getModelPath());
        
        XmlElement sentenceConfidence = parent.addSubElement("confidence");
        sentenceConfidence.setValue(result.getModelVersion());
        
        XmlElement resultObject = parent.addSubElement("result");
        
        XmlElement focus = resultObject.addSubElement("focus");
        focus.setValue(result.getModelType());

        XmlElement confidence = resultObject.addSubElement("confidence");
        confidence.setValue(result.getAppId());

        XmlElement object = resultObject.addSubElement("object");
        
        // Skips null slot results or segments, and writes one element per word, named after the
        // slot key, with the word as text and its id as an attribute. A slot with three words
        // yields three sibling elements of the same name.
        for (AitalkResult.SlotResult slotResult : result.getModelFiles())
        {
            if (slotResult == null || slotResult.segments == null)
            {
                continue;
            }
            
            for (int i = 0; i < slotResult.segments.length; i++)
            {
                XmlElement operation = object.addSubElement(slotResult.fileName);
                operation.setValue(slotResult.segments[i].value);
                operation.addAttribute("id", slotResult.segments[i].key);
            }
        }
    }

    /**
     * Joins the slot keys and slot confidences with "|" and concatenates each slot's first word,
     * with no separator, into the raw text. Example: slots "<cmd>" with first word "open" and
     * "<obj>" with first word "door" give focus "cmd|obj" and raw text "opendoor". An empty slot
     * list gives null.
     */
    public static AitalkResult buildResult(List<Slot> slots)
    {
        AitalkResult result = new AitalkResult();

        String focus = "";
        String rawText = "";
        String confidence = "";
        
        for (Slot slot : slots)
        {
            // remove < and > from key
            String key = stripAngleBrackets(slot.name);
            
            // Only the exact key "WFST" is lowered; other keys keep their case.
            if ("WFST".equals(key))
            {
                key = "wfst";
            }
            
            if (0 < focus.length())
            {
                focus += "|";
            }
            focus += key;
            
            // join confidence
            if (0 < confidence.length())
            {
                confidence += "|";
            }
            confidence += slot.confidence;

            // Reads words[0] unconditionally, so each slot needs at least one word. ids must be at
            // least as long as words.
            String rawTextSlot = "" + slot.words[0];
            AitalkResult.WordResult[] wordResults = new AitalkResult.WordResult[slot.words.length];
            for (int i = 0; i < slot.words.length; ++i)
            {
                String value = slot.words[i];
                String id = "" + slot.ids[i];
                if (3 >= SpeechLog.getLogLevel())
                {
                    SpeechLog.debug(TAG, "key =" + key + ", text = " + value + ", id = " + id);
                }

                AitalkResult.WordResult wordResult = new AitalkResult.WordResult();
                wordResults[i] = wordResult;
                wordResult.value = value;
                wordResult.key = id;
            }

            AitalkResult.SlotResult slotResult = new AitalkResult.SlotResult();
            slotResult.fileName = new String(key);
            slotResult.segments = wordResults;
            result.addModelFile(slotResult);
            
            rawText += rawTextSlot;
        }

        // no result
        if (0 == focus.length())
        {
            return null;
        }
        
        if (3 >= SpeechLog.getLogLevel())
        {
            SpeechLog.debug(TAG, "focus = " + focus + ", rawText = " + rawText + ", confidence = " + confidence);
        }

        // The focus, raw text and joined confidences are stored in the model-type, model-path and
        // app-id fields, which writeResult reads back by the same names.
        result.setModelType(focus);
        result.setModelPath(rawText);
        result.setAppId(confidence);
        
        return result;
    }

    /**
     * Removes every '<' and '>', not just the outer ones: "<a<b>>" becomes "ab". A null name
     * throws.
     */
    public static String stripAngleBrackets(String slotName)
    {
        String noBegin = slotName.replace("<", "");
        return noBegin.replace(">", "");
    }


}
