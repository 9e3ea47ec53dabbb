package com.android.volley;

/**
 * Convenience class that holds all IDs associated with volley library.
 */
public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static final int photo_crop_dim_color = 0x7f060316;
        public static final int photo_crop_highlight_color = 0x7f060317;
        public static final int solid_black = 0x7f060328;
    }

    public static final class dimen {
        private dimen() {}
        public static final int photo_crop_stroke_width = 0x7f070340;
        public static final int photo_crop_width = 0x7f070341;
        public static final int photo_preview_size = 0x7f070342;
    }

    public static final class string {
        private string() {}
        public static final int auth_failed = 0x7f12001f;
        public static final int generic_error = 0x7f120093;
        public static final int generic_server_down = 0x7f120094;
        public static final int generic_server_timeout = 0x7f120095;
        public static final int no_internet = 0x7f120107;
        public static final int no_network_connection = 0x7f120108;
        public static final int parsing_failed = 0x7f120109;
    }
}
