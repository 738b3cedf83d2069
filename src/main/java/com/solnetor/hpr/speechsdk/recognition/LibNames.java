/*
 * Resolves engine library base names into the names that get loaded.
 */
package com.solnetor.hpr.speechsdk.recognition;

/**
 * Names of the engine libraries: this build adds no suffix, so "evad" stays "evad".
 */
public final class LibNames {

    /**
     * Identity mapping, so null comes back as null.
     */
    public static String getLibName(String name) {
        return name;
    }
}
