/*
 * Turns a wake-up result into one ViaAsrResult, formatted as XML or JSON, and appends it to the
 * caller's list. analyseResults checks its inputs and picks the builder from the encoding string.
 * Both builders take the wake id and score from holder.info, and the XML builder also adds the CAE
 * engine's snr when one is available. The stream, aitalk and verify parse overrides return 0
 * without touching their lists.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.text.TextUtils;

import com.solnetor.hpr.yd.aitalk.AitalkContent;
import com.solnetor.yd.speech.ViaAsrResult;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultsAnalyser2 extends BaseResultAnalyser
{
    
    
    @Override
    public int analyseResults(String resultEncode, List<ViaAsrResult> desResults, ResultHolder result)
    {
        // A null list or null holder returns 0 and adds nothing. The log tags mention verify
        // results, but this path builds wake results.
        if (null == desResults)
        {
            SpeechLog.error("ResultsAnalyser", "analyseVerifyResults | desResults = null");
            return 0;
        }
        
        if (null == result)
        {
            SpeechLog.error("ResultsAnalyser", "analyseVerifyResults | verifyResult = null");
            return 0;
        }
        
        // An unknown encoding is logged and adds nothing. The return value is the whole list size,
        // including entries that were already there: a list holding 2 entries that gets a JSON
        // result returns 3.
        if ("xml".equals(resultEncode))
        {
            buildXmlResults(desResults, result);
        }
        else if ("json".equals(resultEncode))
        {
            buildJsonResults(desResults, result);
        }
        
        else
        {
            SpeechLog.error("ResultsAnalyser",
                    "analyseWakeResults | unsupported resultFormat = "
                            + resultEncode);
        }
        
        return desResults.size();
    }

    
    @Override
    public int parseStream(String resultEncode, List<ViaAsrResult> desResults,
                           int ret, boolean isAppendRawtext, int start, int end,
                           WakeupConfig config)
    {
        return 0;
    }

    @Override
    public int parseAitalk(String langId, List<AitalkContent> result,
                           List<ViaAsrResult> desResults, int catId, boolean pgs)
    {
        return 0;
    }
    
    
    @Override
    public int parseResult(String resultEncode, List<ViaAsrResult> results,
                           VerifyResult result)
    {
        return 0;
    }
    
    
    public final void buildJsonResults(List<ViaAsrResult> results, ResultHolder holder)
    {
        // vr1 stays null if building the JSON throws, and the method then returns without adding
        // anything.
        ViaAsrResult vr1 = null;
        try
        {
            JSONObject json = new JSONObject();
            
            // Without wake info the content is an empty JSON object, yet it is still added with
            // focus 256. With id 3 and score 1200 the content is
            // {"wake_info":{"id":3,"score":1200}}.
            if (null != holder.info)
            {
                JSONObject wakeInfo = new JSONObject();
                wakeInfo.put("id", holder.info.id);
                wakeInfo.put("score", holder.info.score);
                json.put("wake_info", wakeInfo);
            }
            
            vr1 = new ViaAsrResult("1.1", 0,
                    256, "wake",
                    "WAKE", json.toString());
        }
        catch (JSONException e)
        {
            SpeechLog.errorThrowable("ResultsAnalyser", "", e);
            return;
        }
        
        SpeechLog.info("ResultsAnalyser", "buildSuiteVerifyResultsJson | result = " + vr1);
        results.add(vr1);
    }
    
    
    public final void buildXmlResults(List<ViaAsrResult> results, ResultHolder holder)
    {
        // Unlike the JSON builder, the XML focus stays 0 unless wake info is present, and then it
        // becomes 256.
        int focus = 0;
        
        XmlElement obj = null;
        if (null != holder.info)
        {
            obj = new XmlElement("result");
            XmlElement focusEle = obj.addSubElement("focus");
            focusEle.setValue("wake");
            focus |= 256;
            
            XmlElement wakeInfo = obj.addSubElement("object");
            XmlElement idEle = wakeInfo.addSubElement("id");
            idEle.setValue(String.valueOf(holder.info.id));
            XmlElement scoreEle = wakeInfo.addSubElement("score");
            scoreEle.setValue(String.valueOf(holder.info.score));
        }
        
        String snr = null;
        // The snr comes from the CAE instance only when peekInstance returns one. A null or empty
        // snr leaves out the snr element.
        CaeEngine caeEngine = CaeEngine.peekInstance();
        if (null != caeEngine)
        {
            snr = caeEngine.getParam("snr");
        }
        
        XmlDocument xmlDoc = new XmlDocument();
        XmlElement resultEle = xmlDoc.createRoot("biz_result");
        
        // The children of biz_result follow a fixed order: version, rawtext, status, the optional
        // result element, then the optional snr.
        XmlElement versionEle = resultEle.addSubElement("version");
        versionEle.setValue("1.1");
        
        XmlElement rawTextEle = resultEle.addSubElement("rawtext");
        rawTextEle.setValue("");
        
        XmlElement statusEle = resultEle.addSubElement("status");
        statusEle.setValue("success");
        
        if (null != obj)
        {
            resultEle.addElement(obj);
        }
        
        if (!TextUtils.isEmpty(snr))
        {
            XmlElement snrEle = resultEle.addSubElement("snr");
            snrEle.setValue(snr);
        }
        
        ViaAsrResult vr1 = new ViaAsrResult("1.1", 0,
                focus, "wake",
                "WAKE", XmlWriter.toXml(xmlDoc));
        SpeechLog.info("ResultsAnalyser", "buildSuiteVerifyResultsXml | result = " + vr1);
        results.add(vr1);
    }
}
