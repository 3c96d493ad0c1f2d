package kr.co.seltetro.f3render;

public final class R {
    private R() {}

    public static final class drawable {
        public static int apptheme_edit_text_holo_light                 = 0x7f080077;
        public static int apptheme_textfield_activated_holo_light       = 0x7f080078;
        public static int apptheme_textfield_default_holo_light         = 0x7f080079;
        public static int apptheme_textfield_disabled_focused_holo_light = 0x7f08007a;
        public static int apptheme_textfield_disabled_holo_light        = 0x7f08007b;
        public static int apptheme_textfield_focused_holo_light         = 0x7f08007c;

        private drawable() {}
    }

    public static final class id {
        public static int confirm_button                                = 0x7f09009c;
        public static int content_edit_text                             = 0x7f0900a3;

        private id() {}
    }

    public static final class layout {
        public static int n2support_extra_edit_text_layout              = 0x7f0c009c;

        private layout() {}
    }

    public static final class string {
        public static int n2support_extra_edit_button_string            = 0x7f110159;

        private string() {}
    }
}
