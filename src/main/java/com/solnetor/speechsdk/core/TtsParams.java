/*
 * Holds the settings for one speech request and fills them from a ParamMap. loadFromConfig first
 * calls resetDefaults and then passes each key through its setter, so a missing or rejected value
 * leaves the default in place. Setters that check a range or a fixed set of values silently ignore
 * anything outside it, except setEngineType, setSampleRate and setStream, which substitute a
 * default.
 */
package com.solnetor.speechsdk.core;

import android.text.TextUtils;

public final class TtsParams
{
  public String engineType;
  public String localLanguage;
  public String readNumberMethod;
  public String cloudRole;
  public String resInfo;
  public int speed;
  public int pitch;
  public int volume;
  public int stream = 3;
  public int effect;
  public boolean playSound = true;
  public int sampleRate = 16000;
  public int role;
  public boolean outputAudioData;
  public boolean requestAudioFocus = true;
  public int focusDurationHint = 2;

  public final void setEngineType(String engineType) {
    // Only "local" or "cloud" is kept; null, empty or any other value becomes "local".
    if ((!TextUtils.isEmpty(engineType)) && (("local".equals(engineType)) || ("cloud".equals(engineType))))
    {
      this.engineType = engineType;
    }
    else
      this.engineType = "local";
  }

  public final void setCloudEngineType(String engineType)
  {
    if (TextUtils.isEmpty(engineType)) {
      return;
    }
    if (("intp65".equals(engineType)) || ("intp65_en".equals(engineType)))
    {
      return;
    }
    if ("vivi21".equals(engineType));
  }

  public final void setAudioNeedCache(boolean bool)
  {
  }

  public final void setAudioCacheCount(int count)
  {
  }

  public final void setCloudDelay(int delay) {
  }

  public final void setReadNumberMethod(String method) {
    if (!TextUtils.isEmpty(method)) {
      // Null or empty text leaves the previous value, which is "0" after resetDefaults.
      this.readNumberMethod = method;
    }
  }

  public void setCloudRole(String role) {
    if (!TextUtils.isEmpty(role)) {
      this.cloudRole = role;
    }
  }

  public final void setLocalLanguage(String language) {
    this.localLanguage = language;
  }

  public final void setPercentOfBeginToPlay(int percent)
  {
  }

  public final void setSpeed(int speed) {
    // Accepts 0 to 100 inclusive; 120, for example, is ignored and speed keeps its earlier value,
    // which is 50 after resetDefaults.
    if ((speed >= 0) && (speed <= 100)) {
      this.speed = speed;
    }
  }

  public final void setPitch(int pitch)
  {
    // Same 0 to 100 rule as speed; values out of range are dropped, not clamped.
    if ((pitch < 0) || (pitch > 100))
    {
      return;
    }

    this.pitch = pitch;
  }

  public final void setVolume(int volume) {
    if ((volume < 0) || (volume > 100))
    {
      return;
    }

    this.volume = volume;
  }

  public final void setStream(int stream) {
    // Negative values fall back to 3; any value from 0 up is stored without a check.
    if (stream < 0) {
      stream = 3;
    }
    this.stream = stream;
  }

  public final void setEffect(int effect)
  {
    // Only 0 through 7 are accepted; any other value leaves the current effect.
    if ((effect == 0) || (1 == effect) || (2 == effect) || (3 == effect) || (4 == effect) || (5 == effect) || (6 == effect) || (7 == effect))
    {
      this.effect = effect;
    }
  }

  public final void setSampleRate(int sampleRate) {
    // 8000 is kept; every other rate, 44100 for example, becomes 16000.
    if (8000 == sampleRate) {
      this.sampleRate = sampleRate;
    } else
      this.sampleRate = 16000;
  }

  public final void setRequestAudioFocus(boolean request)
  {
    this.requestAudioFocus = request;
  }

  public final void setFocusDurationHint(int hint) {
    this.focusDurationHint = hint;
  }

  public final void setOutputAudioData(boolean output) {
    this.outputAudioData = output;
  }

  public final void setPlaySound(boolean playSound) {
    this.playSound = playSound;
  }

