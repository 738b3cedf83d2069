/*
 * Empty deprecated subclass; code using this name gets VPixelUtils' inherited members.
 */
package com.vivo.common.core.utils;

import com.torviria.core.utils.VPixelUtils;

@Deprecated
public class PixelUtils extends VPixelUtils {
}
