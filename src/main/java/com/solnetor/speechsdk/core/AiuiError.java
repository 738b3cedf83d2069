package com.solnetor.speechsdk.core;

/*****************************************************************************
 * 功能描述： 错误异常
 ****************************************************************************/
public class AiuiError extends Exception {
	/**
	 * Fields are public and mutable, so the accessors do not guard them.
	 */
	public int mErrorCode;
	public String mDescription;

	/**
	 * 构造错误异常
	 * 
	 * @param errorCode 错误码
	 * @param description 错误描述信息
	 */
	public AiuiError(int errorCode, String description) {
		mErrorCode = errorCode;
		mDescription = description;
	}

	/**
	 * 获取错误描述信息
	 * 
	 * @return the mDescription
	 */
	public String getDescription() {
		return mDescription;
	}

	/**
	 * 获取错误码
	 * 
	 * @return the mErrorCode
	 */
	public int getErrorCode() {
		return mErrorCode;
	}

	@Override
	public String toString() {
		return "AIUIError {mErrorCode = " + mErrorCode + ", mDescription = "
				+ mDescription + "}";
	}
	
}
