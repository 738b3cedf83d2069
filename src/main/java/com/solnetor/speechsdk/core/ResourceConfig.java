/*
 * Plain holder of resource metadata; toString includes only pkg, name, appid, ver and verName.
 */
package com.solnetor.speechsdk.core;

public class ResourceConfig {
    public String name, pkg, appid, ver, verName, build;
    public String userId, modelPath;

    @Override
    public String toString() {
        return "pkg=" + pkg + " name=" + name + " appid=" + appid + " ver=" + ver +
                " vername=" + verName;
    }
}
