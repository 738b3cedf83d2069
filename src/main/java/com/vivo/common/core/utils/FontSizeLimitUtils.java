/*
 * Empty deprecated subclass; code using this name gets VFontSizeLimitUtils' inherited members.
 */
package com.vivo.common.core.utils;

import com.torviria.core.utils.VFontSizeLimitUtils;

@Deprecated
public class FontSizeLimitUtils extends VFontSizeLimitUtils {
}
