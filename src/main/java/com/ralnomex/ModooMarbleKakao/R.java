package com.ralnomex.ModooMarbleKakao;

public final class R {

    public static final class string {
        public static int app_name = 2131820578;
        public static int app_name_qa = 2131820579;
        public static int appsflyer_dev_key = 2131820581;
        public static int default_web_client_id = 2131820658;
        public static int extra_edit_button_string = 2131820667;
        public static int facebook_app_id = 2131820670;
        public static int facebook_client_token = 2131820671;
        public static int firebase_database_url = 2131820677;
        public static int gcm_defaultSenderId = 2131820679;
        public static int google_api_key = 2131820680;
        public static int google_app_id = 2131820681;
        public static int google_crash_reporting_api_key = 2131820682;
        public static int google_storage_bucket = 2131820683;
        public static int kakaoClientId = 2131820687;
        public static int kakao_app_key = 2131820688;
        public static int kakao_client_host = 2131820689;
        public static int kakao_scheme = 2131820776;
        public static int kakaolink_host = 2131820781;
        public static int kakaostory_host = 2131820782;
        public static int moma_host = 2131820824;
        public static int moma_scheme = 2131820825;
        public static int project_id = 2131820960;
        public static int senderId = 2131820974;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_AppCompat_Light_NoActionBar_FullScreen = 2131886684;

        private style() {
        }
    }

    public static final class drawable {
        public static int apptheme_edit_text_holo_light = 2131230839;
        public static int apptheme_textfield_activated_holo_light = 2131230840;
        public static int apptheme_textfield_default_holo_light = 2131230841;
        public static int apptheme_textfield_disabled_focused_holo_light = 2131230842;
        public static int apptheme_textfield_disabled_holo_light = 2131230843;
        public static int apptheme_textfield_focused_holo_light = 2131230844;
        public static int close = 2131230855;
        public static int push_icon = 2131231187;
        public static int splash = 2131231188;

        private drawable() {
        }
    }

    public static final class id {
        public static int confirm_button = 2131296412;
        public static int content_edit_text = 2131296419;
        public static int main_layout = 2131296637;
        public static int videoview = 2131297008;

        private id() {
        }
    }

    public static final class layout {
        public static int extra_edit_text_layout = 2131492918;
        public static int main = 2131492967;

        private layout() {
        }
    }

    public static final class raw {
        public static int myturn = 2131755012;
        public static int splash_video = 2131755013;

        private raw() {
        }
    }

    public static final class dimen {
        public static int kg_league_landing_max_width = 2131165382;

        private dimen() {
        }
    }

    public static final class xml {
        public static int network_security_config = 2132017156;
        public static int nmconfiguration = 2132017157;
        public static int nmplugin = 2132017158;

        private xml() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_background = 2131623937;
        public static int ic_launcher_foreground = 2131623938;
        public static int ic_launcher_round = 2131623939;

        private mipmap() {
        }
    }

    private R() {
    }
}
