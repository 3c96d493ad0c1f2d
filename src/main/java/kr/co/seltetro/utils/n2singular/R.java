package kr.co.seltetro.utils.n2singular;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int buttonSize = 2130903097;

        public static final int circleCrop = 2130903110;

        public static final int colorScheme = 2130903124;

        public static final int imageAspectRatio = 2130903186;

        public static final int imageAspectRatioAdjust = 2130903187;

        public static final int scopeUris = 2130903233;
    }

    public static final class color {
        private color() {}

        public static final int common_google_signin_btn_text_dark = 2131034185;

        public static final int common_google_signin_btn_text_dark_default = 2131034186;

        public static final int common_google_signin_btn_text_dark_disabled = 2131034187;

        public static final int common_google_signin_btn_text_dark_focused = 2131034188;

        public static final int common_google_signin_btn_text_dark_pressed = 2131034189;

        public static final int common_google_signin_btn_text_light = 2131034190;

        public static final int common_google_signin_btn_text_light_default = 2131034191;

        public static final int common_google_signin_btn_text_light_disabled = 2131034192;

        public static final int common_google_signin_btn_text_light_focused = 2131034193;

        public static final int common_google_signin_btn_text_light_pressed = 2131034194;
    }

    public static final class drawable {
        private drawable() {}

        public static final int common_full_open_on_phone = 2131165304;

        public static final int common_google_signin_btn_icon_dark = 2131165305;

        public static final int common_google_signin_btn_icon_dark_focused = 2131165306;

        public static final int common_google_signin_btn_icon_dark_normal = 2131165307;

        public static final int common_google_signin_btn_icon_light = 2131165310;

        public static final int common_google_signin_btn_icon_light_focused = 2131165311;

        public static final int common_google_signin_btn_icon_light_normal = 2131165312;

        public static final int common_google_signin_btn_text_dark = 2131165314;

        public static final int common_google_signin_btn_text_dark_focused = 2131165315;

        public static final int common_google_signin_btn_text_dark_normal = 2131165316;

        public static final int common_google_signin_btn_text_light = 2131165319;

        public static final int common_google_signin_btn_text_light_focused = 2131165320;

        public static final int common_google_signin_btn_text_light_normal = 2131165321;
    }

    public static final class id {
        private id() {}

        public static final int adjust_height = 2131230742;

        public static final int adjust_width = 2131230743;

        public static final int auto = 2131230747;

        public static final int dark = 2131230777;

        public static final int icon_only = 2131230798;

        public static final int light = 2131230820;

        public static final int none = 2131231108;

        public static final int standard = 2131231155;

        public static final int wide = 2131231180;
    }

    public static final class integer {
        private integer() {}

        public static final int google_play_services_version = 2131296259;
    }

    public static final class string {
        private string() {}

        public static final int common_google_play_services_enable_button = 2131558486;

        public static final int common_google_play_services_enable_text = 2131558487;

        public static final int common_google_play_services_enable_title = 2131558488;

        public static final int common_google_play_services_install_button = 2131558489;

        public static final int common_google_play_services_install_text = 2131558490;

        public static final int common_google_play_services_install_title = 2131558491;

        public static final int common_google_play_services_notification_ticker = 2131558493;

        public static final int common_google_play_services_unknown_issue = 2131558494;

        public static final int common_google_play_services_unsupported_text = 2131558495;

        public static final int common_google_play_services_update_button = 2131558496;

        public static final int common_google_play_services_update_text = 2131558497;

        public static final int common_google_play_services_update_title = 2131558498;

        public static final int common_google_play_services_updating_text = 2131558499;

        public static final int common_google_play_services_wear_update_text = 2131558500;

        public static final int common_open_on_phone = 2131558501;

        public static final int common_signin_button_text = 2131558502;

        public static final int common_signin_button_text_long = 2131558503;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] LoadingImageView = {
            2130903110, 2130903186, 2130903187
        };

        public static final int LoadingImageView_circleCrop = 0;

        public static final int LoadingImageView_imageAspectRatio = 1;

        public static final int LoadingImageView_imageAspectRatioAdjust = 2;

        public static final int[] SignInButton = {
            2130903097, 2130903124, 2130903233
        };

        public static final int SignInButton_buttonSize = 0;

        public static final int SignInButton_colorScheme = 1;

        public static final int SignInButton_scopeUris = 2;
    }
}
