/*
 * Empty deprecated subclass; code using this name gets VDeviceUtils' inherited members.
 */
package com.vivo.common.core.utils;

import com.torviria.core.utils.VDeviceUtils;

@Deprecated
public class DeviceUtils extends VDeviceUtils {
}
