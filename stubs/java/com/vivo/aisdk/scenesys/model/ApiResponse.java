/*
 * Stand-in for the maker's AI SDK (com.vivo.aisdk, whose scene system talks over IPC to the scene
 * service, another app of the maker's phones): a reply of the scene service: a result
 * code (200 for success), a message and the data as JSON.
 */
package com.vivo.aisdk.scenesys.model;

public class ApiResponse {
    public static final int CODE_SUCCESS = 200;

    private final int code;
    private final String message;
    private final String data;

    public ApiResponse(int code, String message, String data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
