/*
 * Carries the old APK path, patch file path, output path, forced flag and thread count into
 * Patcher.patch; the paths stay null until set. SfPatcherImpl passes forced and threadCount
 * through, while PatcherV2Impl uses only the paths.
 */
package com.vivo.upgrade.library.patch;

/**
 * 差分接口输入参数 <p>
 */
public class PatchParams {

    /**
     * 旧包路径
     */
    private String oldPath;
    /**
     * 差分包路径
     */
    private String patchPath;
    /**
     * 新包即合成后的包路径
     */
    private String newPath;

    /**
     * 是否强制检查
     */
    private boolean forced = false;

    /**
     * Capped at six threads: 8 processors give 6, and 4 processors give 4.
     */
    private int threadCount = Math.min(Runtime.getRuntime().availableProcessors(), 6);

    public PatchParams() {
    }

    public String getNewPath() {
        return newPath;
    }

    public String getOldPath() {
        return oldPath;
    }

    public String getPatchPath() {
        return patchPath;
    }

    public void setNewPath(String newPath) {
        this.newPath = newPath;
    }

    public void setOldPath(String oldPath) {
        this.oldPath = oldPath;
    }

    public void setPatchPath(String patchPath) {
        this.patchPath = patchPath;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public boolean isForced() {
        return forced;
    }
}
