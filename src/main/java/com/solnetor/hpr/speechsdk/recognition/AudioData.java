/*
 * Holds one block of audio bytes with its parameter map, a begin/end time span and a type code.
 * clone returns a copy that has its own byte array and the map returned by params.clone().
 */
package com.solnetor.hpr.speechsdk.recognition;

//音频数据
public class AudioData implements Cloneable {
	//音频
	public byte[] data;
	//参数
	public ParamMap params = null;
	//开始时间点
	public int beginMs = 0;
	//结束时间点
	public int endMs = 0;
	//类型
	public int type = 0;
	
	//构造函数
	public AudioData(byte[] audioData, ParamMap audioParams){
		data = audioData;
		// A null map is replaced with an empty one, so setParam and clone can call params without
		// a null check.
		params = audioParams != null ? audioParams : new ParamMap();
	}
	//构造函数
	public AudioData(byte[] audioData, String audioParams){
		data = audioData;
		params = new ParamMap(audioParams, null);
	}

	//得到音频数据大小
	public int getDataSize( )
	{
		if( null == data )
		{
			// -1 means there is no array at all; an empty array gives 0.
			return -1;
		}
		else
		{
			return data.length;
		}
	}
 
	//设置单个参数
	public void setParam(String paramID, String value, boolean replace) {
		params.putValue(paramID, value, replace);
	}
	
	//clone函数
	@Override
	public Object clone(){
		AudioData rstAudio = null;
		
		try {
			rstAudio = (AudioData) super.clone();
			rstAudio.data = data != null ? (byte[]) data.clone() : null;
			rstAudio.params = params.clone();
			rstAudio.beginMs = beginMs;
			rstAudio.endMs = endMs;
			rstAudio.type = type;
		} catch (CloneNotSupportedException e) {
			// If cloning fails, the error is logged and null is returned.
			SpeechLog.errorThrowable("AudioBlock", "", e);
		}
		return rstAudio;
	}
	
}
