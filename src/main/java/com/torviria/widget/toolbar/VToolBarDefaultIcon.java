/*
 * Maps an integer icon type to a drawable resource id for a toolbar icon. The interface declares
 * the ICON_* type codes, and getInternalResource hands its arguments to the static
 * getInternalResourceStatic, so callers with or without an implementing instance use one switch.
 * Most types map straight to a bundled drawable. The three *_MERG_OS types first try a drawable
 * looked up by name through VGlobalThemeUtils when systemVersion is at most 13.5, and fall back to
 * the bundled drawable otherwise. An argument that is already one of the bundled drawable ids is
 * returned unchanged, and any other value yields 0.
 */
package com.torviria.widget.toolbar;

import android.content.Context;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VResUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The interface declares only constants, a default method and a static method, so an implementer
 * writes no code and inherits getInternalResource and every ICON_* constant.
 */
public interface VToolBarDefaultIcon {
    /**
     * With SOURCE retention the ICON_TYPE marker is dropped at compile time. It documents which
     * ints are meant but checks nothing at run time, so any int reaches the switch.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ICON_TYPE {}


    /**
     * ICON_NULL 为未知图标，没有对应的内置资源
     */
    int ICON_NULL = 0;
    /**
     * Each ICON_* value is a case label in getInternalResourceStatic, so the values must stay
     * distinct from one another or the switch will not compile. ICON_NULL has no case of its own.
     * It lands in the default branch and gets 0 back, because an Android resource id is never 0.
     */
    int ICON_SAVE = 3856;
    int ICON_EDIT = 3857;
    /**
     * The *_MERG_OS codes share a case with their plain counterparts (edit, add, back). They
     * differ only by the theme lookup made when systemVersion is 13.5 or lower, and above that
     * they give the same bundled drawable.
     */
    int ICON_EDIT_MERG_OS = 3907;
    int ICON_ADD_MERG_OS = 3908;
    int ICON_BACK_MERG_OS = 3909;
    int ICON_MENU = 3858;
    int ICON_BACK = 3859;
    int ICON_SHARE = 3860;
    int ICON_MORE = 3861;
    int ICON_TIMER = 3862;
    int ICON_UNLOCK = 3863;
    int ICON_CONTACT = 3864;
    int ICON_LIST = 3865;
    int ICON_SORT = 3866;
    int ICON_SCAN = 3867;
    int ICON_DELETE = 3868;
    int ICON_PREVIOUS = 3869;
    int ICON_NEXT = 3870;
    int ICON_SETTINGS = 3871;
    int ICON_VIDEO = 3872;
    int ICON_SEARCH = 3873;
    int ICON_ADD = 3874;
    int ICON_COMPLETE = 3875;
    int ICON_MESSAGE = 3876;
    int ICON_OPTION = 3877;
    int ICON_CHOOSE = 3878;
    int ICON_EMAIL = 3879;
    int ICON_VOICE = 3880;
    int ICON_ADJUST_FONT = 3881;
    int ICON_ALL_VIEW = 3882;
    int ICON_BILL = 3883;
    int ICON_CAMERA = 3884;
    int ICON_CONVERT_DOC = 3885;
    int ICON_DELIVERY = 3886;
    int ICON_DETAILS = 3887;
    int ICON_EXPORT = 3888;
    int ICON_FILTER = 3889;
    int ICON_FUN_DESC = 3890;
    int ICON_GAME_DATA = 3891;
    int ICON_HELP = 3892;
    int ICON_HISTORY = 3893;
    int ICON_HOME = 3894;
    int ICON_LABEL = 3895;
    int ICON_LIKE = 3896;
    int ICON_LISTEN_OFF = 3897;
    int ICON_LISTEN_ON = 3898;
    int ICON_MUSIC_RECOGNIZER = 3899;
    int ICON_PALACE_GRID = 3900;
    int ICON_PICTURE = 3901;
    int ICON_PROJECTION_SCREEN = 3902;
    int ICON_SCAN_CARD = 3903;
    int ICON_SCHEDULE = 3904;
    int ICON_SHOP_CART = 3905;
    int ICON_TRAFFIC_SWITCH = 3906;

    /**
     * Instance entry point that forwards all three arguments unchanged to
     * getInternalResourceStatic. The result depends only on those arguments and never on the
     * implementing object.
     */
    default int getInternalResource(@ICON_TYPE int iconType, Context context, float systemVersion){
        return getInternalResourceStatic(iconType, context, systemVersion);
    }

