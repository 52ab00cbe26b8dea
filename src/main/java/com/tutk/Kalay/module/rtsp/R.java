package com.tutk.Kalay.module.rtsp;

public final class R {

    public static final class style {
        public static final int AppBaseTheme = 0x7f080000,
                AppTheme = 0x7f080007,
                divider_line_style = 0x7f080015;
    }

    public static final class string {
        public static final int action_settings = 0x7f0c001e,
                app_name = 0x7f0c0022,
                error_message = 0x7f0c004b,
                first_registration = 0x7f0c0057,
                ok = 0x7f0c0078,
                refresh = 0x7f0c0093;
    }

    public static final class layout {
        public static final int ok_dialog = 0x7f030015;
    }

    public static final class id {
        public static final int btnSingle = 0x7f0b0076,
                tvText = 0x7f0b0074;
    }

    public static final class drawable {
        public static final int placeholder = 0x7f02009a,
                diag_pop_round_bg = 0x7f02005c,
                dialog_single_button = 0x7f020060,
                tutk_dialog_button_sh = 0x7f0200ef,
                tutk_dialog_button_sn = 0x7f0200f0;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f070000,
                activity_vertical_margin = 0x7f070001;
    }

    public static final class color {
        public static final int black = 0x7f0a0011,
                divider_line_color = 0x7f0a001b,
                divider_short_d_line_color = 0x7f0a001c,
                find_password_option = 0x7f0a0020,
                item_light = 0x7f0a0024,
                white = 0x7f0a004d;
    }
}
