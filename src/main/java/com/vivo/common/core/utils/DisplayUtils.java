/*
 * Empty deprecated subclass; code using this name gets VDisplayUtils' inherited members.
 */
package com.vivo.common.core.utils;

import com.torviria.core.utils.VDisplayUtils;

@Deprecated
public class DisplayUtils extends VDisplayUtils {

}
