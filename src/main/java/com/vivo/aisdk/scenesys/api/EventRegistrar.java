package com.vivo.aisdk.scenesys.api;

import android.os.Bundle;

import com.vivo.aisdk.scenesys.base.SceneEventObserver;

/**
 * Event registration API; every registerEvent returns 0 on success and an error code otherwise.
 */
public interface EventRegistrar {
    /**
     * 监听某些事件
     * @param eventType  事件ID
     * @param eventData  事件Data Json
     * @param observer  事件回调
     * @return 0：成功，其他：失败错误码
     */
    int registerEvent(int eventType, String eventData, SceneEventObserver observer);

    /**
     * 监听某些事件
     * @param eventType  事件ID
     * @param triggerPullUp 是否进行事件数据拉起
     * @param eventData  事件Data Json
     * @param observer  事件回调
     * @return 0：成功，其他：失败错误码
     */
    int registerEvent(int eventType, boolean triggerPullUp, String eventData,
                             SceneEventObserver observer);

    /**
     * 监听某些事件
     * @param eventType    事件ID
     * @param eventData    事件Data Bundle
     * @param observer  事件回调
     * @return 0：成功，其他：失败错误码
     */
    int registerEvent(int eventType, Bundle eventData, SceneEventObserver observer);

    /**
     * 监听某些事件
     * @param eventType    事件ID
     * @param triggerPullUp 是否进行事件数据拉起
     * @param eventData    事件Data Bundle
     * @param observer  事件回调
     * @return 0：成功，其他：失败错误码
     */
    int registerEvent(int eventType, boolean triggerPullUp, Bundle eventData,
                             SceneEventObserver observer);

    /**
     * 取消监听某个事件
     * @param eventType  事件ID
     * @param observer  事件对应的回调
     */
    void unregisterEvent(int eventType, SceneEventObserver observer);

    /**
     * 取消监听所有事件
     * @param observer  事件对应的回调
     */
    void unregisterAllEvents(SceneEventObserver observer);
}
