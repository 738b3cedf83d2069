/*
 * Implements the identifier interface by returning an empty string for every ID and by reporting
 * GAID tracking as limited.
 */
package com.vivo.upgrade.library.data;

public class Identifier implements IIdentifierInter {
    @Override
    public String getGaid() {
        return "";
    }

    @Override
    public String getVaid() {
        return "";
    }

    @Override
    public String getGuid() {
        return "";
    }

    @Override
    public String getImei() {
        return "";
    }

    @Override
    public String getSn() {
        return "";
    }

    @Override
    public boolean getGaidLimited() {
        return true;
    }
}
