/*
 * Empty deprecated subclass; code using this name gets VTypefaceUtils' inherited members.
 */
package com.vivo.common.core.utils;

import com.torviria.core.utils.VTypefaceUtils;

@Deprecated
public class TypefaceUtils extends VTypefaceUtils {
}
