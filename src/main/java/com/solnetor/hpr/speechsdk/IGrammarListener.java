/*
 * Receives a grammar operation's two text results and any error.
 */
package com.solnetor.hpr.speechsdk;

public abstract interface IGrammarListener
{
  public abstract void onGrammarResult(String paramString1, String paramString2, SpeechException paramSpeechException);
}
