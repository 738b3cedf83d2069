/*
 * Records resource directory paths in a StorageInterface under "res_paths" and ties them to a
 * stored "version" string. checkAndUpdateVersion deletes every recorded directory from disk and
 * clears the record when the version differs, while insertResPath, deleteResPath and
 * containsResPath read and update the set. rootDir is a static setting independent of the stored
 * paths.
 */
package com.solnetor.speechsdk.core;

import android.text.TextUtils;

import java.io.File;

import java.util.HashSet;
import java.util.Set;

/**
 * @brief 资源存放目录管理
 */
public class ResPathManager {
    public static String rootDir = "/sdcard/solnetor/SpeechSdk";

    public StorageInterface preferences;

    public ResPathManager(StorageInterface p) {
        preferences = p;
    }

    public static String getRootDir() {
        return rootDir;
    }

    public static void setRootDir(String dir) {
        rootDir = dir;
    }

    /**
     * @param curVer 当前版本，版本有改变时删除所有已记录的资源路径
     * @return true: 版本有升级  false：版本无变化或无已保存版本
     * @brief 检查并升级版本
     */
    public boolean checkAndUpdateVersion(String curVer) {
        // Example: saved "A" and current "B" gives deletion and true; with no saved value any
        // recorded paths are still deleted, but the result is false because the empty check below
        // overrides the flag.
        String savedVer = preferences.getString("version");
        Logger2.info("IvwConfig", "curVer = " + curVer + ", savedVer = " + savedVer);
        boolean isVersionChanged = false;
        // Null is treated as the empty string so equals can be called and an empty version is
        // stored.
        if (curVer == null) {
            curVer = "";
        }

        if (!curVer.equals(savedVer)) {
            isVersionChanged = true;
            preferences.putString("version", curVer);
            Set<String> paths = preferences.getStringSet("res_paths");
            if (paths != null && !paths.isEmpty()) {
                for (String path : paths) {
                    ConfigFileUtils.deleteRecursively(new File(path));
                    Logger2.debug("IvwConfig", "delete " + path);
                }
            }

            preferences.remove("res_paths");
        }

        if (TextUtils.isEmpty(savedVer)) {
            Logger2.info("IvwConfig", "savedVer is empty");
            isVersionChanged = false;
        }

        Logger2.info("IvwConfig", "isVersionChanged = " + isVersionChanged);
        return isVersionChanged;
    }

    /**
     * @brief 删除一个资源路径
     */
    public boolean deleteResPath(String subPath) {
        boolean isModified = false;
        Set<String> paths = preferences.getStringSet("res_paths");
        if (paths != null && !paths.isEmpty()) {
            isModified = paths.remove(subPath);
        }

        // The set is written back even when nothing was removed, including when it was null.
        preferences.putStringSet("res_paths", paths);
        Logger2.info("IvwConfig", "deleteResPath | isModified = " + isModified);
        return isModified;
    }

    /**
     * @brief 插入一个资源路径
     */
    public boolean insertResPath(String subPath) {
        boolean isModified = false;
        Set<String> paths = preferences.getStringSet("res_paths");
        if (paths == null) {
            paths = new HashSet<>();
        }

        // Null or empty paths are not added, but the set is still saved, which stores an empty set
        // on first use.
        if (!TextUtils.isEmpty(subPath)) {
            isModified = paths.add(subPath);
        }

        preferences.putStringSet("res_paths", paths);
        Logger2.info("IvwConfig", "insertResPath | isModified = " + isModified);
        return isModified;
    }

    /**
     * @brief 是否包含该资源路径
     */
    public boolean containsResPath(String subPath) {
        boolean isContainResPath = false;
        Set<String> paths = preferences.getStringSet("res_paths");
        if (paths != null && !paths.isEmpty()) {
            // Returns false when no set is stored, without calling contains.
            isContainResPath = paths.contains(subPath);
        }

        Logger2.info("IvwConfig", "isContainResPath = " + isContainResPath + ", path = " + subPath);
        return isContainResPath;
    }
}
