/*
 * Maps voice role names to a voice code and the engine voice that renders them, and builds a
 * prompt from audio files named after a role. VOICES is a fixed table in which several roles share
 * one engine voice, so each role has its own code but not always its own engine. buildPrompt
 * resolves common.mp3 and the role's file from assets or a file path, and joins them only when
 * both resolve.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class RoleResources
{
    /**
     * The name argument is not stored; only the code and engine voice are kept.
     */
    public static class RoleInfo
    {
        public String voiceCode;
        public String engineVoice;
        public RoleInfo(final String name, final String code, final String engine)
        {
            voiceCode = code;
            engineVoice = engine;
        }
    }

    /**
     * Several roles reuse another role's engine: "mabao" has code "59" but engine "jiajia", and
     * "jiuxu", "duoxu", "xiaoping" and "donaldduck" all use "xiaoyan".
     */
    public static final Map<String, RoleInfo> VOICES = new HashMap<String, RoleInfo>()
    {
        {
            put("xiaoyan", new RoleInfo("xiaoyan", "3", "xiaoyan"));
            put("xiaofeng", new RoleInfo("xiaofeng", "4", "xiaofeng"));
            put("nannan", new RoleInfo("nannan", "7", "nannan"));
            put("xiaojing", new RoleInfo("xiaojing", "8", "xiaojing"));
            put("xiaomei", new RoleInfo("xiaomei", "15", "xiaomei"));
            put("xiaoqian", new RoleInfo("xiaoqian", "11", "xiaoqian"));
            put("xiaokun", new RoleInfo("xiaokun", "25", "xiaokun"));
            put("xiaoqiang", new RoleInfo("xiaoqiang", "24", "xiaoqiang"));
            put("xiaorong", new RoleInfo("xiaorong", "14", "xiaorong"));
            put("xiaolin", new RoleInfo("xiaolin", "22", "xiaolin"));
            put("jiajia", new RoleInfo("jiajia", "9", "jiajia"));
            put("mabao", new RoleInfo("mabao", "59", "jiajia"));
            put("catherine", new RoleInfo("catherine", "20", "catherine"));
            put("jiuxu", new RoleInfo("jiuxu", "51", "xiaoyan"));
            put("duoxu", new RoleInfo("duoxu", "52", "xiaoyan"));
            put("xiaoping", new RoleInfo("xiaoping", "53", "xiaoyan"));
            put("donaldduck", new RoleInfo("donaldduck", "54", "xiaoyan"));
            put("xuxiaobao", new RoleInfo("xuxiaobao", "55", "xuxiaobao"));
            put("dalong", new RoleInfo("dalong", "56", "xiaomei"));
            put("yifeng", new RoleInfo("yifeng", "51090", "yifeng"));
            put("xiaoyuan", new RoleInfo("xiaoyuan", "50120", "xiaoyuan"));
            put("vivoHelper", new RoleInfo("vivoHelper", "52160", "vivoHelper"));
            put("xiaoguan", new RoleInfo("xiaoguan", "51250", "xiaoguan"));
            put("xiaoou_female", new RoleInfo("xiaoou_female", "52180", "xiaoou_female"));
            put("xiaoou_man", new RoleInfo("xiaoou_man", "52250", "xiaoou_man"));
        }
    };

    // 支持 应用内资源assets形式的加载 ;path:指定外部本地文件加载
    public static String buildPrompt(Context context, String type, String assetsPath, String roleName)
    {
        // An unrecognised type gives a null source type, which is passed to ResourceUtil as it is.
        ResourceUtil.ResourceSource sourceType = RoleResources.toSourceType(type);
        // With assetsPath "tts" and role "xiaoyan" the lookups are "tts/common.mp3" and then
        // "tts/xiaoyan.mp3" on a "/" separator; an empty assetsPath uses the bare file names.
        String commonIvwPath = TextUtils.isEmpty(assetsPath)
                ? ResourceUtil.getSourceInfo(context, sourceType, "common.mp3")
                : ResourceUtil.getSourceInfo(context, sourceType,
                assetsPath + File.separator + "common.mp3");
        // A missing common file returns null at once, so the role file is never looked up.
        if (TextUtils.isEmpty(commonIvwPath))
        {
            return null;
        }
        String customIvwPath = TextUtils.isEmpty(assetsPath) ? ResourceUtil.getSourceInfo(context,
                sourceType,
                roleName + ".mp3") : ResourceUtil.getSourceInfo(context, sourceType,
                assetsPath + File.separator + roleName + ".mp3");
        if (TextUtils.isEmpty(customIvwPath))
        {
            return null;
        }
        // ResourceUtil.joinPair combines both paths, with the common file given first.
        return ResourceUtil.joinPair(commonIvwPath, customIvwPath);
    }

    /**
     * Only the exact strings "assets" and "path" match, with case counted; null or any other value
     * gives null.
     */
    public static ResourceUtil.ResourceSource toSourceType(String type)
    {
        ResourceUtil.ResourceSource sourceType = null;
        if ("assets".equals(type))
        {
            sourceType = ResourceUtil.ResourceSource.assets;
        }
        else if ("path".equals(type))
        {
            sourceType = ResourceUtil.ResourceSource.path;
        }
        return sourceType;
    }
}