  public final void setRole(String role) {
    if (!TextUtils.isEmpty(role))
      try {
        // Non-numeric text such as "abc" is logged, and role keeps its previous value.
        this.role = Integer.parseInt(role);
      }
      catch (Exception e) {
        Logger2.warn("TTSParams", e);
      }
  }

  public final void setResInfo(String resinfo)
  {
    this.resInfo = resinfo;
  }

  public final void setChineseNumberReadMode(String mode) {
    if ((!TextUtils.isEmpty(mode)) && 
      (!"yao".equals(mode)) && ("yi".equals(mode)));
  }

  public final void resetDefaults()
  {
    // playSound, requestAudioFocus, focusDurationHint and resInfo are not reset here, so with a
    // null config they keep whatever values they held before.
    this.engineType = "local";
    this.readNumberMethod = "0";
    this.cloudRole = "xiaoyan";
    this.speed = 50;
    this.pitch = 50;
    this.volume = 50;
    this.stream = 3;
    this.sampleRate = 16000;
    this.role = 3;
    this.localLanguage = "auto";
    this.outputAudioData = false;
    this.effect = 0;
  }

  public void loadFromConfig(ParamMap config) {
    resetDefaults();
    if (config == null) {
      return;
    }

    setEngineType(config.getValue("tts_engine_type"));
    setCloudEngineType(config.getValue("cloud_tts_engine_type"));
    setAudioNeedCache(config.getBoolean("audio_need_cache", true));
    setAudioCacheCount(config.getInt("audio_cache_count", 1));
    setCloudDelay(config.getInt("cloud_tts_delay", 0));
    setReadNumberMethod(config.getValue("cloud_tts_method_of_read_number"));

    // The engine type must be set first: the same "role" key fills the string cloudRole for
    // "cloud" and the integer role otherwise.
    if ("cloud".equals(getEngineType()))
      setCloudRole(config.getValue("role"));
    else {
      setRole(config.getValue("role"));
    }
    setResInfo(config.getValue("tts_res_info"));
    setEffect(config.getInt("effect", 0));

    String readMode = config.getValue("method_of_read_chinese_number_1");

    setChineseNumberReadMode(readMode);
    // The default is the current value, "auto" after resetDefaults, so a missing key leaves it
    // unchanged; is_tts_output_audio_data below follows the same pattern.
    setLocalLanguage(config.getString("tts_local_language", getLocalLanguage()));

    setPercentOfBeginToPlay(config.getInt("percent_of_begin_to_play", 50));
    setSpeed(config.getInt("speed", 50));
    setPitch(config.getInt("pitch", 50));
    setVolume(config.getInt("volume", 50));
    setSampleRate(config.getInt("ext_recorder_samplerate", 16000));
    setStream(config.getInt("stream", 3));
    setRequestAudioFocus(config.getBoolean("request_audio_focus", true));
    setFocusDurationHint(config.getInt("focus_duration_hint", 2));
    setOutputAudioData(config.getBoolean("is_tts_output_audio_data", isOutputAudioData()));
    setPlaySound(config.getBoolean("is_play_sound", true));
  }

  public String getCloudRole()
  {
    return this.cloudRole;
  }

  public int getEffect() {
    return this.effect;
  }

  public String getEngineType() {
    return this.engineType;
  }

  public String getReadNumberMethod() {
    return this.readNumberMethod;
  }

  public String getLocalLanguage() {
    return this.localLanguage;
  }

  public int getPitch() {
    return this.pitch;
  }

  public int getRole() {
    return this.role;
  }

  public int getSampleRate() {
    return this.sampleRate;
  }

  public int getSpeed() {
    return this.speed;
  }

  public int getStream() {
    return this.stream;
  }

  public int getVolume() {
    return this.volume;
  }

  public String getResInfo() {
    return this.resInfo;
  }

  public boolean isRequestAudioFocus() {
    return this.requestAudioFocus;
  }

  public int getFocusDurationHint() {
    return this.focusDurationHint;
  }

  public boolean isOutputAudioData() {
    return this.outputAudioData;
  }

  public boolean isPlaySound() {
    return this.playSound;
  }
}