    /**
     * Returns a drawable resource id or 0. context is read only by the three *_MERG_OS branches,
     * and only when systemVersion is 13.5 or lower. Example: ICON_SHARE returns the bundled share
     * drawable for any version. ICON_ADD_MERG_OS with 13.0 returns the theme drawable if VResUtils
     * accepts its id, and the bundled add drawable if not. With 14.0 it returns the bundled add
     * drawable and makes no lookup.
     */
    static int getInternalResourceStatic(@ICON_TYPE int iconType, Context context, float systemVersion) {
        // Every case returns directly, so case order has no effect. In the grouped cases, the
        // iconType test inside the case picks the branch.
        switch (iconType){
            case ICON_SAVE:
                return R.drawable.torviria_vtoolbar_icon_save_rom13_5;
            case ICON_EDIT:
            case ICON_EDIT_MERG_OS:
                // ICON_EDIT always takes the else path, even on old versions. The comparison is
                // inclusive, so a systemVersion of exactly 13.5 still performs the theme lookup.
                if(iconType == ICON_EDIT_MERG_OS && systemVersion <= 13.5f){
                    // Resolves a drawable by name, resource type and package through
                    // VGlobalThemeUtils. The id it returns is not used until VResUtils has checked
                    // it on the next line.
                    int id = VGlobalThemeUtils.getGlobalIdentifier(context,"vigour_btn_title_create_center_internet_light","drawable","vivo");
                    // When VResUtils.isAvailableResId rejects the id, the bundled edit drawable is
                    // returned instead, so an unchecked theme id never leaves this branch.
                    return !VResUtils.isAvailableResId(id) ? R.drawable.torviria_vtoolbar_icon_edit_rom13_5 : id;
                }else{
                    // Reached by ICON_EDIT on every version, and by ICON_EDIT_MERG_OS when
                    // systemVersion is above 13.5.
                    return R.drawable.torviria_vtoolbar_icon_edit_rom13_5;
                }
            case ICON_MENU:
                return R.drawable.torviria_vtoolbar_icon_menu_rom13_5;
            case ICON_BACK:
            case ICON_BACK_MERG_OS:
                // Same rule as edit: the theme back drawable is tried only for ICON_BACK_MERG_OS
                // on systemVersion at or below 13.5. The bundled back icon uses the
                // torviria_toolbar_ prefix, not torviria_vtoolbar_.
                if(iconType == ICON_BACK_MERG_OS && systemVersion <= 13.5f){
                    int id = VGlobalThemeUtils.getGlobalIdentifier(context,"vigour_btn_title_back_center_internet_light","drawable","vivo");
                    return !VResUtils.isAvailableResId(id) ? R.drawable.torviria_toolbar_icon_back_rom13_5 : id;
                }else{
                    return R.drawable.torviria_toolbar_icon_back_rom13_5;
                }
            case ICON_SHARE:
                return R.drawable.torviria_vtoolbar_icon_share_rom13_5;
            case ICON_MORE:
                return R.drawable.torviria_vtoolbar_icon_more_rom13_5;
            case ICON_TIMER:
                return R.drawable.torviria_vtoolbar_icon_timer_rom13_5;
            case ICON_UNLOCK:
                return R.drawable.torviria_vtoolbar_icon_unlock_rom13_5;
            case ICON_CONTACT:
                return R.drawable.torviria_vtoolbar_icon_contact_rom13_5;
            case ICON_LIST:
                return R.drawable.torviria_vtoolbar_icon_list_rom13_5;
            case ICON_SORT:
                return R.drawable.torviria_vtoolbar_icon_sort_rom13_5;
            case ICON_SCAN:
                return R.drawable.torviria_vtoolbar_icon_scan_rom13_5;
            case ICON_DELETE:
                return R.drawable.torviria_vtoolbar_icon_delete_rom13_5;
            case ICON_NEXT:
                return R.drawable.torviria_vtoolbar_icon_next_rom13_5;
            case ICON_PREVIOUS:
                return R.drawable.torviria_vtoolbar_icon_previous_rom13_5;
            case ICON_SETTINGS:
                return R.drawable.torviria_vtoolbar_icon_settings_rom13_5;
            case ICON_VIDEO:
                return R.drawable.torviria_vtoolbar_icon_video_rom13_5;
            case ICON_SEARCH:
                return R.drawable.torviria_vtoolbar_icon_search_rom13_5;
            case ICON_ADD:
            case ICON_ADD_MERG_OS:
                // Same inclusive 13.5 cut-off and the same fallback rule as the edit group, here
                // with the bundled add drawable.
                if(iconType == ICON_ADD_MERG_OS && systemVersion <= 13.5f){
                    int id = VGlobalThemeUtils.getGlobalIdentifier(context,"vigour_btn_title_new_center_internet_light","drawable","vivo");
                    return !VResUtils.isAvailableResId(id) ? R.drawable.torviria_vtoolbar_icon_add_rom13_5 : id;
                }else{
                    return R.drawable.torviria_vtoolbar_icon_add_rom13_5;
                }
            case ICON_COMPLETE:
                return R.drawable.torviria_vtoolbar_icon_complete_rom13_5;
            case ICON_MESSAGE:
                return R.drawable.torviria_vtoolbar_icon_message_rom13_5;
            case ICON_OPTION:
                return R.drawable.torviria_vtoolbar_icon_option_rom13_5;
            case ICON_CHOOSE:
                return R.drawable.torviria_vtoolbar_icon_choose_rom13_5;
            case ICON_EMAIL:
                return R.drawable.torviria_vtoolbar_icon_email_rom13_5;
            case ICON_VOICE:
                return R.drawable.torviria_vtoolbar_icon_voice_rom13_5;
            case ICON_ADJUST_FONT:
                return R.drawable.torviria_vtoolbar_icon_adjust_font_rom13_5;
            case ICON_ALL_VIEW:
                return R.drawable.torviria_vtoolbar_icon_all_view_rom13_5;
            case ICON_BILL:
                return R.drawable.torviria_vtoolbar_icon_bill_rom13_5;
            case ICON_CAMERA:
                return R.drawable.torviria_vtoolbar_icon_camera_rom13_5;
            case ICON_CONVERT_DOC:
                return R.drawable.torviria_vtoolbar_icon_convert_doc_rom13_5;
            case ICON_DELIVERY:
                return R.drawable.torviria_vtoolbar_icon_delivery_rom13_5;
            case ICON_DETAILS:
                return R.drawable.torviria_vtoolbar_icon_details_rom13_5;
            case ICON_EXPORT:
                return R.drawable.torviria_vtoolbar_icon_export_rom13_5;
            case ICON_FILTER:
                return R.drawable.torviria_vtoolbar_icon_filter_rom13_5;
            case ICON_FUN_DESC:
                return R.drawable.torviria_vtoolbar_icon_fun_description_rom13_5;
            case ICON_GAME_DATA:
                return R.drawable.torviria_vtoolbar_icon_game_data_rom13_5;
            case ICON_HELP:
                return R.drawable.torviria_vtoolbar_icon_help_rom13_5;
            case ICON_HISTORY:
                return R.drawable.torviria_vtoolbar_icon_history_rom13_5;
            case ICON_HOME:
                return R.drawable.torviria_vtoolbar_icon_home_rom13_5;
            case ICON_LABEL:
                return R.drawable.originui_vtoolbar_icon_label_rom13_5_rom13_5;
            case ICON_LIKE:
                return R.drawable.torviria_vtoolbar_icon_like_rom13_5;
            case ICON_LISTEN_OFF:
                return R.drawable.torviria_vtoolbar_icon_listen_off_rom13_5;
            case ICON_LISTEN_ON:
                return R.drawable.torviria_vtoolbar_icon_listen_on_rom13_5;
            case ICON_MUSIC_RECOGNIZER:
                return R.drawable.torviria_vtoolbar_icon_music_recognizer_rom13_5;
            case ICON_PALACE_GRID:
                return R.drawable.torviria_vtoolbar_icon_palace_grid_rom13_5;
            case ICON_PICTURE:
                return R.drawable.torviria_vtoolbar_icon_picture_rom13_5;
            case ICON_PROJECTION_SCREEN:
                return R.drawable.torviria_vtoolbar_icon_projection_screen_rom13_5;
            case ICON_SCAN_CARD:
                return R.drawable.torviria_vtoolbar_icon_scan_card_rom13_5;
            case ICON_SCHEDULE:
                return R.drawable.torviria_vtoolbar_icon_schedule_rom13_5;
            case ICON_SHOP_CART:
                return R.drawable.torviria_vtoolbar_icon_shop_cart_rom13_5;
            case ICON_TRAFFIC_SWITCH:
                return R.drawable.torviria_vtoolbar_icon_traffic_switch_rom13_5;
            // Reached by ICON_NULL, by any value without a case, and by raw drawable ids. The list
            // below has to mirror the bundled ids returned above. A drawable added to the switch
            // but left out of this list would be returned when asked for by type, yet would map to
            // 0 when its id is passed back in. Ids that come from the theme lookups are not in the
            // list, so passing one of them back also yields 0.
            default:
                // 传入的已是内置图标的资源id时，直接返回该资源
                if (iconType == R.drawable.torviria_vtoolbar_icon_save_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_edit_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_menu_rom13_5
                        || iconType == R.drawable.torviria_toolbar_icon_back_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_share_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_more_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_timer_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_unlock_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_contact_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_list_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_sort_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_scan_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_delete_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_previous_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_next_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_settings_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_video_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_search_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_add_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_complete_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_message_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_option_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_choose_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_email_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_voice_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_adjust_font_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_all_view_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_bill_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_camera_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_convert_doc_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_delivery_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_details_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_export_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_filter_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_fun_description_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_game_data_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_help_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_history_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_home_rom13_5
                        || iconType == R.drawable.originui_vtoolbar_icon_label_rom13_5_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_like_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_listen_off_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_listen_on_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_music_recognizer_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_palace_grid_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_picture_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_projection_screen_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_scan_card_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_schedule_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_shop_cart_rom13_5
                        || iconType == R.drawable.torviria_vtoolbar_icon_traffic_switch_rom13_5) {
                    // This identity return lets a caller pass either a type code or a bundled
                    // drawable id and get a usable drawable either way.
                    return iconType;
                }
                // 0 means there is no built-in icon. Callers must test for it rather than load it
                // as a drawable.
                return 0;
        }
    }
}
