package com.torviria.widget.recyclerview;

public final class R {

    private R() {
    }


    public static final class color {

        private color() {
        }

        public static final int torviria_vrecyclerview_item_high_light_background_rom13_5 = 0x7f0602a9;
    }


}
