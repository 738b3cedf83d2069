/*
 * Plain mutable holder that pairs an integer resource id with a type string; toString prints both.
 */
package com.solnetor.hpr.yd.common;

public class ResSet {
    /// 资源ID
    public int mId = 0;

    /// 资源类型
    public String mType = null;

    @Override
    public String toString() {
        return "ResSet {Id = " + this.mId + ", Type = " + this.mType + "}";
    }
}
