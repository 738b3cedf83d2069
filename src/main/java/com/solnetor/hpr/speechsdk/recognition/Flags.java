/*
 * Holds a single shared constant that refers to Boolean.TRUE.
 */
package com.solnetor.hpr.speechsdk.recognition;

public final class Flags {
    public static final Boolean TRUE_VALUE = Boolean.TRUE;
}
