/*
 * Stand-in for com.vivo.vcode.tests.TestUtil of the maker's vcode tracker SDK (not shipped with the
 * app). The sensitive-log test mode is the maker's factory test switch: this app never turns it on.
 */
package com.vivo.vcode.tests;

public final class TestUtil {
    private TestUtil() {
    }

    public static boolean isLogSensitiveTestMode() {
        return false;
    }
}
