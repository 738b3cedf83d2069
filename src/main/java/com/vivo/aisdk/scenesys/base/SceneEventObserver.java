/*
 * Lets an event callback register and unregister itself with the shared SceneServiceClient,
 * passing itself as the observer. Registration reads the id, JSON data and pull-up flag from an
 * Event. Pull-up runs only after a successful registration, and its code is then returned instead.
 * A null Event returns 80001.
 */
package com.vivo.aisdk.scenesys.base;

import com.vivo.aisdk.scenesys.service.SceneServiceClient;

public abstract class SceneEventObserver implements IEventCallback {
    /**
     * 注册事件
     * @param event 事件信息
     * @return 0：成功，其他：失败错误码
     */
    public int registerEvent(Event event) {
        if (event == null) {
            return 80001;
        }

        int result = SceneServiceClient.getInstance()
                .registerEvent(event.getEventId(), event.getDataJson(), this);
        if (event.isPullUp() && result == 0) {
            return SceneServiceClient.getInstance().triggerPullUp(event.getEventId());
        }

        return result;
    }

    /**
     * 取消注册所有事件
     */
    public void unregisterAllEvents() {
        SceneServiceClient.getInstance().unregisterAll(this);
    }

    /**
     * 取消注册单个事件
     * @deprecated  建议使用{@link #unregisterEvent(int)}代替
     * @param event 事件信息
     */
    @Deprecated
    public void unregisterEvent(Event event) {
        // A null event throws NullPointerException here, unlike registerEvent, which returns an
        // error code.
        SceneServiceClient.getInstance().unregisterEvent(event.getEventId(), this);
    }

    /**
     * 取消注册单个事件
     * @param eventId   事件Id
     */
    public void unregisterEvent(int eventId) {
        SceneServiceClient.getInstance().unregisterEvent(eventId, this);
    }
}
