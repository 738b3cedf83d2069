/*
 * Points Environment.getVendorDirectory at a folder a test chooses, and falls back to /vendor
 * while none is set.
 */
package com.vivo.tormevan.activities;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * The device's vendor partition, where a Qualcomm device keeps its base sound models: a folder
 * the test fills (the usual /vendor until it does: the host reads it when it starts the app).
 */
@Implements(Environment.class)
public class ShadowVendorEnvironment extends ShadowEnvironment {
    /**
     * Public and static, and never cleared here, so it keeps the last test's folder until a test
     * sets it again.
     */
    public static File vendorDirectory;

    @Implementation
    protected static File getVendorDirectory() {
        return vendorDirectory != null ? vendorDirectory : new File("/vendor");
    }
}
