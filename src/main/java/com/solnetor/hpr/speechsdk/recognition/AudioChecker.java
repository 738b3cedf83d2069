package com.solnetor.hpr.speechsdk.recognition;

public final class AudioChecker {
  public static int toInt(byte[] buffer, int offset) {
    return 0;
  }

  /**
   * Checks the arguments of a stream write: 20012 for no audio, a negative length, or a
   * length beyond the array; otherwise 0.
   */
  public static int check(byte[] audio, int length) {
    if (audio == null || length < 0 || length > audio.length) {
      SpeechLog.error("AudioChecker", "check | invalid audio, length = " + length);
      return 20012;
    }
    return 0;
  }
}
