/*
 * Integer resource ids, one constant per attribute used by the springkit layouts. R$styleable's
 * arrays hold these same values, and the private constructor stops instantiation.
 */
package com.vivo.springkit;

public final class R$attr {
  public static final int disallowintercept_enable = 0x7f040195;
  public static final int rl_disallow_intercept_enable = 0x7f0403cf;
  public static final int rl_load_more_enabled = 0x7f0403d0;
  public static final int rl_load_more_footer_index = 0x7f0403d1;
  public static final int rl_load_more_footer_max_offset = 0x7f0403d2;
  public static final int rl_nested_scrolling_enable = 0x7f0403d3;
  public static final int rl_refresh_enabled = 0x7f0403d4;
  public static final int rl_refresh_header_index = 0x7f0403d5;
  public static final int rl_refresh_header_max_offset = 0x7f0403d6;
  public static final int rl_swipe_target_index = 0x7f0403d7;
  public static final int rl_touch_enable = 0x7f0403d8;
  public static final int touch_enable = 0x7f0404f2;

  /**
   * There are no instances; the class only carries constants.
   */
  private R$attr() {
  }
}
