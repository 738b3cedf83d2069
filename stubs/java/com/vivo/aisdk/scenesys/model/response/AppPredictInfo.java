/*
 * Stand-in for the maker's AI SDK (com.vivo.aisdk, whose scene system talks over IPC to the scene
 * service, another app of the maker's phones): a reply of the scene service with its
 * result code and data (JSON).
 */
package com.vivo.aisdk.scenesys.model.response;

import com.vivo.aisdk.scenesys.model.ApiResponse;

public class AppPredictInfo {
    private final int resultCode;
    private final String data;

    public AppPredictInfo(ApiResponse response) {
        resultCode = response.getCode();
        data = response.getData();
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getData() {
        return data;
    }
}
