/*
 * Builds the recognition session parameter string from one shared configuration instance. process
 * starts from a copy of the caller's ParamMap, clears transient keys and renames alias keys to
 * canonical ones. It then adds fixed flags, the audio format, language, accent, domain, device and
 * caller details and scene keys, and serializes the map with toString. engineType and resultType
 * are instance state that process reads, so setEngineType on the shared instance changes every
 * later call.
 */
package com.solnetor.speechsdk.core;

import android.text.TextUtils;

/**
 * <p>
 * Title: AsrMscConfig
 * </p>
 * <p>
 * Description: 识别参数管理类
 * </p>
 *
 */
public class AsrMscConfig extends UploadData {

    /** The timeout. */
    public int timeoutMs = 15000;

    /** The engine type. */
    public int engineType = 0;

    /** The result type. */
    public String resultType = "";

    /** The instance. */
    public static volatile AsrMscConfig instance;

    /**
     * Gets the single instance of AsrMscConfig.
     *
     * @return the single instance of AsrMscConfig
     */
    public static AsrMscConfig getInstance() {
        // Double-checked locking: the volatile field lets the unlocked check skip the lock once
        // the instance exists, and the second check inside the lock stops two threads that both
        // saw null from creating two instances.
        if (instance == null) {
            synchronized (AsrMscConfig.class) {
                if (instance == null) {
                    instance = new AsrMscConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Peek instance If instance has not be initialized, null will be returned.
     * 
     * @return the instance
     */
    public static AsrMscConfig peekInstance() {
        // Unlike getInstance this never creates the instance, so it returns null until getInstance
        // has run once.
        return instance;
    }

    /**
     * Gets the timeout.
     *
     * @return the timeout
     */
    public int getTimeout() {
        return timeoutMs;
    }

    /**
     * Sets the engine type.
     *
     * @param type
     *            the new engine type
     */
    public void setEngineType(final int type) {
        this.engineType = type;
    }

    /**
     * Builds the session parameter string.
     *
     * @param scene
     *            the scene
     * @param sampleRate
     *            the sample rate
     * @param params
     *            the params
     * @return the string
     */
    @Override
    public String process(final String scene, final int sampleRate, final ParamMap params) {
        ParamMap config;
        // A null params starts from an empty map; otherwise a clone is edited, so the keys added
        // below land in the clone.
        if (null == params) {
            config = new ParamMap();
        } else {
            config = params.clone();
        }

        clearTransientParams(config);
        // 将同义key替换成规范key
        config.renameKeys(paramAliases);

        config.put("vad_enable", "false");
        // Moves any vad_end_time value the caller supplied to the eos key and drops the old key.
        config.put("eos", config.remove("vad_end_time"));
        config.putIfAllowed("wap_proxy", deviceInfo.getWapProxy().toString(), false);
        addDeviceIds(config);
        config.putIfAllowed("net_subtype", EnvironmentInfo.getNetworkTypeName(context), false);
        config.putIfAllowed("ssm", "1", false);
        config.putIfAllowed("auf=audio/L16;rate", "" + sampleRate, false);
        // engineType 1 selects feature upload at any rate; otherwise 16000 Hz picks speex-wb and
        // any other rate picks speex, so engineType 0 at 8000 gives speex.
        config.putIfAllowed("aue", 1 == this.engineType ? "feature;-1" : 16000 == sampleRate ? "speex-wb" : "speex", false);

        String domain = "";

        String accent = "";
        String lang = "";

        // 更新语言参数
        if (StringUtils.isEmpty(lang)) {
            // lang comes from the vatranslatesrc value already in config, including what the
            // caller passed; the scene block writes vatranslatesrc only after this check, so that
            // write does not change lang in the same call.
            if ("英".equals(config.getValue("vatranslatesrc"))) {
                lang = "en_us";
            } else {
                lang = "zh_cn";
            }
        }

        // 更新accent参数
        if (StringUtils.isEmpty(accent)) {
            accent = "mandarin";
        }

        // 如果没有指定domain，则使用iat
        if (StringUtils.isEmpty(domain)) {
            domain = "iat";
        }

        config.putIfAllowed("language", lang, false);
        config.putIfAllowed("accent", accent, false);
        config.putIfAllowed("domain", domain, false);
        // 客户端版本号
        config.putIfAllowed("vaclientver", deviceInfo.getClientVersion(), false);
        config.putIfAllowed("vaapn", deviceInfo.getWapProxy().toString(), false);
        config.putIfAllowed("varesolution", deviceInfo.getResolution(), false);

        // Device identifiers are added only when EnvironmentInfo has no cached value.
        if (TextUtils.isEmpty(EnvironmentInfo.getInstance(context).getCachedValue())) {
            config.putIfAllowed("vaimei", deviceInfo.getImei(), false);
            config.putIfAllowed("vaimsi", deviceInfo.getImsi(), false);
        }

        config.putIfAllowed("vauid", deviceInfo.getUid(), false);

        ResourceConfig caller = listener;
        // Caller package, name, versions and user id are added only when a ResourceConfig listener
        // is set.
        if (null != caller) {
            config.putIfAllowed("caller.pkg", caller.pkg, false);
            config.putIfAllowed("caller.name", listener.name, false);
            config.putIfAllowed("caller.ver.code", listener.ver, false);
            config.putIfAllowed("caller.ver.name", listener.verName, false);
            config.putIfAllowed("usrid", listener.userId, false);
        }

        config.putIfAllowed("resp_type", resultType, false);

        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug("SPEECH_AsrMscConfig", " domain=" + domain + " lang=" + lang + " accent=" + accent);
        }

        // discern scene
        if (!"sms".equals(scene) && !"microblog".equals(scene)) {
            config.putIfAllowed("sch", "1", false);
            config.putIfAllowed("vascn", scene, false);
            config.putIfAllowed("scn", scene, false);
            config.putIfAllowed("web_scene", scene, false);
            config.putIfAllowed("vatranslatesrc", "中", false);
            config.putIfAllowed("vatranslatetgt", "英", false);
        } else {// 短信识别
            config.putIfAllowed("sch", "0", false);
            config.putIfAllowed("rst", "json", false);
        }

        return config.toString();
    }

}
