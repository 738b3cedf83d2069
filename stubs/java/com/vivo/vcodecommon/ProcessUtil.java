/*
 * Stand-in for the maker's analytics-SDK process helper; the app only takes its class loader.
 */
package com.vivo.vcodecommon;

public class ProcessUtil {
}
