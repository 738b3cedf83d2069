/*
 * Derives the directory from the global parameters that Config.init stores in UploadData.
 */
package com.solnetor.speechsdk.core;

import java.io.File;

/**
 * Where the engines keep their generated configuration: the "res" directory under the SDK work
 * directory (the global "work_dir" parameter).
 */
public class PathUtil {

    public static String getResDir() {
        ParamMap global = UploadData.getGlobalParams();
        String workDir = global == null ? null : global.getValue("work_dir");
        // Before those are set, or without work_dir, it falls back to "./res" under the current
        // directory.
        File dir = new File(workDir == null ? "." : workDir, "res");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
