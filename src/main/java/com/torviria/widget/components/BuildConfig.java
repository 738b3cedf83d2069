package com.torviria.widget.components;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.torviria.widget.components";
  public static final String BUILD_TYPE = "debug";
  // Field from the project(s)
  public static final String AAR_NAME = "vcomponents";
  // Field from the project(s)
  public static final String AAR_VERSION = "4.0.0.9";
}
