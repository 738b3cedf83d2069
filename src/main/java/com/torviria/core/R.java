package com.torviria.core;

/**
 * 用于AAR源码引用-资源配置
 * @hide
 */
public final class R {

    private R() {
    }

    public static final class id {

        public final static int torviria_vcore_badge_drawable_attach_animator_rom14 = 0x7f090191;

        public final static int torviria_vcore_badge_drawable_detach_animator_rom14 = 0x7f090192;

        public final static int torviria_vcore_viewtouchlistener_down_animator_rom14 = 0x7f090193;

        public final static int torviria_vcore_viewtouchlistener_up_animator_rom14 = 0x7f090194;

        public final static int tag_last_set_fontlevel_curfontlimit = 0x7f090229;

        public final static int tag_last_set_fontlevel_curtextsize = 0x7f09022a;

        public final static int tag_last_set_fontlevel_curtotextsize = 0x7f09022b;

        private id(){
        }
    }
}
