/*
 * Stand-in for the maker's AI SDK (com.vivo.aisdk, whose scene system talks over IPC to the scene
 * service, another app of the maker's phones): a yes/no answer with the result code of
 * the reply it came from.
 */
package com.vivo.aisdk.scenesys.model.base;

import com.vivo.aisdk.scenesys.model.ApiResponse;

public class Bool {
    private final int resultCode;
    private final boolean value;

    public Bool(ApiResponse response) {
        resultCode = response.getCode();
        value = resultCode == ApiResponse.CODE_SUCCESS && Boolean.parseBoolean(response.getData());
    }

    public int getResultCode() {
        return resultCode;
    }

    public boolean value() {
        return value;
    }
}
