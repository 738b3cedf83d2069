package com.solnetor.hpr.aiui;

/**
 *
 * AIUI消息接收接口，AIUI服务运行时状态、AIUI事件等通过该接口回调用户。
 *
 */
public interface AIUIListener {

    /**
     * AIUI事件回调函数
     *
     * @param event AIUI事件对象
     */
	public void onEvent(AIUIEvent event);

}
