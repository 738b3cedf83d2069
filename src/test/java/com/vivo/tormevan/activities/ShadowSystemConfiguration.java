/*
 * Replaces ActivityManagerNative.getDefault with a dynamic proxy for IActivityManager.
 * getConfiguration returns a copy of the system resources' configuration. Every other method
 * returns the zero value of its primitive return type, or null for objects and void.
 */
package com.vivo.tormevan.activities;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

/**
 * The system's activity manager as far as the screens ask it: the global configuration (font
 * scale) is the host's; every other call answers nothing.
 */
@Implements(value = ActivityManagerNative.class, isInAndroidSdk = false)
public class ShadowSystemConfiguration {
    @Implementation
    protected static IActivityManager getDefault() {
        // A new proxy is built on each call and keeps no state.
        return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(), new Class<?>[]{IActivityManager.class},
                (proxy, method, args) -> {
                    if ("getConfiguration".equals(method.getName())) {
                        // A copy, so a caller that changes it leaves the system configuration
                        // untouched.
                        return new Configuration(Resources.getSystem().getConfiguration());
                    }
                    Class<?> type = method.getReturnType();
                    // A new one-element array of a primitive type holds that type's default, so
                    // this yields 0, false or '\0'; void and reference types get null.
                    return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
                });
    }
}
