package androidx.core;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int alpha = 2130903079;
        public static final int font = 2130903300;
        public static final int fontProviderAuthority = 2130903302;
        public static final int fontProviderCerts = 2130903303;
        public static final int fontProviderFetchStrategy = 2130903304;
        public static final int fontProviderFetchTimeout = 2130903305;
        public static final int fontProviderPackage = 2130903306;
        public static final int fontProviderQuery = 2130903307;
        public static final int fontStyle = 2130903308;
        public static final int fontVariationSettings = 2130903309;
        public static final int fontWeight = 2130903310;
        public static final int ttcIndex = 2130903640;

        private attr() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034243;
        public static final int notification_icon_bg_color = 2131034244;
        public static final int ripple_material_light = 2131034260;
        public static final int secondary_text_default_material_light = 2131034262;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099729;
        public static final int compat_button_inset_vertical_material = 2131099730;
        public static final int compat_button_padding_horizontal_material = 2131099731;
        public static final int compat_button_padding_vertical_material = 2131099732;
        public static final int compat_control_corner_material = 2131099733;
        public static final int compat_notification_large_icon_max_height = 2131099734;
        public static final int compat_notification_large_icon_max_width = 2131099735;
        public static final int notification_action_icon_size = 2131099872;
        public static final int notification_action_text_size = 2131099873;
        public static final int notification_big_circle_margin = 2131099874;
        public static final int notification_content_margin_start = 2131099875;
        public static final int notification_large_icon_height = 2131099876;
        public static final int notification_large_icon_width = 2131099877;
        public static final int notification_main_column_padding_top = 2131099878;
        public static final int notification_media_narrow_margin = 2131099879;
        public static final int notification_right_icon_size = 2131099880;
        public static final int notification_right_side_padding_top = 2131099881;
        public static final int notification_small_icon_background_padding = 2131099882;
        public static final int notification_small_icon_size_as_large = 2131099883;
        public static final int notification_subtext_size = 2131099884;
        public static final int notification_top_pad = 2131099885;
        public static final int notification_top_pad_large_text = 2131099886;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131165412;
        public static final int notification_bg = 2131165413;
        public static final int notification_bg_low = 2131165414;
        public static final int notification_bg_low_normal = 2131165415;
        public static final int notification_bg_low_pressed = 2131165416;
        public static final int notification_bg_normal = 2131165417;
        public static final int notification_bg_normal_pressed = 2131165418;
        public static final int notification_icon_background = 2131165419;
        public static final int notification_template_icon_bg = 2131165420;
        public static final int notification_template_icon_low_bg = 2131165421;
        public static final int notification_tile_bg = 2131165422;
        public static final int notify_panel_notification_icon_bg = 2131165423;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 2131296270;
        public static final int action_divider = 2131296272;
        public static final int action_image = 2131296273;
        public static final int action_text = 2131296280;
        public static final int actions = 2131296281;
        public static final int async = 2131296291;
        public static final int blocking = 2131296296;
        public static final int chronometer = 2131296309;
        public static final int forever = 2131296355;
        public static final int icon = 2131296366;
        public static final int icon_group = 2131296367;
        public static final int info = 2131296377;
        public static final int italic = 2131296382;
        public static final int line1 = 2131296393;
        public static final int line3 = 2131296394;
        public static final int normal = 2131296420;
        public static final int notification_background = 2131296421;
        public static final int notification_main_column = 2131296422;
        public static final int notification_main_column_container = 2131296423;
        public static final int right_icon = 2131296465;
        public static final int right_side = 2131296466;
        public static final int tag_transition_group = 2131296519;
        public static final int tag_unhandled_key_event_manager = 2131296520;
        public static final int tag_unhandled_key_listeners = 2131296521;
        public static final int text = 2131296532;
        public static final int text2 = 2131296533;
        public static final int time = 2131296550;
        public static final int title = 2131296551;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361826;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131492922;
        public static final int notification_action_tombstone = 2131492923;
        public static final int notification_template_custom_big = 2131492930;
        public static final int notification_template_icon_group = 2131492931;
        public static final int notification_template_part_chronometer = 2131492935;
        public static final int notification_template_part_time = 2131492936;

        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131689608;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131755300;
        public static final int TextAppearance_Compat_Notification_Info = 2131755301;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755303;
        public static final int TextAppearance_Compat_Notification_Time = 2131755306;
        public static final int TextAppearance_Compat_Notification_Title = 2131755308;
        public static final int Widget_Compat_NotificationActionContainer = 2131755483;
        public static final int Widget_Compat_NotificationActionText = 2131755484;

        private style() {
        }
    }

    public static final class styleable {
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
        public static final int[] ColorStateListItem = {16843173, 16843551, 2130903079};
        public static final int[] FontFamily = {2130903302, 2130903303, 2130903304, 2130903305, 2130903306, 2130903307};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903300, 2130903308, 2130903309, 2130903310, 2130903640};
        public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int[] GradientColorItem = {16843173, 16844052};

        private styleable() {
        }
    }
}
