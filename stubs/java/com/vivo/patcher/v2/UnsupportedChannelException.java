/*
 * Stand-in for the maker's patch engine exception com.vivo.patcher.v2.UnsupportedChannelException.
 */
package com.vivo.patcher.v2;

public class UnsupportedChannelException extends Exception {
    public UnsupportedChannelException(String message) {
        super(message);
    }
}
