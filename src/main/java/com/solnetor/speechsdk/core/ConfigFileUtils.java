/*
 * Resets the ivw/cfg directory under a resource path to empty, deleting children depth-first
 * before their parent.
 */
package com.solnetor.speechsdk.core;

import java.io.File;

public class ConfigFileUtils {
    public static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();

            if (children != null) {
                for (File child : children)
                    deleteRecursively(child);
            }
        }

        file.delete();
    }

    public static int clearIvwConfig(String ivwResPath){

        File ivwOutputDir = new File(ivwResPath, "ivw/cfg");
        if(ivwOutputDir.exists()) {
            deleteRecursively(ivwOutputDir);
        }

        // Recreated so the directory exists afterward; 0 is returned whether or not the deletes or
        // mkdirs succeed.
        ivwOutputDir.mkdirs();

        File cfgFile = new File(ivwOutputDir, "ivw_g.cfg");
        if(cfgFile.exists()) cfgFile.delete();
        return 0;
    }

}
