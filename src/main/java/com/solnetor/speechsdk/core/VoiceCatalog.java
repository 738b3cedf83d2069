/*
 * Maps voice names to a VoiceInfo code and speaker, and builds a merged audio file from a common
 * clip plus a named clip. mergeAudioFiles turns the storage type string into a
 * ResourceUtil.ResourceType, resolves both .mp3 paths through ResourceUtil.resource and hands the
 * two results to ResourceUtil.generate. The voice table is a static HashMap filled in an anonymous
 * subclass initializer, and it can still be changed at run time.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class VoiceCatalog
{
  /**
   * Each key equals the entry's name argument, but several entries name a different speaker than
   * their key, so speaker can differ from the key.
   */
  public static final Map<String, VoiceInfo> voices = new HashMap<String, VoiceInfo>() {
    {
      put("xiaoyan", new VoiceCatalog.VoiceInfo("xiaoyan", "3", "xiaoyan"));
      put("xiaofeng", new VoiceCatalog.VoiceInfo("xiaofeng", "4", "xiaofeng"));
      put("nannan", new VoiceCatalog.VoiceInfo("nannan", "7", "nannan"));
      put("xiaojing", new VoiceCatalog.VoiceInfo("xiaojing", "8", "xiaojing"));
      put("xiaomei", new VoiceCatalog.VoiceInfo("xiaomei", "15", "xiaomei"));
      put("xiaoqian", new VoiceCatalog.VoiceInfo("xiaoqian", "11", "xiaoqian"));
      put("xiaokun", new VoiceCatalog.VoiceInfo("xiaokun", "25", "xiaokun"));
      put("xiaoqiang", new VoiceCatalog.VoiceInfo("xiaoqiang", "24", "xiaoqiang"));

      put("xiaorong", new VoiceCatalog.VoiceInfo("xiaorong", "14", "xiaorong"));
      put("xiaolin", new VoiceCatalog.VoiceInfo("xiaolin", "22", "xiaolin"));

      put("jiajia", new VoiceCatalog.VoiceInfo("jiajia", "9", "jiajia"));
      put("mabao", new VoiceCatalog.VoiceInfo("mabao", "59", "jiajia"));

      put("catherine", new VoiceCatalog.VoiceInfo("catherine", "20", "catherine"));

      put("jiuxu", new VoiceCatalog.VoiceInfo("jiuxu", "51", "xiaoyan"));
      put("duoxu", new VoiceCatalog.VoiceInfo("duoxu", "52", "xiaoyan"));
      put("xiaoping", new VoiceCatalog.VoiceInfo("xiaoping", "53", "xiaoyan"));
      put("donaldduck", new VoiceCatalog.VoiceInfo("donaldduck", "54", "xiaoyan"));

      put("xuxiaobao", new VoiceCatalog.VoiceInfo("xuxiaobao", "55", "xuxiaobao"));
      put("dalong", new VoiceCatalog.VoiceInfo("dalong", "56", "xiaomei"));

      put("yifeng", new VoiceCatalog.VoiceInfo("yifeng", "51090", "yifeng"));
      put("xiaoyuan", new VoiceCatalog.VoiceInfo("xiaoyuan", "50120", "xiaoyuan"));
      put("vivoHelper", new VoiceCatalog.VoiceInfo("vivoHelper", "52160", "vivoHelper"));
      put("xiaoguan", new VoiceCatalog.VoiceInfo("xiaoguan", "51250", "xiaoguan"));

      put("xiaoou_female", new VoiceCatalog.VoiceInfo("xiaoou_female", "52180", "xiaoou_female"));

      put("xiaoou_man", new VoiceCatalog.VoiceInfo("xiaoou_man", "52250", "xiaoou_man"));
    }
  };

  public static String mergeAudioFiles(Context context, String storageType, String speaker, String fileName)
  {
    String commonFile = null;
    String mergedFile = null;

    ResourceUtil.ResourceType tp = getStorageType(storageType);

    // Example: speaker "xiaoyan" and fileName "hello" give "xiaoyan/common.mp3" and then
    // "xiaoyan/hello.mp3" on a '/' separator; an empty speaker gives "common.mp3" and "hello.mp3".
    String resPath = !TextUtils.isEmpty(speaker) ? speaker + File.separator + "common.mp3" : "common.mp3";

    commonFile = ResourceUtil.resource(context, tp, resPath);
    // A missing common clip ends the merge with null before the voice clip is looked up.
    if (TextUtils.isEmpty(commonFile)) {
      return null;
    }
    resPath = TextUtils.isEmpty(speaker) ? fileName + ".mp3" : speaker + File.separator + fileName + ".mp3";

    String voiceFile = ResourceUtil.resource(context, tp, resPath);
    if (TextUtils.isEmpty(voiceFile)) {
      return null;
    }
    mergedFile = ResourceUtil.generate(commonFile, voiceFile);

    return mergedFile;
  }

  public static ResourceUtil.ResourceType getStorageType(String typeName) {
    // Only "assets" and "path" are recognised; any other string, or null, yields a null type,
    // which is passed on to ResourceUtil.resource unchanged.
    ResourceUtil.ResourceType type = null;
    if ("assets".equals(typeName))
      type = ResourceUtil.ResourceType.assets;
    else if ("path".equals(typeName)) {
      type = ResourceUtil.ResourceType.path;
    }

    return type;
  }

  public static class VoiceInfo
  {
    public String code;
    public String speaker;

    /**
     * The name argument is not stored; the map key carries it.
     */
    public VoiceInfo(String name, String code, String speaker)
    {
      this.code = code;
      this.speaker = speaker;
    }
  }
}
