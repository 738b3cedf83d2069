/*
 * Holds the asset file name and cm sequence string for each wake word; both words currently use
 * the same sequence value.
 */
package com.solnetor.yd.ivw;

public interface LPCConfig {
    /* ASSETS ----------------------------------------------------------------------------------------------- */
    /* HIJOVI唤醒资源配置 */
    String ASSET_LPC_HIJOVI = "vivo-jovi-highwakelpc-20220113.jet";
    /* XVXV唤醒资源配置 */
    String ASSET_LPC_XVXV = "vivo-xvxv-highwakelpc-20220113.jet";

    /* CMS    ----------------------------------------------------------------------------------------------- */

    /* HIJOVI使用的cm序列 */
    String WAKE_CM_LPC_HIJOVI = "1";
    /* XVXV使用的cm序列 */
    String WAKE_CM_LPC_XVXV = "1";
}
