/*
 * Maps drawable resource names to the int IDs that Android resource lookups take, one public
 * static final int per name, so callers pass a field such as mtrl_ic_error wherever a drawable ID
 * is expected. Nothing here holds mutable state, and no call order is needed. Every field is a
 * compile-time constant, so Java copies each value into the classes that read it. Editing a number
 * here does not change code that was already built against the old value until that code is
 * rebuilt.
 */
package com.google.android.material;

/**
 * Marked final and given only a private constructor, so it serves purely as a namespace of
 * constants: it cannot be subclassed, and nothing outside it can create an instance.
 */
public final class R$drawable {
  /**
   * Values rise strictly with the order of the field names across the whole class, starting here
   * at 2131231121 and ending at 2131231601. Any lookup that depends on this order holds only as
   * long as new fields keep to it.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131231121;

  /**
   * Because the values are strictly ascending, no two fields share a value. Being constant
   * expressions, any of them can therefore appear together as case labels in one switch statement
   * without a duplicate-label error.
   */
  public static final int abc_action_bar_item_background_material = 2131231122;

  public static final int abc_btn_borderless_material = 2131231123;

  public static final int abc_btn_check_material = 2131231124;

  public static final int abc_btn_check_material_anim = 2131231125;

  public static final int abc_btn_check_to_on_mtrl_000 = 2131231126;

  public static final int abc_btn_check_to_on_mtrl_015 = 2131231127;

  public static final int abc_btn_colored_material = 2131231128;

  public static final int abc_btn_default_mtrl_shape = 2131231129;

  public static final int abc_btn_radio_material = 2131231130;

  public static final int abc_btn_radio_material_anim = 2131231131;

  public static final int abc_btn_radio_to_on_mtrl_000 = 2131231132;

  public static final int abc_btn_radio_to_on_mtrl_015 = 2131231133;

  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131231134;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131231135;

  public static final int abc_cab_background_internal_bg = 2131231136;

  public static final int abc_cab_background_top_material = 2131231137;

  public static final int abc_cab_background_top_mtrl_alpha = 2131231138;

  public static final int abc_control_background_material = 2131231139;

  public static final int abc_dialog_material_background = 2131231140;

  public static final int abc_edit_text_material = 2131231141;

  public static final int abc_ic_ab_back_material = 2131231142;

  public static final int abc_ic_arrow_drop_right_black_24dp = 2131231143;

  public static final int abc_ic_clear_material = 2131231144;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131231145;

  public static final int abc_ic_go_search_api_material = 2131231146;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131231147;

  public static final int abc_ic_menu_cut_mtrl_alpha = 2131231148;

  public static final int abc_ic_menu_overflow_material = 2131231149;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131231150;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131231151;

  public static final int abc_ic_menu_share_mtrl_alpha = 2131231152;

  public static final int abc_ic_search_api_material = 2131231153;

  public static final int abc_ic_voice_search_api_material = 2131231154;

  public static final int abc_item_background_holo_dark = 2131231155;

  public static final int abc_item_background_holo_light = 2131231156;

  public static final int abc_list_divider_material = 2131231157;

  public static final int abc_list_divider_mtrl_alpha = 2131231158;

  public static final int abc_list_focused_holo = 2131231159;

  public static final int abc_list_longpressed_holo = 2131231160;

  public static final int abc_list_pressed_holo_dark = 2131231161;

  public static final int abc_list_pressed_holo_light = 2131231162;

  public static final int abc_list_selector_background_transition_holo_dark = 2131231163;

  public static final int abc_list_selector_background_transition_holo_light = 2131231164;

  public static final int abc_list_selector_disabled_holo_dark = 2131231165;

  public static final int abc_list_selector_disabled_holo_light = 2131231166;

  public static final int abc_list_selector_holo_dark = 2131231167;

  public static final int abc_list_selector_holo_light = 2131231168;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131231169;

  public static final int abc_popup_background_mtrl_mult = 2131231170;

  public static final int abc_ratingbar_indicator_material = 2131231171;

  public static final int abc_ratingbar_material = 2131231172;

  public static final int abc_ratingbar_small_material = 2131231173;

  public static final int abc_scrubber_control_off_mtrl_alpha = 2131231174;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131231175;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131231176;

  public static final int abc_scrubber_primary_mtrl_alpha = 2131231177;

  public static final int abc_scrubber_track_mtrl_alpha = 2131231178;

  public static final int abc_seekbar_thumb_material = 2131231179;

  public static final int abc_seekbar_tick_mark_material = 2131231180;

  public static final int abc_seekbar_track_material = 2131231181;

  public static final int abc_spinner_mtrl_am_alpha = 2131231182;

  public static final int abc_spinner_textfield_background_material = 2131231183;

  /**
   * The field above holds 2131231183 and this one holds 2131231186, a step of 3 rather than 1.
   * Adding 1 to an ID to reach the next drawable, or using these values as contiguous array
   * indexes, would yield numbers that no field here declares.
   */
  public static final int abc_switch_thumb_material = 2131231186;

  public static final int abc_switch_track_mtrl_alpha = 2131231187;

  public static final int abc_tab_indicator_material = 2131231188;

  public static final int abc_tab_indicator_mtrl_alpha = 2131231189;

  public static final int abc_text_cursor_material = 2131231190;

  /**
   * Another break in the sequence: abc_text_cursor_material is 2131231190 and this is 2131231194,
   * a step of 4. Compare IDs only with == against these fields, not by arithmetic on neighbours.
   */
  public static final int abc_textfield_activated_mtrl_alpha = 2131231194;

  public static final int abc_textfield_default_mtrl_alpha = 2131231195;

  public static final int abc_textfield_search_activated_mtrl_alpha = 2131231196;

