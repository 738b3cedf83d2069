/*
 * Collects text-to-speech settings from a ParamMap into plain fields that the getters read.
 * applyParams first calls reset and then runs each key through a setter that validates it. Keys
 * missing from the map therefore fall back to the defaults instead of keeping values from an
 * earlier call. The engine type is set first and decides whether "role" fills the cloud role or
 * the local role.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.text.TextUtils;

public final class TtsConfig {
    public int stream = 3;
    public String engineType;
    public String cloudReadNumberMethod;
    public String cloudRole;
    public int localRole;
    public String resInfo;
    public int effect;
    public int speed;
    public int pitch;
    public int volume;
    public int sampleRate = 16000;
    public boolean requestAudioFocus = true;
    public int focusDurationHint = 2;
    public boolean outputAudioData;
    public boolean playSound = true;
    public String language;

    public boolean isRequestAudioFocus() {
        return this.requestAudioFocus;
    }

    public int getSpeed() {
        return this.speed;
    }

    public int getPitch() {
        return this.pitch;
    }

    public String getEngineType() {
        return this.engineType;
    }

    public String getCloudRole() {
        return this.cloudRole;
    }

    public String getReadNumberMethod() {
        return this.cloudReadNumberMethod;
    }

    public String getLanguage() {
        return this.language;
    }

    public int getVolume() {
        return this.volume;
    }

    public int getStream() {
        return this.stream;
    }

    public boolean isOutputAudioData() {
        return this.outputAudioData;
    }

    public int getSampleRate() {
        return this.sampleRate;
    }

    public int getFocusDurationHint() {
        return this.focusDurationHint;
    }

    public boolean isPlaySound() {
        return this.playSound;
    }

    public int getLocalRole() {
        return this.localRole;
    }

    public int getEffect() {
        return this.effect;
    }

    public String getResInfo() {
        return this.resInfo;
    }

    /**
     * Restores the defaults for most fields. requestAudioFocus, focusDurationHint, playSound and
     * resInfo are not touched here and only get their defaults through applyParams.
     */
    public final void reset() {
        this.engineType = "local";
        this.cloudReadNumberMethod = "0";
        this.cloudRole = "xiaoyan";
        this.speed = 50;
        this.pitch = 50;
        this.volume = 50;
        this.stream = 3;
        this.sampleRate = 16000;
        this.localRole = 3;
        this.language = "auto";
        this.outputAudioData = false;
        this.effect = 0;
    }

    public void applyParams(ParamMap paramMap) {
        reset();
        // With a null map the fields keep the reset values, and the four fields that reset leaves
        // alone keep whatever they held before.
        if (paramMap == null) {
            return;
        }
        setEngineType(paramMap.get("tts_engine_type"));
        setCloudEngineType(paramMap.get("cloud_tts_engine_type"));
        setNeedCache(paramMap.getBoolean("audio_need_cache", true));
        setCacheCount(paramMap.getInt("audio_cache_count", 1));
        setCloudDelay(paramMap.getInt("cloud_tts_delay", 0));
        setCloudReadNumberMethod(paramMap.get("cloud_tts_method_of_read_number"));
        // setEngineType has already run, so an unknown or empty engine type counts as "local" and
        // "role" is parsed as an integer local role.
        if ("cloud".equals(getEngineType())) {
            setCloudRole(paramMap.get("role"));
        } else {
            setLocalRole(paramMap.get("role"));
        }
        setResInfo(paramMap.get("tts_res_info"));
        setEffect(paramMap.getInt("effect", 0));
        setChineseNumberMethod(paramMap.get("method_of_read_chinese_number_1"));
        // The fallback is the language that reset just set, "auto". In the same way, the
        // output-audio fallback below is the reset value false.
        setLanguage(paramMap.getString("tts_local_language", getLanguage()));
        setPlayStartPercent(paramMap.getInt("percent_of_begin_to_play", 50));
        setSpeed(paramMap.getInt("speed", 50));
        setPitch(paramMap.getInt("pitch", 50));
        setVolume(paramMap.getInt("volume", 50));
        setSampleRate(paramMap.getInt("ext_recorder_samplerate", 16000));
        setStream(paramMap.getInt("stream", 3));
        setRequestAudioFocus(paramMap.getBoolean("request_audio_focus", true));
        setFocusDurationHint(paramMap.getInt("focus_duration_hint", 2));
        setOutputAudioData(paramMap.getBoolean("is_tts_output_audio_data", isOutputAudioData()));
        setPlaySound(paramMap.getBoolean("is_play_sound", true));
    }

    public final void setNeedCache(boolean needCache) {
    }

    public final void setCacheCount(int count) {
    }

    public final void setCloudDelay(int delay) {
    }

    public final void setCloudEngineType(String str) {
        if (!TextUtils.isEmpty(str) && !"intp65".equals(str) && !"intp65_en".equals(str)) {
            "vivi21".equals(str);
        }
    }

    /**
     * A null or empty value keeps the reset value "0".
     */
    public final void setCloudReadNumberMethod(String str) {
        if (!TextUtils.isEmpty(str)) {
            this.cloudReadNumberMethod = str;
        }
    }

    public final void setChineseNumberMethod(String str) {
        if (!TextUtils.isEmpty(str) && !"yao".equals(str)) {
            "yi".equals(str);
        }
    }

    /**
     * Only "local" and "cloud" are kept; null, empty or any other text becomes "local".
     */
    public final void setEngineType(String str) {
        if (TextUtils.isEmpty(str) || (!"local".equals(str) && !"cloud".equals(str))) {
            this.engineType = "local";
        } else {
            this.engineType = str;
        }
    }

    /**
     * A null or empty value leaves the cloud role at its reset value.
     */
    public void setCloudRole(String str) {
        if (!TextUtils.isEmpty(str)) {
            this.cloudRole = str;
        }
    }

    /**
     * A non-numeric role is logged and ignored, and an empty role is skipped. Either way the
     * previous value stays, which after reset is 3.
     */
    public final void setLocalRole(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                this.localRole = Integer.parseInt(str);
            } catch (Exception e) {
                SpeechLog.warnException("TTSParams", e);
            }
        }
    }

    public final void setPlayStartPercent(int percent) {
    }

    /**
     * Values outside 0 to 100 are ignored rather than clamped, so 120 leaves the speed at its
     * reset value of 50. Pitch and volume follow the same rule.
     */
    public final void setSpeed(int speed) {
        if (speed >= 0 && speed <= 100) {
            this.speed = speed;
        }
    }

    public final void setPitch(int pitch) {
        if (pitch >= 0 && pitch <= 100) {
            this.pitch = pitch;
        }
    }

    public final void setVolume(int volume) {
        if (volume >= 0 && volume <= 100) {
            this.volume = volume;
        }
    }

    /**
     * Only 8000 is kept; every other rate becomes 16000, e.g. 44100 gives 16000.
     */
    public final void setSampleRate(int rate) {
        this.sampleRate = 8000 != rate ? 16000 : rate;
    }

    /**
     * Negative streams fall back to 3; zero and positive values are kept as given.
     */
    public final void setStream(int stream) {
        this.stream = stream < 0 ? 3 : stream;
    }

    public final void setRequestAudioFocus(boolean request) {
        this.requestAudioFocus = request;
    }

    public final void setFocusDurationHint(int hint) {
        this.focusDurationHint = hint;
    }

    public final void setOutputAudioData(boolean output) {
        this.outputAudioData = output;
    }

    public final void setPlaySound(boolean play) {
        this.playSound = play;
    }

    /**
     * Accepts only 0 through 7; any other value leaves the effect unchanged, which after reset is
     * 0.
     */
    public final void setEffect(int i) {
        if (i == 0 || 1 == i || 2 == i || 3 == i || 4 == i || 5 == i || 6 == i || 7 == i) {
            this.effect = i;
        }
    }

    public final void setResInfo(String str) {
        this.resInfo = str;
    }

    public final void setLanguage(String str) {
        this.language = str;
    }
}
