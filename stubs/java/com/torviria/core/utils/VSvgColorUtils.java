/*
 * Stand-in for the maker's widget-library vector-recolouring helper. Only the type: its one user in
 * the app is the deprecated alias com.vivo.common.core.utils.SvgColorUtils, which adds nothing.
 */
package com.torviria.core.utils;

public class VSvgColorUtils {
}
