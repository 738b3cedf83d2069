/*
 * Clears cached resources when the resource version changes. On a mismatch it stores the new
 * version, recursively deletes every path in "res_paths", and removes that set. It returns true
 * only when a non-empty saved version differed from the new one.
 */
package com.solnetor.speechsdk.core;

import android.text.TextUtils;

import java.io.File;

import java.util.Set;

public class ResourceVersionChecker {
	
	public StorageInterface storage;
	
	public ResourceVersionChecker(StorageInterface storage) {
		this.storage = storage;
	}
	
	public boolean checkAndClearResources(String version) {
		boolean versionChanged = false;
		String savedVer = storage.getString("version");
		Logger2.info("IcwConfig", "curVer = " + version + ", savedVer = " + savedVer);
		// A null version is compared as an empty string.
		version = version == null ? "" : version;
		if (!version.equals(savedVer)) {
			versionChanged = true;
			storage.putString("version", version);
			Set<String> oldResources = storage.getStringSet("res_paths");
			if (oldResources != null && !oldResources.isEmpty()) {
				for (String resPath : oldResources) {
					ConfigFileUtils.deleteRecursively(new File(resPath));
					Logger2.debug("IcwConfig", "delete " + resPath);
				}
			} 
			storage.remove("res_paths");
		}
		// On first run (nothing saved) cleanup still happens, but false is returned.
		if (TextUtils.isEmpty(savedVer)) {
			Logger2.info("IcwConfig", "savedVer is empty");
			versionChanged = false;
		}
		Logger2.info("IcwConfig", "isVersionChanged = " + versionChanged);
		return versionChanged;
	}
}
