package com.parse;

public final class R {
    private R() {}

    public static final class attr {
        public static final int alpha = 2130968628;
        public static final int font = 2130968891;
        public static final int fontProviderAuthority = 2130968893;
        public static final int fontProviderCerts = 2130968894;
        public static final int fontProviderFetchStrategy = 2130968896;
        public static final int fontProviderFetchTimeout = 2130968897;
        public static final int fontProviderPackage = 2130968898;
        public static final int fontProviderQuery = 2130968899;
        public static final int fontProviderSystemFontFamily = 2130968900;
        public static final int fontStyle = 2130968901;
        public static final int fontVariationSettings = 2130968902;
        public static final int fontWeight = 2130968903;
        public static final int nestedScrollViewStyle = 2130969068;
        public static final int queryPatterns = 2130969121;
        public static final int shortcutMatchRequired = 2130969163;
        public static final int ttcIndex = 2130969321;

        private attr() {}
    }

    public static final class color {
        public static final int androidx_core_ripple_material_light = 2131099775;
        public static final int androidx_core_secondary_text_default_material_light = 2131099776;
        public static final int notification_action_color_filter = 2131100052;
        public static final int notification_icon_bg_color = 2131100053;

        private color() {}
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165300;
        public static final int compat_button_inset_vertical_material = 2131165301;
        public static final int compat_button_padding_horizontal_material = 2131165302;
        public static final int compat_button_padding_vertical_material = 2131165303;
        public static final int compat_control_corner_material = 2131165304;
        public static final int compat_notification_large_icon_max_height = 2131165305;
        public static final int compat_notification_large_icon_max_width = 2131165306;
        public static final int notification_action_icon_size = 2131165563;
        public static final int notification_action_text_size = 2131165564;
        public static final int notification_big_circle_margin = 2131165565;
        public static final int notification_content_margin_start = 2131165566;
        public static final int notification_large_icon_height = 2131165567;
        public static final int notification_large_icon_width = 2131165568;
        public static final int notification_main_column_padding_top = 2131165569;
        public static final int notification_media_narrow_margin = 2131165570;
        public static final int notification_right_icon_size = 2131165571;
        public static final int notification_right_side_padding_top = 2131165572;
        public static final int notification_small_icon_background_padding = 2131165573;
        public static final int notification_small_icon_size_as_large = 2131165574;
        public static final int notification_subtext_size = 2131165575;
        public static final int notification_top_pad = 2131165576;
        public static final int notification_top_pad_large_text = 2131165577;

        private dimen() {}
    }

    public static final class drawable {
        public static final int notification_action_background = 2131231406;
        public static final int notification_bg = 2131231407;
        public static final int notification_bg_low = 2131231408;
        public static final int notification_bg_low_normal = 2131231409;
        public static final int notification_bg_low_pressed = 2131231410;
        public static final int notification_bg_normal = 2131231411;
        public static final int notification_bg_normal_pressed = 2131231412;
        public static final int notification_icon_background = 2131231413;
        public static final int notification_template_icon_bg = 2131231415;
        public static final int notification_template_icon_low_bg = 2131231416;
        public static final int notification_tile_bg = 2131231417;
        public static final int notify_panel_notification_icon_bg = 2131231418;

        private drawable() {}
    }

