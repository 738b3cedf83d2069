/*
 * Reads the device's active network once, through ConnectivityManager, and reports its type or
 * whether it is connected. A missing service or any error yields a null NetworkInfo, which the
 * helpers treat as type -1 and not connected.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** 
 * 网络状态检测类
 */
public class NetworkState {

	public NetworkInfo networkInfo = null;
	
	public NetworkState(Context context){
		this.networkInfo = getActiveNetworkInfo(context);
	}
	
	public int getNetworkType(){
		// -1 when no network was active when this object was built.
		return (null != this.networkInfo ? this.networkInfo.getType() : -1 );
	}
	
	
    public static NetworkInfo getActiveNetworkInfo(Context ctx){
        NetworkInfo ni = null;
        try{
            ConnectivityManager connectivity = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);            
            if (null != connectivity)
            {
            	 ni = connectivity.getActiveNetworkInfo();
            }
        }catch (Throwable e){
        	SpeechLog.errorThrowable("", "", e);
        }
        return ni;
    }
    
	public static boolean isNetworkConnected(Context ctx){
        NetworkInfo ni = getActiveNetworkInfo(ctx);
        boolean isConnected = isInfoConnected(ni);
		return isConnected;
	}
	
	public static boolean isInfoConnected(NetworkInfo info){
        // Counts a network as usable when it is either connected or available.
        return (null != info && (info.isConnected() || info.isAvailable()) );
	}
}
