/*
 * Stand-in for the app store's install-service parcel com.vivo.appstore.installserver.ApkInfo (the
 * store is another app on the maker's phones): the package to install and where its file lies.
 */
package com.vivo.appstore.installserver;

public class ApkInfo {
    public final String packageName;
    public final String apkPath;
    public final int versionCode;

    public ApkInfo(String packageName, String apkPath, int versionCode) {
        this.packageName = packageName;
        this.apkPath = apkPath;
        this.versionCode = versionCode;
    }
}
