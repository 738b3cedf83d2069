/*
 * Stand-in for the maker's data-report SDK (vcode) interface through which the app hands the
 * tracker its device identifiers.
 */
package com.vivo.vcodeimpl.identifier;

public interface IIdentifier {
    String getSN();

    String getAaid();

    String getEmmcid();

    String getDid();

    String getGuid();

    String getVaid();

    String getAsid();

    String getOaid();

    String getGaid();
}
