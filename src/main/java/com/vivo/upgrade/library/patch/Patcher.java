package com.vivo.upgrade.library.patch;

/**
 * 差分编译工具类
 *
 */
public abstract class Patcher {

    /**
     * 执行差分合成
     *
     * @param params 差分参数
     * @return 差分结果码
     */
    public abstract int patch(PatchParams params);

    /**
     * Returns the label of the patch implementation: "0" for the no-op patcher, "2" for PatcherV2
     * and "3" for sfpatcher.
     */
    public abstract String getVersion();
}