  public static final int abc_textfield_search_default_mtrl_alpha = 2131231197;

  public static final int abc_textfield_search_material = 2131231198;

  public static final int abc_vector_test = 2131231199;

  public static final int avd_hide_password = 2131231200;

  public static final int avd_show_password = 2131231201;

  /**
   * The step from avd_show_password (2131231201) to here (2131231215) is 14. Ranges are therefore
   * not safe for testing whether an ID belongs to one name prefix such as btn_.
   */
  public static final int btn_checkbox_checked_mtrl = 2131231215;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231216;

  public static final int btn_checkbox_unchecked_mtrl = 2131231217;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231218;

  public static final int btn_radio_off_mtrl = 2131231219;

  public static final int btn_radio_off_to_on_mtrl_animation = 2131231220;

  public static final int btn_radio_on_mtrl = 2131231221;

  public static final int btn_radio_on_to_off_mtrl_animation = 2131231222;

  public static final int design_fab_background = 2131231225;

  public static final int design_ic_visibility = 2131231226;

  public static final int design_ic_visibility_off = 2131231227;

  public static final int design_password_eye = 2131231228;

  public static final int design_snackbar_background = 2131231229;

  /**
   * From design_snackbar_background at 2131231229 this jumps to 2131231238 (a step of 9), and the
   * next field jumps again to 2131231266 (a step of 28). The ic_ names are spread out and are not
   * in one dense block.
   */
  public static final int ic_clock_black_24dp = 2131231238;

  public static final int ic_keyboard_black_24dp = 2131231266;

  public static final int ic_m3_chip_check = 2131231270;

  public static final int ic_m3_chip_checked_circle = 2131231271;

  public static final int ic_m3_chip_close = 2131231272;

  public static final int ic_mtrl_checked_circle = 2131231273;

  public static final int ic_mtrl_chip_checked_black = 2131231274;

  public static final int ic_mtrl_chip_checked_circle = 2131231275;

  public static final int ic_mtrl_chip_close_circle = 2131231276;

  /**
   * ic_mtrl_chip_close_circle is 2131231276 and this is 2131231324, a step of 48. The m3_ fields
   * that follow then run consecutively up to 2131231331.
   */
  public static final int m3_appbar_background = 2131231324;

  public static final int m3_popupmenu_background_overlay = 2131231325;

  public static final int m3_radiobutton_ripple = 2131231326;

  public static final int m3_selection_control_ripple = 2131231327;

  public static final int m3_tabs_background = 2131231328;

  public static final int m3_tabs_line_indicator = 2131231329;

  public static final int m3_tabs_rounded_line_indicator = 2131231330;

  public static final int m3_tabs_transparent_background = 2131231331;

  /**
   * The values step from 2131231331 to 2131231402, then run consecutively through 2131231411 for
   * the material_ fields. Consecutive runs like this one are a property of the listed numbers, not
   * a guarantee that code may rely on.
   */
  public static final int material_cursor_drawable = 2131231402;

  public static final int material_ic_calendar_black_24dp = 2131231403;

  public static final int material_ic_clear_black_24dp = 2131231404;

  public static final int material_ic_edit_black_24dp = 2131231405;

  public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231406;

  public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231407;

  public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231408;

  public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231409;

  public static final int material_ic_menu_arrow_down_black_24dp = 2131231410;

  public static final int material_ic_menu_arrow_up_black_24dp = 2131231411;

  /**
   * The step from material_ic_menu_arrow_up_black_24dp (2131231411) to here (2131231413) is 2,
   * then mtrl_ values run consecutively to 2131231422.
   */
  public static final int mtrl_dialog_background = 2131231413;

  public static final int mtrl_dropdown_arrow = 2131231414;

  public static final int mtrl_ic_arrow_drop_down = 2131231415;

  public static final int mtrl_ic_arrow_drop_up = 2131231416;

  public static final int mtrl_ic_cancel = 2131231417;

  public static final int mtrl_ic_error = 2131231418;

  public static final int mtrl_navigation_bar_item_background = 2131231419;

  public static final int mtrl_popupmenu_background = 2131231420;

  public static final int mtrl_popupmenu_background_overlay = 2131231421;

  public static final int mtrl_tabs_default_indicator = 2131231422;

  public static final int navigation_empty_icon = 2131231423;

  public static final int notification_action_background = 2131231424;

  public static final int notification_bg = 2131231425;

  public static final int notification_bg_low = 2131231426;

  public static final int notification_bg_low_normal = 2131231427;

  public static final int notification_bg_low_pressed = 2131231428;

  public static final int notification_bg_normal = 2131231429;

  public static final int notification_bg_normal_pressed = 2131231430;

  /**
   * notification_bg_normal_pressed is 2131231430 and this is 2131231432, so the notification_
   * fields do not form one unbroken run either.
   */
  public static final int notification_icon_background = 2131231432;

  public static final int notification_template_icon_bg = 2131231433;

  public static final int notification_template_icon_low_bg = 2131231434;

  public static final int notification_tile_bg = 2131231435;

  public static final int notify_panel_notification_icon_bg = 2131231437;

  /**
   * The largest step in the class sits here: notify_panel_notification_icon_bg is 2131231437 and
   * this is 2131231597, a step of 160. The last two fields, at 2131231600 and 2131231601, follow
   * after a step of 3.
   */
  public static final int test_custom_background = 2131231597;

  public static final int tooltip_frame_dark = 2131231600;

  public static final int tooltip_frame_light = 2131231601;

  /**
   * Only this class could call the constructor, and nothing in it does, so no instance ever
   * exists. Every field is read statically through the class name.
   */
  private R$drawable() {}
}
