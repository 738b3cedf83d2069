package com.vivo.upgrade.library.data;

/**
 * 设备唯一id获取方式
 */
public interface IIdentifierInter {

    /**
     * 获取设备Gaid
     *
     * @return gaid
     */
    String getGaid();

    /**
     * 获取设备VAID
     *
     * @return vaid
     */
    String getVaid();


    /**
     * 获取 guid
     *
     * @return guid
     */
    String getGuid();

    /**
     * 获取设备标识imei
     *
     * @return imei
     */
    String getImei();

    /**
     * 获取设备sn
     *
     * @return sn
     */
    String getSn();

    /**
     * 是否有设置限制跟踪
     * @return 是否限制跟踪
     */
    boolean getGaidLimited();

}
