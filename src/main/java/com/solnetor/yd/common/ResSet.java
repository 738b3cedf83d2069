/*
 * Mutable holder pairing a public integer id with a type string; toString renders the defaults as
 * "ResSet {Id = 0, Type = null}".
 */
package com.solnetor.yd.common;

public class ResSet {
    public int mId = 0;
    public String mType = null;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ResSet {");
        builder.append("Id = " + mId);
        builder.append(", Type = " + mType);
        builder.append("}");
        return builder.toString();
    }
}
