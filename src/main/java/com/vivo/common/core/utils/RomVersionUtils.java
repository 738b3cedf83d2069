/*
 * Empty deprecated subclass; code using this name gets VRomVersionUtils' inherited members.
 */
package com.vivo.common.core.utils;

import com.torviria.core.utils.VRomVersionUtils;

@Deprecated
public class RomVersionUtils extends VRomVersionUtils {
}
