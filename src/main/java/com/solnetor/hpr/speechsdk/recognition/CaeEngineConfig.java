/*
 * Holds at most one loaded AudioResource, built from the last resource info string; setParam is
 * the only way to change it. Every load first closes whatever resource was held, so a failed load
 * leaves none at all.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;
import android.text.TextUtils;

/**
 * Settings of the local synthesis engine: its resource, loaded from the "tts_res_info" resource
 * info. A new resource info replaces the loaded resource; "is_switch_res" reloads the current one.
 * Other parameters, and the constructor's arguments, are accepted and not kept: nothing reads them.
 */
public class CaeEngineConfig {
    public AudioResource resource = null;
    public String resInfo = null;

    public CaeEngineConfig(Context context, String engineType, PrefStore prefStore) {
    }

    public AudioResource getResource() {
        return resource;
    }

    public int setParam(String key, String value) {
        if ("tts_res_info".equals(key)) {
            if (TextUtils.isEmpty(value)) {
                return 20012;
            }
            // A repeated value returns 0 without reloading, but only while a resource is held;
            // after a failed load the same value loads again.
            if (value.equals(resInfo) && resource != null) {
                return 0;
            }
            resInfo = value;
            return loadResource();
        }
        if ("is_switch_res".equals(key)) {
            // Loads only when nothing is held and an info string was set; with a resource already
            // loaded it returns 0 and does nothing.
            return "true".equals(value) && resource == null && resInfo != null ? loadResource() : 0;
        }
        return 0;
    }

    private int loadResource() {
        // The lock on AudioResource.class serializes loads across all instances of this class.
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
