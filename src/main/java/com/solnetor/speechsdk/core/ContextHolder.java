/*
 * Base class holding an Android application context and an AiuiScheduler configuration, set once
 * by the constructor and read through getters.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;

/**
 * 上下文基类
 */
public abstract class ContextHolder {

    public Context context;
    public AiuiScheduler config;

    /**
     * @param context 上下文
     * @param config  AIUI参数配置
     */
    public ContextHolder(Context context, AiuiScheduler config) {
        // Needs a non-null context; the application context outlives any single activity.
        this.context = context.getApplicationContext();
        this.config = config;
    }

    /**
     * 获取配置
     *
     * @return 配置信息
     */
    public AiuiScheduler getConfig() {
        return config;
    }

    public Context getContext() {
        return context;
    }
}
