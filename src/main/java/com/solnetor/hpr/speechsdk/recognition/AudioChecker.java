package com.solnetor.hpr.speechsdk.recognition;

public final class AudioChecker {
  public static int toInt(byte[] buffer, int offset) {
    return 0;
  }
}
