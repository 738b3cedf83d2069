/*
 * Enumerates the two lexicon types, userword and contact, with an empty constructor.
 */
package com.solnetor.hpr.speechsdk.recognition;

public enum LexiconType {
    userword,
    contact;

    LexiconType() {
    }
}
