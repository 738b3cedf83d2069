/*
 * Empty deprecated subclass; code using this name gets VThemeIconUtils' inherited members.
 */
package com.vivo.common.core.utils;

import com.torviria.core.utils.VThemeIconUtils;

@Deprecated
public class ThemeIconUtils extends VThemeIconUtils {
}
