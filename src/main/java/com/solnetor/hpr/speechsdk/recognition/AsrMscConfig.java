/*
 * Builds the parameter string for a recognition session. unsupported starts from a copy of the
 * caller's ParamMap, renames aliased keys and adds audio format, codec, language, device, network
 * and caller fields, then returns it as one string. A lazily created singleton holds asrType, the
 * timeout and the response type that feed this build.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.text.TextUtils;

public class AsrMscConfig extends MscConfig
{
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object.
     */
    public static volatile AsrMscConfig instance = null;

    public int asrType = 0;

    /**
     * Session timeout in milliseconds, 15000 by default.
     */
    public int timeoutMs = 15000;

    public String respType = "";

    public static AsrMscConfig getInstance()
    {
        if (null == instance)
        {
            synchronized (AsrMscConfig.class)
            {
                if (null == instance)
                {
                    instance = new AsrMscConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when getInstance has never been called; it never creates the instance.
     */
    public static AsrMscConfig peekInstance()
    {
        return instance;
    }

    @Override
    public String unsupported(String biz, int sample_rate_, ParamMap params)
    {
        // Works on a copy so the caller's map is never changed; a null map starts from an empty
        // one.
        ParamMap copyParams = (null == params ? new ParamMap() : params.clone());
        MscConfig.clearParams(copyParams);

        copyParams.aliasKeys(MscConfig.paramAliases);

        copyParams.put("vad_enable", "false");
        // Moves the value of vad_end_time to eos and turns vad_enable off.
        copyParams.put("eos", copyParams.remove("vad_end_time"));

        DeviceInfo deviceInfo = MscConfig.deviceInfo;
        copyParams.putValue("wap_proxy", deviceInfo.getApn().toString(), false);

        MscConfig.addDeviceIds(copyParams);

        String netSubType = ConfigManager.getNetworkTypeName(appContext);
        copyParams.putValue("net_subtype", netSubType, false);

        String ssmKey = "ssm";
        String ssmValue = "1";
        copyParams.putValue(ssmKey, ssmValue, false);
        String sampleRate = String.valueOf(sample_rate_);
        copyParams.putValue("auf=audio/L16;rate", sampleRate, false);
        // For example, asrType 1 gives "feature;-1" at any rate; otherwise 16000 gives "speex-wb"
        // and 8000 gives "speex".
        String codec = (1 == asrType ? "feature;-1" : (16000 == sample_rate_) ? "speex-wb" : "speex");
        copyParams.putValue("aue", codec, false);

        String lang = "";
        String accent = "";
        String domain = "";

        // The three locals start empty, so domain becomes "iat", accent "mandarin", and lang is
        // taken from vatranslatesrc.
        if (StringUtil2.isEmpty(domain))
        {
            domain = "iat";
        }

        if (StringUtil2.isEmpty(lang))
        {
            // Only this exact source-language marker selects en_us; any other value, including
            // none, gives zh_cn.
            String src = copyParams.get("vatranslatesrc");
            if ("英".equals(src))
            {
                lang = "en_us";
            }
            else
            {
                lang = "zh_cn";
            }
        }

        if (StringUtil2.isEmpty(accent))
        {
            accent = "mandarin";
        }

        copyParams.putValue("language", lang, false);
        copyParams.putValue("accent", accent, false);
        copyParams.putValue("domain", domain, false);

        copyParams.putValue("vaclientver", deviceInfo.getClientVersion(), false);
        copyParams.putValue("vaapn", deviceInfo.getApn().toString(), false);
        copyParams.putValue("varesolution", deviceInfo.getResolution(), false);

        ConfigManager configInfo = ConfigManager.getInstance(appContext);
        String vabssid = configInfo.getLabel();
        // IMEI and IMSI are sent only when no auth id is configured.
        if (TextUtils.isEmpty(vabssid))
        {
            copyParams.putValue("vaimei", deviceInfo.getImei(), false);
            copyParams.putValue("vaimsi", deviceInfo.getImsi(), false);
        }

        copyParams.putValue("vauid", deviceInfo.getUid(), false);

        // Caller fields are added only when a caller has been registered; userId goes out under
        // "usrid".
        CallerInfo callerInfo = MscConfig.sessionListener;
        if (null != callerInfo)
        {
            copyParams.putValue("caller.pkg", callerInfo.packageName, false);
            copyParams.putValue("caller.name", MscConfig.sessionListener.name, false);
            copyParams.putValue("caller.ver.code", MscConfig.sessionListener.versionCode, false);
            copyParams.putValue("caller.ver.name", MscConfig.sessionListener.versionName, false);
            copyParams.putValue("usrid", MscConfig.sessionListener.userId, false);
        }
        copyParams.putValue("resp_type", respType, false);

        if (3 >= SpeechLog.getLogLevel())
        {
            SpeechLog.debug("SPEECH_AsrMscConfig", " domain=" + domain + " lang=" + lang + " accent=" + accent);
        }

        // sms and microblog scenes get sch 0 with JSON results. Every other biz gets sch 1, is
        // written as the scene under three keys, and gets a fixed source and target language pair.
        if ("sms".equals(biz) || "microblog".equals(biz))
        {
            copyParams.putValue("sch", "0", false);
            copyParams.putValue("rst", "json", false);
        }
        else
        {
            copyParams.putValue("sch", "1", false);
            copyParams.putValue("vascn", biz, false);
            copyParams.putValue("scn", biz, false);
            copyParams.putValue("web_scene", biz, false);
            copyParams.putValue("vatranslatesrc", "中", false);
            copyParams.putValue("vatranslatetgt", "英", false);
        }
        return copyParams.toString();
    }

    public int getTimeoutMs()
    {
        return timeoutMs;
    }

    public void setAsrType(int type)
    {
        asrType = type;
    }
}
