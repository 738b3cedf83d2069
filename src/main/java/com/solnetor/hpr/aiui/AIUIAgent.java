package com.solnetor.hpr.aiui;

import android.content.Context;

/**
 * AIUI 客户端类的空实现，通过{@link AIUIAgent#createAgent(Context, String, AIUIListener)}
 * 获取实例（当前返回null），通过{@link AIUIAgent#destroy()}释放实例对象。
 */
public class AIUIAgent {

    /**
     * 创建AIUI实例对象（空实现，返回null）
     *
     * @param context
     * @param params
     * @param listener 监听接口，用户接收AIUI的事件回调
     * @return
     */
    public static AIUIAgent createAgent(Context context, String params, AIUIListener listener) {
        // Always returns null, so callers must handle a null agent.
        return null;
    }

    /**
     * 释放实例对象
     */
    public void destroy() {
    }

    /**
     * 发送AIUI消息
     *
     * @param message
     */
    public void sendMessage(AIUIMessage message) {
    }

}
