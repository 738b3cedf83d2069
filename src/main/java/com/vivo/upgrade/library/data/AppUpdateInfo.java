/*
 * Holds one upgrade-check reply as public mutable fields, with no checks on any value. The patch
 * fields start as null, -1 and null, so patchSize stays -1 until something assigns it. toString
 * prints only stat through notifyContent; allowSiUpdate, the four protocol fields and the three
 * patch fields are left out of it.
 */
package com.vivo.upgrade.library.data;

/**
 * 升级信息
 */
public class AppUpdateInfo {

    /**
     * 信息返回码
     **/
    public int stat;

    /**
     * 信息内容
     **/
    public String msg;

    public String pkgName;

    public int versionCode;

    public String versionName;

    public String downloadUrl;

    public int apkSize;

    public String apkMd5;

    public int level;

    public String notifyContent;

    public int allowSiUpdate;

    public int protocolCode;

    public String protocolTitle;

    public String protocolContent;

    public String protocolUrl;


    public String patch = null;
    public int patchSize = -1;
    public String patchMd5 = null;


    @Override
    public String toString() {
        return "AppUpdateInfo{" +
                "stat=" + stat +
                ", msg='" + msg + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", apkSize=" + apkSize +
                ", apkMd5='" + apkMd5 + '\'' +
                ", level=" + level +
                ", notifyContent='" + notifyContent + '\'' +
                '}';
    }
}
