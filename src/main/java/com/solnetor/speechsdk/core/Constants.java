/*
 * Holds the shared Boolean constant DEFAULT_FLAG, set to false.
 */
package com.solnetor.speechsdk.core;

public final class Constants {
   public static final Boolean DEFAULT_FLAG = Boolean.valueOf(false);
}
