/*
 * Resource holder that maps any nonzero base setResInfo result to 23107 and reports the directory
 * holding the first resource group's file.
 */
package com.solnetor.hpr.speechsdk.recognition;

import java.io.File;

public class AitalkListener extends ResourceBase {
    @Override
    public int loadResources() {
        return 0;
    }

    @Override
    public int setResInfo(String str) {
        if (super.setResInfo(str) != 0) {
            return 23107;
        }
        return 0;
    }

    public String getDirPath() {
        File parentFile;
        ResourceBase.ResGroup[] resourceGroups = this.groups;
        String str = null;
        // Only groups[0] counts; no groups, or a path without a parent such as a bare file name,
        // yields null.
        if (resourceGroups != null && resourceGroups.length > 0 && (parentFile = new File(resourceGroups[0].path).getParentFile()) != null) {
            str = parentFile.getAbsolutePath();
        }
        if (3 >= SpeechLog.getLogLevel()) {
            SpeechLog.debug("AitalkRes", "getDirPath " + str);
        }
        return str;
    }
}
