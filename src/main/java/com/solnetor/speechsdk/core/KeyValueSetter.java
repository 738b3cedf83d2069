package com.solnetor.speechsdk.core;

/**
 * <p>
 * Title: KeyValueSetter
 * </p>
 * <p>
 * Description: 到模块Value的设定接口
 * </p>
 *
 */
public interface KeyValueSetter {
    /**
     *
     * <p>
     * Title: setValue
     * </p>
     *
     * @param object 目标对象
     * @param value 文本内容
     * @return code error code
     */
    int setValue(Object object, String value);
}
