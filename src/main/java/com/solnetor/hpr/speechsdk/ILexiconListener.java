/*
 * Receives a lexicon operation's two text results and any error.
 */
package com.solnetor.hpr.speechsdk;

public abstract interface ILexiconListener
{
  public abstract void onLexiconResult(String paramString1, String paramString2, SpeechException paramSpeechException);
}
