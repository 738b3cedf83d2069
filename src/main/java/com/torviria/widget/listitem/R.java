package com.torviria.widget.listitem;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int contentWidgetType = 2130968882;
        public static final int headWidgetType = 2130969137;
        public static final int icon = 2130969158;
        public static final int icon_size = 2130969167;
        public static final int showBadge = 2130969607;
        public static final int showItemSelector = 2130969610;
        public static final int showItemSelectorColor = 2130969611;
        public static final int showLoading = 2130969612;
        public static final int subtitle = 2130969677;
        public static final int summary = 2130969686;
        public static final int textWidgetStr = 2130969790;
        public static final int title = 2130969815;
        public static final int widgetLayout = 2130969918;

        private attr() {
        }
    }

    public static final class id {
        public static final int arrow = 2131296339;
        public static final int arrow_blue_type = 2131296340;
        public static final int arrow_down_type = 2131296341;
        public static final int arrow_right_type = 2131296342;
        public static final int arrow_up_type = 2131296343;
        public static final int badge = 2131296351;
        public static final int custom_type = 2131296440;
        public static final int guideline = 2131296518;
        public static final int icon = 2131296526;
        public static final int icon_size_24 = 2131296532;
        public static final int icon_size_30 = 2131296533;
        public static final int icon_size_36 = 2131296534;
        public static final int icon_size_48 = 2131296535;
        public static final int icon_size_64 = 2131296536;
        public static final int left_barrier = 2131296559;
        public static final int loading = 2131296568;
        public static final int none_type = 2131296647;
        public static final int right_barrier = 2131296705;
        public static final int subtitle = 2131296794;
        public static final int summary = 2131296795;
        public static final int switch_btn = 2131296802;
        public static final int switch_type = 2131296803;
        public static final int text_type = 2131296835;
        public static final int title = 2131296843;
        public static final int widget = 2131296934;

        private id() {
        }
    }

    public static final class drawable {
        public static final int torviria_vlistitem_badge_background_rom13_0 = 2131231472;
        public static final int torviria_vlistitem_content_icon_arrow_right_disable_rom14_0 = 2131231473;
        public static final int torviria_vlistitem_content_icon_arrow_right_normal_rom14_0 = 2131231474;
        public static final int torviria_vlistitem_content_icon_arrow_right_rom14_0 = 2131231475;
        public static final int torviria_vlistitem_heading_icon_arrow_right_disable_rom14_0 = 2131231476;
        public static final int torviria_vlistitem_heading_icon_arrow_right_normal_rom14_0 = 2131231477;
        public static final int torviria_vlistitem_heading_icon_arrow_right_rom14_0 = 2131231478;
        public static final int torviria_vlistitem_icon_arrow_disable_rom13_0 = 2131231479;
        public static final int torviria_vlistitem_icon_arrow_down_normal_rom13_5 = 2131231480;
        public static final int torviria_vlistitem_icon_arrow_down_normal_rom14_0 = 2131231481;
        public static final int torviria_vlistitem_icon_arrow_down_pressed_rom13_5 = 2131231482;
        public static final int torviria_vlistitem_icon_arrow_down_pressed_rom14_0 = 2131231483;
        public static final int torviria_vlistitem_icon_arrow_down_rom13_5 = 2131231484;
        public static final int torviria_vlistitem_icon_arrow_down_rom14_0 = 2131231485;
        public static final int torviria_vlistitem_icon_arrow_normal_rom13_0 = 2131231486;
        public static final int torviria_vlistitem_icon_arrow_right_blue_normal_rom13_5 = 2131231487;
        public static final int torviria_vlistitem_icon_arrow_right_blue_normal_rom14_0 = 2131231488;
        public static final int torviria_vlistitem_icon_arrow_right_blue_pressed_rom13_5 = 2131231489;
        public static final int torviria_vlistitem_icon_arrow_right_blue_pressed_rom14_0 = 2131231490;
        public static final int torviria_vlistitem_icon_arrow_right_blue_rom13_5 = 2131231491;
        public static final int torviria_vlistitem_icon_arrow_right_blue_rom14_0 = 2131231492;
        public static final int torviria_vlistitem_icon_arrow_rom13_0 = 2131231493;
        public static final int torviria_vlistitem_icon_arrow_up_normal_rom13_5 = 2131231494;
        public static final int torviria_vlistitem_icon_arrow_up_normal_rom14_0 = 2131231495;
        public static final int torviria_vlistitem_icon_arrow_up_pressed_rom13_5 = 2131231496;
        public static final int torviria_vlistitem_icon_arrow_up_pressed_rom14_0 = 2131231497;
        public static final int torviria_vlistitem_icon_arrow_up_rom13_5 = 2131231498;
        public static final int torviria_vlistitem_icon_arrow_up_rom14_0 = 2131231499;

        private drawable() {
        }
    }

    public static final class styleable {
        public static final int VListContent_contentWidgetType = 0;
        public static final int VListContent_icon = 1;
        public static final int VListContent_icon_size = 2;
        public static final int[] VListContent = {R.attr.contentWidgetType, R.attr.icon, R.attr.icon_size, R.attr.showBadge, R.attr.showItemSelector, R.attr.showItemSelectorColor, R.attr.subtitle, R.attr.summary, R.attr.title, R.attr.widgetLayout};
        public static final int VListContent_showBadge = 3;
        public static final int VListContent_showItemSelector = 4;
        public static final int VListContent_showItemSelectorColor = 5;
        public static final int VListContent_subtitle = 6;
        public static final int VListContent_summary = 7;
        public static final int VListContent_title = 8;
        public static final int VListContent_widgetLayout = 9;
        public static final int VListHeading_headWidgetType = 0;
        public static final int VListHeading_showLoading = 1;
        public static final int VListHeading_summary = 2;
        public static final int VListHeading_textWidgetStr = 3;
        public static final int VListHeading_title = 4;
        public static final int VListHeading_widgetLayout = 5;
        public static final int[] VListHeading = {R.attr.headWidgetType, R.attr.showLoading, R.attr.summary, R.attr.textWidgetStr, R.attr.title, R.attr.widgetLayout};

        private styleable() {
        }
    }

    public static final class color {
        public static final int torviria_list_item_selector_background = 2131100272;
        public static final int torviria_vlist_text_type_color_rom13_0 = 2131100307;
        public static final int torviria_vlistitem_badge_color_rom13_0 = 2131100308;
        public static final int torviria_vlistitem_content_title_color_rom13_0 = 2131100309;
        public static final int torviria_vlistitem_content_title_color_rom14_0 = 2131100310;
        public static final int torviria_vlistitem_heading_title_color_rom13_0 = 2131100311;
        public static final int torviria_vlistitem_subtitle_color_rom13_0 = 2131100312;
        public static final int torviria_vlistitem_summary_color_rom13_0 = 2131100313;
        public static final int torviria_vlistitem_text_type_color_normal_rom13_0 = 2131100314;
        public static final int torviria_vlistitem_text_type_color_pressed_rom13_0 = 2131100315;

        private color() {
        }
    }
}
