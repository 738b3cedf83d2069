/*
 * Returns a new PreferenceStoreImpl backed by the given preference file on each call.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;

public final class EngineFactory3 {
    public static StorageInterface create(Context context, String prefFile) {
        return new PreferenceStoreImpl(context, prefFile);
    }
}