    public static final class id {
        public static final int accessibility_action_clickable_span = 2131361799;
        public static final int accessibility_custom_action_0 = 2131361800;
        public static final int accessibility_custom_action_1 = 2131361801;
        public static final int accessibility_custom_action_10 = 2131361802;
        public static final int accessibility_custom_action_11 = 2131361803;
        public static final int accessibility_custom_action_12 = 2131361804;
        public static final int accessibility_custom_action_13 = 2131361805;
        public static final int accessibility_custom_action_14 = 2131361806;
        public static final int accessibility_custom_action_15 = 2131361807;
        public static final int accessibility_custom_action_16 = 2131361808;
        public static final int accessibility_custom_action_17 = 2131361809;
        public static final int accessibility_custom_action_18 = 2131361810;
        public static final int accessibility_custom_action_19 = 2131361811;
        public static final int accessibility_custom_action_2 = 2131361812;
        public static final int accessibility_custom_action_20 = 2131361813;
        public static final int accessibility_custom_action_21 = 2131361814;
        public static final int accessibility_custom_action_22 = 2131361815;
        public static final int accessibility_custom_action_23 = 2131361816;
        public static final int accessibility_custom_action_24 = 2131361817;
        public static final int accessibility_custom_action_25 = 2131361818;
        public static final int accessibility_custom_action_26 = 2131361819;
        public static final int accessibility_custom_action_27 = 2131361820;
        public static final int accessibility_custom_action_28 = 2131361821;
        public static final int accessibility_custom_action_29 = 2131361822;
        public static final int accessibility_custom_action_3 = 2131361823;
        public static final int accessibility_custom_action_30 = 2131361824;
        public static final int accessibility_custom_action_31 = 2131361825;
        public static final int accessibility_custom_action_4 = 2131361826;
        public static final int accessibility_custom_action_5 = 2131361827;
        public static final int accessibility_custom_action_6 = 2131361828;
        public static final int accessibility_custom_action_7 = 2131361829;
        public static final int accessibility_custom_action_8 = 2131361830;
        public static final int accessibility_custom_action_9 = 2131361831;
        public static final int action_container = 2131361841;
        public static final int action_divider = 2131361843;
        public static final int action_image = 2131361844;
        public static final int action_text = 2131361851;
        public static final int actions = 2131361852;
        public static final int async = 2131361882;
        public static final int blocking = 2131361894;
        public static final int chronometer = 2131361934;
        public static final int dialog_button = 2131361982;
        public static final int forever = 2131362060;
        public static final int icon = 2131362114;
        public static final int icon_group = 2131362115;
        public static final int info = 2131362122;
        public static final int italic = 2131362135;
        public static final int line1 = 2131362144;
        public static final int line3 = 2131362145;
        public static final int normal = 2131362381;
        public static final int notification_background = 2131362382;
        public static final int notification_main_column = 2131362383;
        public static final int notification_main_column_container = 2131362384;
        public static final int right_icon = 2131362422;
        public static final int right_side = 2131362423;
        public static final int tag_accessibility_actions = 2131362488;
        public static final int tag_accessibility_clickable_spans = 2131362489;
        public static final int tag_accessibility_heading = 2131362490;
        public static final int tag_accessibility_pane_title = 2131362491;
        public static final int tag_on_apply_window_listener = 2131362493;
        public static final int tag_on_receive_content_listener = 2131362494;
        public static final int tag_on_receive_content_mime_types = 2131362495;
        public static final int tag_screen_reader_focusable = 2131362496;
        public static final int tag_state_description = 2131362497;
        public static final int tag_transition_group = 2131362499;
        public static final int tag_unhandled_key_event_manager = 2131362500;
        public static final int tag_unhandled_key_listeners = 2131362501;
        public static final int tag_window_insets_animation_callback = 2131362502;
        public static final int text = 2131362503;
        public static final int text2 = 2131362504;
        public static final int time = 2131362515;
        public static final int title = 2131362517;

        private id() {}
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131427348;

        private integer() {}
    }

    public static final class layout {
        public static final int custom_dialog = 2131558457;
        public static final int notification_action = 2131558572;
        public static final int notification_action_tombstone = 2131558573;
        public static final int notification_template_custom_big = 2131558580;
        public static final int notification_template_icon_group = 2131558581;
        public static final int notification_template_part_chronometer = 2131558585;
        public static final int notification_template_part_time = 2131558586;

        private layout() {}
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131886709;

        private string() {}
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131951958;
        public static final int TextAppearance_Compat_Notification_Info = 2131951959;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131951961;
        public static final int TextAppearance_Compat_Notification_Time = 2131951964;
        public static final int TextAppearance_Compat_Notification_Title = 2131951966;
        public static final int Widget_Compat_NotificationActionContainer = 2131952140;
        public static final int Widget_Compat_NotificationActionText = 2131952141;

        private style() {}
    }

    public static final class styleable {
        public static final int Capability_queryPatterns = 0;
        public static final int Capability_shortcutMatchRequired = 1;
        public static final int ColorStateListItem_alpha = 3;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int ColorStateListItem_android_lStar = 2;
        public static final int ColorStateListItem_lStar = 4;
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
        public static final int FontFamily_fontProviderFallbackQuery = 2;
        public static final int FontFamily_fontProviderFetchStrategy = 3;
        public static final int FontFamily_fontProviderFetchTimeout = 4;
        public static final int FontFamily_fontProviderPackage = 5;
        public static final int FontFamily_fontProviderQuery = 6;
        public static final int FontFamily_fontProviderSystemFontFamily = 7;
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
        public static final int[] Capability = { 2130969121, 2130969163 };
        public static final int[] ColorStateListItem = { 16843173, 16843551, 16844359, 2130968628, 2130969000 };
        public static final int[] FontFamily = { 2130968893, 2130968894, 2130968895, 2130968896, 2130968897,
                2130968898, 2130968899, 2130968900 };
        public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130968891,
                2130968901, 2130968902, 2130968903, 2130969321 };
        public static final int[] GradientColor = { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172,
                16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
        public static final int[] GradientColorItem = { 16843173, 16844052 };

        private styleable() {}
    }
}
