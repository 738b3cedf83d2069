/*
 * Holds int constants that name the string resources used by the appcompat package, letting code
 * refer to each string through a field instead of a bare number; the class has no state or
 * behaviour beyond these values.
 */
package androidx.appcompat;

/**
 * Final with a private constructor, so it serves only as a namespace for the static constants.
 */
public final class R$string
{
    /**
     * Each constant is a compile-time constant, so the Java compiler copies its value into every
     * class that reads it; changing a value means recompiling those classes too.
     */
    public static final int abc_action_bar_home_description = 2131755079;
    public static final int abc_action_bar_up_description = 2131755080;
    public static final int abc_action_menu_overflow_description = 2131755081;
    public static final int abc_action_mode_done = 2131755082;
    public static final int abc_activity_chooser_view_see_all = 2131755083;
    public static final int abc_activitychooserview_choose_application = 2131755084;
    public static final int abc_capital_off = 2131755085;
    public static final int abc_capital_on = 2131755086;
    public static final int abc_menu_alt_shortcut_label = 2131755087;
    public static final int abc_menu_ctrl_shortcut_label = 2131755088;
    public static final int abc_menu_delete_shortcut_label = 2131755089;
    public static final int abc_menu_enter_shortcut_label = 2131755090;
    public static final int abc_menu_function_shortcut_label = 2131755091;
    public static final int abc_menu_meta_shortcut_label = 2131755092;
    public static final int abc_menu_shift_shortcut_label = 2131755093;
    public static final int abc_menu_space_shortcut_label = 2131755094;
    public static final int abc_menu_sym_shortcut_label = 2131755095;
    public static final int abc_prepend_shortcut_label = 2131755096;
    public static final int abc_search_hint = 2131755097;
    public static final int abc_searchview_description_clear = 2131755098;
    public static final int abc_searchview_description_query = 2131755099;
    public static final int abc_searchview_description_search = 2131755100;
    public static final int abc_searchview_description_submit = 2131755101;
    public static final int abc_searchview_description_voice = 2131755102;
    public static final int abc_shareactionprovider_share_with = 2131755103;
    public static final int abc_shareactionprovider_share_with_application = 2131755104;
    public static final int abc_toolbar_collapse_description = 2131755105;
    /**
     * Unlike the abc_ fields, whose values run one apart from 2131755079 to 2131755105, this value
     * stands apart at 2131755378.
     */
    public static final int search_menu_title = 2131755378;

    /**
     * Private so no instance can be made.
     */
    private R$string() {
    }
}
