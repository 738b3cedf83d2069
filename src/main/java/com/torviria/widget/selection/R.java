package com.torviria.widget.selection;

public final class R {
    private R() {}

    public static final class attr {
        public static final int VCheckBox_Background = 2130968578;
        public static final int VCheckBox_Frame = 2130968579;
        public static final int VCheckBox_Tick = 2130968580;
        public static final int VRadioButton_Background = 2130968586;
        public static final int VRadioButton_Frame = 2130968587;
        public static final int checkbox_compat_type = 2130968753;
        public static final int checkbox_follow_sys_color = 2130968754;
        public static final int radio_compat_type = 2130969533;
        public static final int radio_follow_sys_color = 2130969534;
        public static final int type_id = 2130969862;

        private attr() {}
    }

    public static final class color {

        public static final int torviria_selection_disable_text_color_rom13_5 = 2131100285;

        public static final int torviria_selection_text_color_select_rom13_5 = 2131100289;

        public static final int torviria_selection_checkbox_background_color_rom13_5 = 2131100281;
        public static final int torviria_selection_checkbox_frame_color_rom13_5 = 2131100282;
        public static final int torviria_selection_checkbox_tick_color_night_rom14_0 = 2131100283;
        public static final int torviria_selection_checkbox_tick_color_rom13_5 = 2131100284;
        public static final int torviria_selection_radio_background_color_rom13_5 = 2131100286;
        public static final int torviria_selection_radio_frame_color_rom13_5 = 2131100287;
        public static final int torviria_selection_text_color_rom13_5 = 2131100288;

        private color() {}
    }

    public static final class drawable {

        public static final int torviria_vcheckbox_all_none_anim_off_light_rom13_5 = 2131231444;

        public static final int torviria_vcheckbox_all_none_anim_on_light_rom13_5 = 2131231445;

        public static final int torviria_vcheckbox_all_none_dialog_anim_off_light_rom13_5 = 2131231446;

        public static final int torviria_vcheckbox_all_none_dialog_anim_on_light_rom13_5 = 2131231447;

        public static final int torviria_vcheckbox_all_none_dialog_off_normal_light_rom13_5 = 2131231448;

        public static final int torviria_vcheckbox_all_none_dialog_on_normal_light_rom13_5 = 2131231449;

        public static final int torviria_vcheckbox_all_none_off_normal_light_rom13_5 = 2131231450;

        public static final int torviria_vcheckbox_all_none_on_normal_light_rom13_5 = 2131231451;

        public static final int torviria_vcheckbox_all_none_picture_anim_off_light_rom13_5 = 2131231452;

        public static final int torviria_vcheckbox_all_none_picture_anim_on_light_rom13_5 = 2131231453;

        public static final int torviria_vcheckbox_all_none_picture_off_normal_light_rom13_5 = 2131231454;

        public static final int torviria_vcheckbox_all_none_picture_on_normal_light_rom13_5 = 2131231455;

        public static final int torviria_vcheckbox_all_part_anim_off_light_rom13_5 = 2131231456;

        public static final int torviria_vcheckbox_all_part_anim_on_light_rom13_5 = 2131231457;

        public static final int torviria_vcheckbox_all_part_off_normal_light_rom13_5 = 2131231458;

        public static final int torviria_vcheckbox_all_part_on_normal_light_rom13_5 = 2131231459;

        public static final int torviria_vcheckbox_all_part_picture_anim_off_light_rom13_5 = 2131231460;

        public static final int torviria_vcheckbox_all_part_picture_anim_on_light_rom13_5 = 2131231461;

        public static final int torviria_vcheckbox_all_part_picture_off_normal_light_rom13_5 = 2131231462;

        public static final int torviria_vcheckbox_all_part_picture_on_normal_light_rom13_5 = 2131231463;

        public static final int torviria_vcheckbox_part_none_anim_off_light_rom13_5 = 2131231464;

        public static final int torviria_vcheckbox_part_none_anim_on_light_rom13_5 = 2131231465;

        public static final int torviria_vcheckbox_part_none_off_normal_light_rom13_5 = 2131231466;

        public static final int torviria_vcheckbox_part_none_on_normal_light_rom13_5 = 2131231467;

        public static final int torviria_vcheckbox_part_none_picture_anim_off_light_rom13_5 = 2131231468;

        public static final int torviria_vcheckbox_part_none_picture_anim_on_light_rom13_5 = 2131231469;

        public static final int torviria_vcheckbox_part_none_picture_off_normal_light_rom13_5 = 2131231470;

        public static final int torviria_vcheckbox_part_none_picture_on_normal_light_rom13_5 = 2131231471;

        public static final int torviria_vradiobutton_light_anim_off_rom13_5 = 2131231507;

        public static final int torviria_vradiobutton_light_anim_on_rom13_5 = 2131231508;

        public static final int torviria_vradiobutton_off_normal_light_rom13_5 = 2131231509;

        public static final int torviria_vradiobutton_on_normal_light_rom13_5 = 2131231510;

        private drawable() {}
    }

    public static final class id {

        public static final int compat_latest = 2131296413;
        public static final int compat_rom11 = 2131296414;

        public static final int type_all_none = 2131296893;
        public static final int type_all_none_dialog = 2131296894;
        public static final int type_all_none_picture = 2131296895;
        public static final int type_all_part = 2131296896;
        public static final int type_all_part_picture = 2131296897;
        public static final int type_part_none = 2131296898;
        public static final int type_part_none_picture = 2131296899;

        private id() {}
    }

    public static final class string {

        public static final int torviria_selection_select_action = 2131755336;

        public static final int torviria_selection_select_state = 2131755337;

        public static final int torviria_selection_unselect_action = 2131755338;

        public static final int torviria_selection_unselect_state = 2131755339;

        private string() {}
    }

    public static final class style {

        public static final int VCheckBox_Default = 2131821307;
        public static final int VRadioButton_Default = 2131821319;

        private style() {}
    }

    public static final class styleable {

        public static final int[] VCheckBox_Style = {
            com.torviria.widget.selection.R.attr.VCheckBox_Background, com.torviria.widget.selection.R.attr.VCheckBox_Frame,
            com.torviria.widget.selection.R.attr.VCheckBox_Tick, com.torviria.widget.selection.R.attr.checkbox_compat_type,
            com.torviria.widget.selection.R.attr.checkbox_follow_sys_color, com.torviria.widget.selection.R.attr.type_id
        };

        public static final int VCheckBox_Style_VCheckBox_Background = 0;

        public static final int VCheckBox_Style_VCheckBox_Frame = 1;

        public static final int VCheckBox_Style_VCheckBox_Tick = 2;

        public static final int VCheckBox_Style_checkbox_compat_type = 3;

        public static final int VCheckBox_Style_checkbox_follow_sys_color = 4;

        public static final int VCheckBox_Style_type_id = 5;

        public static final int[] VRadioButton_Style = {
            com.torviria.widget.selection.R.attr.VRadioButton_Background, com.torviria.widget.selection.R.attr.VRadioButton_Frame,
            com.torviria.widget.selection.R.attr.radio_compat_type, com.torviria.widget.selection.R.attr.radio_follow_sys_color
        };

        public static final int VRadioButton_Style_VRadioButton_Background = 0;

        public static final int VRadioButton_Style_VRadioButton_Frame = 1;

        public static final int VRadioButton_Style_radio_compat_type = 2;

        public static final int VRadioButton_Style_radio_follow_sys_color = 3;

        private styleable() {}
    }
}
