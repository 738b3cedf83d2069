/*
 * Tracks a resource version in a preference store and, when it changes, deletes every stored
 * resource path and forgets the stored path set.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.text.TextUtils;

import java.util.Set;

public class IcwResLoader {
	public PrefStore cache;
	
	public IcwResLoader(PrefStore cache) {
		this.cache = cache;
	}
	
	public boolean isVersionChanged(String curVer) {
		boolean isChanged = false;
		
		String savedVer = this.cache.getString2("version");
		SpeechLog.info("IcwConfig", "curVer = " + curVer + ", savedVer = " + savedVer);
		
		curVer = (null == curVer) ? "" : curVer;
		
		if (!curVer.equals(savedVer)) {
			// 更新版本并清除存储的资源路径
			isChanged = true;
			this.cache.putString("version", curVer);
			
			final String key = "res_paths";
			
			Set<String> pathSet = this.cache.getStringSet2(key);
			if (null != pathSet && !pathSet.isEmpty()) {
				// delete path
				for (String path : pathSet) {
					FileManager.deletePath(path);
					SpeechLog.debug("IcwConfig", "delete " + path);
				}
			}
			
			// 清除存储的key
			this.cache.remove(key);
		}
		
		// A missing or empty saved version counts as first run: the new version is still stored
		// and old paths cleared, but false is returned. E.g. savedVer null, curVer "1" stores "1"
		// and returns false.
		if (TextUtils.isEmpty(savedVer)) {
			SpeechLog.info("IcwConfig", "savedVer is empty");
			isChanged = false;
		}
		
		SpeechLog.info("IcwConfig", "isVersionChanged = " + isChanged);
		
		return isChanged;
	}
}
