/*
 * Attribute arrays for obtainStyledAttributes, plus each attribute's index inside the array it
 * belongs to. TypedArray.getIndex returns these indices, so each array and its index constants
 * must stay in the same order.
 */
package com.vivo.springkit;

public final class R$styleable {
  public static final int NestedScrollLayout_disallowintercept_enable = 0;
  public static final int NestedScrollLayout_touch_enable = 1;
  /**
   * Holds the ids of disallowintercept_enable and touch_enable from R$attr, at indices 0 and 1.
   */
  public static final int[] NestedScrollLayout = { 0x7f040195, 0x7f0404f2 };
  public static final int NestedScrollRefreshLoadMoreLayout_rl_disallow_intercept_enable = 0;
  public static final int NestedScrollRefreshLoadMoreLayout_rl_load_more_enabled = 1;
  public static final int NestedScrollRefreshLoadMoreLayout_rl_load_more_footer_index = 2;
  public static final int NestedScrollRefreshLoadMoreLayout_rl_load_more_footer_max_offset = 3;
  public static final int NestedScrollRefreshLoadMoreLayout_rl_nested_scrolling_enable = 4;
  public static final int NestedScrollRefreshLoadMoreLayout_rl_refresh_enabled = 5;
  public static final int NestedScrollRefreshLoadMoreLayout_rl_refresh_header_index = 6;
  public static final int NestedScrollRefreshLoadMoreLayout_rl_refresh_header_max_offset = 7;
  public static final int NestedScrollRefreshLoadMoreLayout_rl_swipe_target_index = 8;
  public static final int NestedScrollRefreshLoadMoreLayout_rl_touch_enable = 9;
  /**
   * Holds the ten rl_ attribute ids from R$attr in the order of the index constants above, 0
   * through 9.
   */
  public static final int[] NestedScrollRefreshLoadMoreLayout = { 0x7f0403cf, 0x7f0403d0, 0x7f0403d1, 0x7f0403d2, 0x7f0403d3, 0x7f0403d4, 0x7f0403d5, 0x7f0403d6, 0x7f0403d7, 0x7f0403d8 };

  private R$styleable() {
  }
}
