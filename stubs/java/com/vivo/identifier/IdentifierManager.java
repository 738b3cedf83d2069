/*
 * Stand-in for the maker's device identifier service client com.vivo.identifier.IdentifierManager
 * (a system service on the maker's phones). Ids are read from Settings.Secure under the names
 * "identifier_guid", "identifier_vaid", "identifier_aaid" and "identifier_oaid"; a device without
 * them answers null, as the service does when ids are not supported.
 */
package com.vivo.identifier;

import android.content.Context;
import android.provider.Settings;

public final class IdentifierManager {
    private IdentifierManager() {
    }

    private static String read(Context context, String name) {
        if (context == null) {
            return null;
        }
        return Settings.Secure.getString(context.getContentResolver(), "identifier_" + name);
    }

    public static String getGUID(Context context) {
        return read(context, "guid");
    }

    public static String getVAID(Context context) {
        return read(context, "vaid");
    }

    public static String getAAID(Context context) {
        return read(context, "aaid");
    }

    public static String getOAID(Context context) {
        return read(context, "oaid");
    }
}
