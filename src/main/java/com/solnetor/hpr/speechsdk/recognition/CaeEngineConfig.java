package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;
import android.text.TextUtils;

/**
 * Settings of the local synthesis engine: its resource, loaded from the "tts_res_info" resource
 * info, and the other parameters it is given. A new resource info replaces the loaded resource;
 * "is_switch_res" reloads the current one.
 */
public class CaeEngineConfig {
    public final Context context;
    public final String engineType;
    public final PrefStore prefStore;
    public final ParamMap params = new ParamMap();
    public AudioResource resource = null;
    public String resInfo = null;

    public CaeEngineConfig(Context context, String engineType, PrefStore prefStore) {
        this.context = context;
        this.engineType = engineType;
        this.prefStore = prefStore;
    }

    public AudioResource getResource() {
        return resource;
    }

    public int setParam(String key, String value) {
        if ("tts_res_info".equals(key)) {
            if (TextUtils.isEmpty(value)) {
                return 20012;
            }
            if (value.equals(resInfo) && resource != null) {
                return 0;
            }
            resInfo = value;
            return loadResource();
        }
        if ("is_switch_res".equals(key)) {
            return "true".equals(value) && resource == null && resInfo != null ? loadResource() : 0;
        }
        params.put(key, value);
        return 0;
    }

    private int loadResource() {
        synchronized (AudioResource.class) {
            if (resource != null) {
                resource.close();
                resource = null;
            }
            AudioResource res = new AudioResource();
            int ret = res.setResInfo(resInfo);
            if (ret != 0) {
                res.close();
                return ret;
            }
            resource = res;
            return 0;
        }
    }
}
