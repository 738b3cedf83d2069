/*
 * Tracks, in a PrefStore, the resource version and the set of resource paths. isVersionChanged
 * compares a given version with the stored one. On a mismatch it stores the new version, deletes
 * every recorded path from disk and clears the set. The add, remove and contains methods edit or
 * query that set under the res_paths key, and the editing ones write it back each time.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Resource path and version bookkeeping
 */
public class IvwResLoader
{

    private PrefStore configStore;

    public IvwResLoader(PrefStore store) {
        configStore = store;
    }

    public boolean isVersionChanged(String version) {
        String savedVersion = configStore.getString2("version");
        SpeechLog.info("IvwConfig", "curVer = " + version + ", savedVer = " + savedVersion);
        version = (null == version) ? "" : version;
        boolean isModified = false;
        // A null version is compared as empty. Example: with 1 saved and 2 given, 2 is stored, the
        // recorded paths are deleted and true is returned.
        if (!version.equals(savedVersion)) {
            isModified = true;
            configStore.putString("version", version);

            Set<String> resSet = configStore.getStringSet2("res_paths");
            if (null != resSet && !resSet.isEmpty()) {
                for (String path : resSet) {
                    FileManager.deletePath(path);
                    SpeechLog.debug("IvwConfig", "delete " + path);
                }
            }
            configStore.remove("res_paths");
        }

        // With no saved version the new version is still stored and any cleanup still runs, but
        // false is returned.
        if (TextUtils.isEmpty(savedVersion)) {
            SpeechLog.info("IvwConfig", "savedVer is empty");
            isModified = false;
        }

        SpeechLog.info("IvwConfig", "isVersionChanged = " + isModified);
        return isModified;
    }

    public boolean removeResPath(String path) {
        Set<String> resPaths = configStore.getStringSet2("res_paths");
        boolean isModified = false;
        if (null != resPaths && !resPaths.isEmpty()) {
            isModified = resPaths.remove(path);
        }

        // The set is written back even when nothing was removed.
        configStore.putStringSet("res_paths", resPaths);
        SpeechLog.info("IvwConfig", "deleteResPath | isModified = " + isModified);
        return isModified;
    }

    public boolean addResPath(String path) {
        Set<String> resPaths = configStore.getStringSet2("res_paths");
        if (null == resPaths) {
            resPaths = new HashSet<String>();
        }

        boolean isModified = false;
        // Empty paths are not added, but the set is still saved, and is created if absent.
        if (!TextUtils.isEmpty(path)) {
            isModified = resPaths.add(path);
        }

        configStore.putStringSet("res_paths", resPaths);
        SpeechLog.info("IvwConfig", "insertResPath | isModified = " + isModified);
        return isModified;
    }

    public boolean containsResPath(String path) {
        Set<String> resPaths = configStore.getStringSet2("res_paths");
        boolean isContains = false;
        if (null != resPaths && !resPaths.isEmpty()) {
            isContains = resPaths.contains(path);
        }

        SpeechLog.info("IvwConfig", "isContainResPath = " + isContains + ", path = " + path);
        return isContains;
    }
}
