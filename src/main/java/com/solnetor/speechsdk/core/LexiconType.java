/*
 * Names the two lexicon kinds, userword and contact.
 */
package com.solnetor.speechsdk.core;

public enum LexiconType {

	userword, contact;
}
