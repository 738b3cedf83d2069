/*
 * Carries one command to the engine: a CMD_* message type, two integer arguments, a params string
 * that may be JSON, and an optional byte payload. clone copies the byte array, so changes to the
 * clone's payload never reach the original.
 */
package com.solnetor.hpr.aiui;

/**
 * 
 * AIUI消息类。
 *
 */
public class AIUIMessage implements Cloneable {

	/**
	 * AIUI消息类型
	 */
	public int msgType;

	/**
	 * 整形参数
	 */
	public int arg1;

	/**
	 * 整形参数
	 */
	public int arg2;
	
	/**
	 * 协议参数，可能为JSON
	 */
	public String params;
	
	/**
	 * 数据段
	 */
	public byte[] data;
	
	public AIUIMessage(int msgType, int arg1, int arg2, String params, byte[] data) {
		this.msgType = msgType;
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.params = params;
		this.data = data;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		AIUIMessage copy = (AIUIMessage) super.clone();
		if (this.data != null) {
			copy.data = this.data.clone();
		}
		return copy;
	}

	/**
	 * Leaves msgType at 0, which no CMD_* constant uses, and params and data at null.
	 */
	public AIUIMessage() {
	}

}
