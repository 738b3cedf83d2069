/*
 * Empty deprecated subclass; code using this name gets VSvgColorUtils' inherited members.
 */
package com.vivo.common.core.utils;

import com.torviria.core.utils.VSvgColorUtils;

@Deprecated
public class SvgColorUtils extends VSvgColorUtils {
}
