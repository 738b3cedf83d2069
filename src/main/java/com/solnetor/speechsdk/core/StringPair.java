/*
 * Mutable pair of strings; the fields are public, so direct writes bypass the setters.
 */
package com.solnetor.speechsdk.core;

public class StringPair {

	public StringPair(String sKey, String sValue) {
		setKey(sKey);
		setValue(sValue);
	}

	public String getKey() {
		return mKey;
	}

	public String getValue() {
		return mValue;
	}

	public void setKey(String mKey) {
		this.mKey = mKey;
	}

	public void setValue(String mValue) {
		this.mValue = mValue;
	}

	public String mKey;
	public String mValue;
}
