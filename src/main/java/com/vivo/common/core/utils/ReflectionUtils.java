/*
 * Empty deprecated subclass; code using this name gets VReflectionUtils' inherited members.
 */
package com.vivo.common.core.utils;

import com.torviria.core.utils.VReflectionUtils;

@Deprecated
public class ReflectionUtils extends VReflectionUtils {
}
