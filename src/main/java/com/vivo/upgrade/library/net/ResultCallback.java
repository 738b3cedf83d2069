/*
 * Receives either the parsed response or an error code.
 */
package com.vivo.upgrade.library.net;

public interface ResultCallback {
    void onSuccess(Object data);

    void onFailure(int errorCode);
}
