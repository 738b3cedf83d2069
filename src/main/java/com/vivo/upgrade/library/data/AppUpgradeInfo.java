/*
 * Carries the upgrade details given to the integrating app, as private fields behind plain getters
 * and setters that check nothing. The LEVEL_ constants name the level codes, but setLevel stores
 * any int, so callers compare getLevel() against them themselves. The three patch fields are
 * public as well as having accessors, so they can be read or written either way, and they hold
 * null, -1 and null until set.
 */
package com.vivo.upgrade.library.data;

/**
 * @desc 接入方需要的升级信息模板
 */
public class AppUpgradeInfo {
    /**
     * 升级方式之普通升级
     */
    public static final int LEVEL_NORMAL = 0x01;

    /**
     * 升级方式之强制升级
     */
    public static final int LEVEL_FORCE = 0x03;

    /**
     * 升级方式之用户指定方式升级
     */
    public static final int LEVEL_USER = 0x05;

    /**
     * 升级方式之强制静默下载完成后，由用户发起安装
     **/
    public static final int LEVEL_SILENT_DOWNLOAD_USER_INSTALL = 0x02;


    /**
     * 升级方式之强制静默下载完成和安装
     **/
    public static final int LEVEL_SILENT_DOWNLOAD_SILENT_INSTALL_WHEN_EXIT_APP = 0x07;

    /**
     * 升级方式之WLAN下强制升级
     */
    public static final int LEVEL_FORCE_ON_WLAN = 0x06;



    private String packageName;
    /**
     * Meant to match a LEVEL_ constant; the codes in use are 1, 2, 3, 5, 6 and 7, so 4 matches
     * none of them, and nothing here rejects it.
     */
    private int level;
    private int newVerCode;
    private String newVerName;
    private String updateContent;
    /**
     * Kept as an int, so it cannot exceed 2147483647.
     */
    private int apkSize;

    public String patch = null;
    /**
     * Stays -1 until setPatchSize runs or the field is assigned directly.
     */
    public int patchSize = -1;
    public String patchMd5 = null;

    /**
     * Stored and returned as a raw int; nothing in this class reads its meaning.
     */
    private int allowSiUpdate;

    private int protocolCode;//协议code
    private String protocolTitle;//协议标题
    private String protocolContent;//协议内容
    private String protocolUrl;//协议url

    public int getAllowSiUpdate() {
        return allowSiUpdate;
    }

    public int getApkSize() {
        return apkSize;
    }

    public int getLevel() {
        return level;
    }

    public int getNewVerCode() {
        return newVerCode;
    }

    public String getNewVerName() {
        return newVerName;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Null when no patch was set.
     */
    public String getPatch() {
        return patch;
    }

    public String getPatchMd5() {
        return patchMd5;
    }

    public int getPatchSize() {
        return patchSize;
    }

    public int getProtocolCode() {
        return protocolCode;
    }

    public String getProtocolContent() {
        return protocolContent;
    }

    public String getProtocolTitle() {
        return protocolTitle;
    }

    public String getProtocolUrl() {
        return protocolUrl;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setAllowSiUpdate(int allowSiUpdate) {
        this.allowSiUpdate = allowSiUpdate;
    }

    public void setApkSize(int apkSize) {
        this.apkSize = apkSize;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setNewVerCode(int newVerCode) {
        this.newVerCode = newVerCode;
    }

    public void setNewVerName(String newVerName) {
        this.newVerName = newVerName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPatch(String patch) {
        this.patch = patch;
    }

    public void setPatchMd5(String patchMd5) {
        this.patchMd5 = patchMd5;
    }

    public void setPatchSize(int patchSize) {
        this.patchSize = patchSize;
    }

    public void setProtocolCode(int protocolCode) {
        this.protocolCode = protocolCode;
    }

    public void setProtocolContent(String protocolContent) {
        this.protocolContent = protocolContent;
    }

    public void setProtocolTitle(String protocolTitle) {
        this.protocolTitle = protocolTitle;
    }

    public void setProtocolUrl(String protocolUrl) {
        this.protocolUrl = protocolUrl;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }
}
