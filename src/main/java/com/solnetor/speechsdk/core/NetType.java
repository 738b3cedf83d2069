package com.solnetor.speechsdk.core;

/**
 * <p>
 * Title: NetType
 * </p>
 * <p>
 * Description: 网络类型枚举
 * </p>
 *
 */
public enum NetType {
    /** 无线网络. */
    WIFI,
    /** CMWAP代理. */
    CMWAP,
    /** CTWAP代理. */
    CTWAP,
    /** UNIWAP代理. */
    UNIWAP,
    /** The cmnet. */
    CMNET,
    /** The uninet. */
    UNINET,
    /** The ctnet. */
    CTNET,
    /** The UNKNOWN. */
    UNKNOWN,
}
