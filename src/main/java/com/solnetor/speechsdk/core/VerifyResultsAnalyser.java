/*
 * Turns a wake verification score into one ViaAsrResult in XML or JSON form. Its aitalk, wake and
 * suite overrides return 0 and add nothing. analyseVerifyResults picks the builder from the format
 * string, and both builders append to the caller's list. The XML builder also adds the
 * signal-to-noise value from a CaeEngine instance when one is returned.
 */
package com.solnetor.speechsdk.core;

import android.text.TextUtils;

import com.solnetor.yd.aitalk.AitalkContent;
import com.solnetor.yd.speech.ViaAsrResult;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyResultsAnalyser extends ResultsAnalyser {

    @Override
    public int analyseVerifyResults(String resultFormat, List<ViaAsrResult> desResults, ScoreHolder verifyResult) {
        // A null list or a null score gives 0. Otherwise the return is the list size, even when
        // the format is unsupported and nothing was added.
        if (desResults == null) {
            Logger2.error("ResultsAnalyser", "analyseVerifyResults | desResults = null");
        } else {
            if (verifyResult != null) {
                if ("xml".equals(resultFormat)) {
                    this.buildWakeXmlResult(desResults, verifyResult);
                } else if ("json".equals(resultFormat)) {
                    this.buildWakeJsonResult(desResults, verifyResult);
                } else {
                    Logger2.error("ResultsAnalyser", "analyseWakeResults | unsupported resultFormat = " + resultFormat);
                }

                return desResults.size();
            }

            Logger2.error("ResultsAnalyser", "analyseVerifyResults | verifyResult = null");
        }

        return 0;
    }

    @Override
    public int analyseWakeResults(String ret, List<ViaAsrResult> desResults, int wakeType, boolean hasMsc, int micNum, int noiseStd, ParamConfig noiseSource) {
        return 0;
    }

    @Override
    public int analyseSuiteResults(String resultFormat, List<ViaAsrResult> desResults, VoiceConfig voiceConfig) {
        return 0;
    }

    @Override
    public int analyseAitalkResults(String resultFormat, List<AitalkContent> aitalkContents, List<ViaAsrResult> desResults, int retryCount, boolean isDynamicResult) {
        return 0;
    }

    public final void buildWakeJsonResult(List<ViaAsrResult> desResults, ScoreHolder verifyResult) {
        try {
            JSONObject payload = new JSONObject();
            // With no inner result the payload stays "{}", but the entry is still added with sub
            // type 256.
            if (verifyResult.result != null) {
                JSONObject wakeInfo = new JSONObject();
                wakeInfo.put("id", verifyResult.result.rank);
                wakeInfo.put("score", verifyResult.result.confidence);
                payload.put("wake_info", wakeInfo);
            }

            ViaAsrResult result = new ViaAsrResult("1.1", 0, 256, "wake", "WAKE", payload.toString());
            Logger2.info("ResultsAnalyser", "buildSuiteVerifyResultsJson | result = " + result);
            desResults.add(result);
        } catch (JSONException e) {
            // On a JSON error nothing is appended, so the caller's count does not grow.
            Logger2.error("ResultsAnalyser", "", e);
        }

    }

    public final void buildWakeXmlResult(List<ViaAsrResult> desResults, ScoreHolder verifyResult) {
        int subType = 0;
        XmlElement object = null;
        if (verifyResult.result != null) {
            object = new XmlElement("result");
            object.addSubElement("focus").setValue("wake");
            XmlElement objectElement = object.addSubElement("object");
            XmlElement idElement = objectElement.addSubElement("id");
            idElement.setValue(String.valueOf(verifyResult.result.rank));
            XmlElement scoreElement = objectElement.addSubElement("score");
            scoreElement.setValue(String.valueOf(verifyResult.result.confidence));
            // The sub type marks a score only when one was present; an empty verify result gives
            // 0.
            subType |= 256;
        }

        CaeEngine caeEngine = CaeEngine.peekInstance();
        String snr = null;
        if (caeEngine != null) {
            // snr is looked up only when an engine instance is returned; otherwise, or when the
            // value is empty, the element is left out.
            snr = caeEngine.getParam("snr");
        }

        XmlDoc xmlDoc = new XmlDoc();
        XmlElement xmlElement = xmlDoc.createRoot("biz_result");
        xmlElement.addSubElement("version").setValue("1.1");
        xmlElement.addSubElement("rawtext").setValue("");
        xmlElement.addSubElement("status").setValue("success");
        // Children come out in this order: version, rawtext, status, then the result element and
        // then snr. With a rank of 2, the object holds id 2 and the given score.
        if (object != null) {
            xmlElement.addElement(object);
        }

        if (!TextUtils.isEmpty(snr)) {
            xmlElement.addSubElement("snr").setValue(snr);
        }

        ViaAsrResult result = new ViaAsrResult("1.1", 0, subType, "wake", "WAKE", XmlWriter.toXmlString(xmlDoc));
        Logger2.info("ResultsAnalyser", "buildSuiteVerifyResultsXml | result = " + result);
        desResults.add(result);
    }
}
