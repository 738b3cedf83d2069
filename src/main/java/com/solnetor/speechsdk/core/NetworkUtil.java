/*
 * Reads the active network from Android's ConnectivityManager. The static helpers check the
 * current state on each call, while an instance keeps the NetworkInfo snapshot taken in its
 * constructor.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接相关状态
 */

public class NetworkUtil {
	
	public NetworkUtil(Context ctx) {
		networkInfo = getActiveNetworkInfo(ctx);
	}
	
	/**
	 * 判断网络是否已经连接。
	 */
	public static boolean isNetworkConnected(Context ctx) {
		return isConnected(getActiveNetworkInfo(ctx));
	}
	
	
	/**
	 * Returns -1 when no active network was found at construction; the snapshot is never
	 * refreshed.
	 */
	public int getNetworkType() {
		int type = -1;
		
		if (networkInfo != null) {
			type = networkInfo.getType();
		}
		
		return type;
	}
	
	public static NetworkInfo getActiveNetworkInfo(Context ctx) {
		
		NetworkInfo info = null;
		
		try {
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			if (null != cm) {
				info = cm.getActiveNetworkInfo();
			}
			
		} catch (Throwable e) {
			// Any failure yields null, which isConnected reports as not connected.
			Logger2.error("", "", e);
		}
		
		return info;
	}
	
	public static boolean isConnected(NetworkInfo info) {
		// A network that is available but not yet connected also counts.
		return (null != info && (info.isConnected() || info.isAvailable()));
	}
	
	
	public NetworkInfo networkInfo = null;
}
