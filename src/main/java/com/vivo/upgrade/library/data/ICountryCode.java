package com.vivo.upgrade.library.data;

/**
 * 用来获取国家码的接口，可以通过来自于网络/SIM卡/用户设置等信息
 */
public interface ICountryCode {

    /**
     * 网络国家码
     * @return network country code
     */
    String networkCountryCode();

    /**
     * 用户语言国家码
     * @return user country code
     */
    String userCountryCode();

    /**
     * 用户SIM卡国家码
     * @return userSim Country Code
     */
    String simCountryCode();

}
