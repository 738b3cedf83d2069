/*
 * Empty deprecated subclass; code using this name gets VLogUtils' inherited members.
 */
package com.vivo.common.core.utils;

import com.torviria.core.utils.VLogUtils;

@Deprecated
public class LogUtils extends VLogUtils {
}
