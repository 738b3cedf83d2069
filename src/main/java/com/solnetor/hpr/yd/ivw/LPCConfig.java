/*
 * Holds two asset file names, each paired with a string constant whose value is "1".
 */
package com.solnetor.hpr.yd.ivw;

/**
 * LPCConfig - LPC 配置参数的接口层
 */
public interface LPCConfig {
    String ASSET_LPC_XVXV = "vivo-xvxv-highwakelpc-20220113.jet";
    String WAKE_CM_LPC_XVXV = "1";

    String ASSET_LPC_HIJOVI = "vivo-jovi-highwakelpc-20220113.jet";
    String WAKE_CM_LPC_HIJOVI = "1";
}
