/*
 * Carries one event from the engine to an AIUIListener: a type from the EVENT_* constants, two
 * integer arguments, an info string that may be JSON, and an optional Bundle. clone starts from a
 * field-by-field copy and then gives the copy its own Bundle. Bundle.clone is itself shallow, so
 * objects stored inside the Bundle are still shared.
 */
package com.solnetor.hpr.aiui;

import android.os.Bundle;

/**
 * 
 * AIUI事件类，用户接收AIUI事件回调。
 *
 */
public class AIUIEvent implements Cloneable {


	/**
	 * AIUI事件类型，请取值AIUIConstant#EVENT_*
	 *
	 */
	public int eventType;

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
	public String info;
	
	/**
	 * 数据段
	 */
	public Bundle data;
	
	public AIUIEvent(int eventType, int arg1, int arg2, String info, Bundle data) {
        this.eventType = eventType;
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.info = info;
		this.data = data;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		AIUIEvent copy = (AIUIEvent)super.clone();
		if (this.data != null) {
			copy.data = (Bundle)this.data.clone();
		}
		return copy;
	}

	/**
	 * Leaves eventType, arg1 and arg2 at 0 and info and data at null; 0 is not one of the declared
	 * EVENT_* values.
	 */
	public AIUIEvent() {
	}
	
}
