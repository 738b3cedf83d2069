/*
 * Stand-in for the maker's AI SDK (com.vivo.aisdk, whose scene system talks over IPC to the scene
 * service, another app of the maker's phones): one asynchronous request and its
 * callback.
 */
package com.vivo.aisdk.scenesys.request;

import com.vivo.aisdk.AISdkApiCallback;

public class SceneApiRequest {
    final String data;
    final String apiType;
    final int aisdkApiType;
    final AISdkApiCallback callback;
    final long timeout;
    final int priority;

    private SceneApiRequest(Builder builder) {
        data = builder.data;
        apiType = builder.apiType;
        aisdkApiType = builder.aisdkApiType;
        callback = builder.callback;
        timeout = builder.timeout;
        priority = builder.priority;
    }

    public static class Builder {
        private String data;
        private String apiType;
        private int aisdkApiType;
        private AISdkApiCallback callback;
        private long timeout;
        private int priority;

        public Builder data(String data) {
            this.data = data;
            return this;
        }

        public Builder apiType(String apiType) {
            this.apiType = apiType;
            return this;
        }

        public Builder aisdkApiType(int aisdkApiType) {
            this.aisdkApiType = aisdkApiType;
            return this;
        }

        public Builder callback(AISdkApiCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder timeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder priority(int priority) {
            this.priority = priority;
            return this;
        }

        public SceneApiRequest build() {
            return new SceneApiRequest(this);
        }
    }
}
