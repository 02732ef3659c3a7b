package com.example.msdklibrary;

public final class R {
    public static final class color {
        public static final int black = 2131034113;
        public static final int notice_bg_color = 2131034117;
        public static final int notice_btn_bg_color = 2131034121;
        public static final int notice_btn_text_color = 2131034122;
        public static final int notice_content_text_color = 2131034119;
        public static final int notice_line_color = 2131034120;
        public static final int notice_main_bg_color = 2131034115;
        public static final int notice_main_title_text_color = 2131034116;
        public static final int notice_theme_page_bkg_normal = 2131034123;
        public static final int notice_title_text_color = 2131034118;
        public static final int notice_web_failed = 2131034125;
        public static final int notice_web_loading = 2131034124;
        public static final int transparent = 2131034112;
        public static final int white = 2131034114;
    }

    public static final class drawable {
        public static final int transparent = 2130837649;
    }

    public static final class string {
        public static final int notice_action_settings = 2131165186;
        public static final int notice_btn_confirm = 2131165187;
        public static final int notice_btn_more = 2131165188;
        public static final int notice_roll_notice = 2131165185;
        public static final int notice_system_notice = 2131165184;
        public static final int notice_web_failed = 2131165190;
        public static final int notice_web_loading = 2131165189;
        public static final int white_list_dlg_body = 2131165192;
        public static final int white_list_dlg_title = 2131165191;
        public static final int white_list_download_fail = 2131165202;
        public static final int white_list_negtive = 2131165201;
        public static final int white_list_negtive_known = 2131165206;
        public static final int white_list_network_error = 2131165208;
        public static final int white_list_network_not_connected = 2131165204;
        public static final int white_list_positive_continue = 2131165199;
        public static final int white_list_positive_download = 2131165195;
        public static final int white_list_positive_downloading = 2131165196;
        public static final int white_list_positive_install = 2131165198;
        public static final int white_list_positive_redirect = 2131165194;
        public static final int white_list_positive_retry = 2131165200;
        public static final int white_list_positive_retry_again = 2131165207;
        public static final int white_list_positive_update = 2131165197;
        public static final int white_list_server_error = 2131165205;
        public static final int white_list_submit = 2131165203;
        public static final int white_list_title = 2131165193;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230725;
        public static final int AppTheme = 2131230726;
        public static final int layout_fix = 2131230720;
        public static final int layout_full = 2131230721;
        public static final int layout_horizontal = 2131230723;
        public static final int layout_vertical = 2131230724;
        public static final int layout_wrap = 2131230722;
        public static final int while_list_dialog = 2131230727;
    }

    public static final class dimen {
        public static final int confirm_textsize = 2131099652;
        public static final int dialog_content_margin = 2131099663;
        public static final int folder_chooser_title_height = 2131099660;
        public static final int folder_chooser_title_image_margin_left = 2131099661;
        public static final int folder_chooser_title_image_margin_right = 2131099662;
        public static final int image_height_h = 2131099653;
        public static final int image_height_v = 2131099655;
        public static final int image_width_h = 2131099654;
        public static final int image_width_v = 2131099656;
        public static final int notice_content = 2131099649;
        public static final int notice_title = 2131099651;
        public static final int notice_width = 2131099648;
        public static final int roll_dialog_height = 2131099657;
        public static final int roll_height = 2131099659;
        public static final int roll_textsize = 2131099658;
        public static final int search_engine_dialog_item_height = 2131099666;
        public static final int share_dialog_icon_height = 2131099665;
        public static final int share_dialog_icon_width = 2131099664;
        public static final int share_to_item_margin = 2131099667;
        public static final int title = 2131099650;
        public static final int white_list_body_size = 2131099669;
        public static final int white_list_button_corner_radius = 2131099671;
        public static final int white_list_button_text_size = 2131099670;
        public static final int white_list_title_size = 2131099668;
    }
}
