package com.torviria.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.torviria.core";
  public static final String BUILD_TYPE = "release";
  /**
   * aar名称
   */
  public static final String AAR_NAME = "vcore";
  /**
   * Log打印的TAG，根据格式约定为{aar名称}_{aar版本名称}，可唯一确定aar
   */
  public static final String LOG_TAG = "vcore_4.0.0.11";
  /**
   * aar的构建时间戳，格式："周三 下午 2023-08-30 18:24:54.735 CST +0800"
   */
  public static final String BUILD_TIME = "周三 下午 2023-08-30 18:24:54.735 CST +0800";
  /**
   * aar的编译版本名，格式约定为{x.x.x.x}
   */
  public static final String AAR_VERSION = "4.0.0.11";
}
