/*
 * Stand-in for the maker's framework class android.os.FtBuild (the ROM's build facts). The OS
 * version is read from the system property "ro.vivo.os.version" ("" when the ROM is not the
 * maker's).
 */
package android.os;

public final class FtBuild {
    private FtBuild() {
    }

    public static String getOsVersion() {
        return SystemProperties.get("ro.vivo.os.version", "");
    }
}
