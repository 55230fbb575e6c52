package io.bidmachine.rendering;

/**
 * Class for accessing library resources
 */
public final class R {
    private R() {
    }

    public static final class anim {

        private anim() {
        }

        public static final int bm_bottom_sheet_slide_in = 0x7F01000E;
        public static final int bm_bottom_sheet_slide_out = 0x7F01000F;
    }

    public static final class color {

        private color() {
        }

        public static final int bm_privacy_button_bg_color = 0x7F06009F;
        public static final int bm_privacy_button_icon_color = 0x7F0600A0;
        public static final int bm_privacy_button_ripple_color = 0x7F0600A1;
        public static final int bm_privacy_button_text_color = 0x7F0600A2;
        public static final int bm_privacy_footer_text_color = 0x7F0600A3;
        public static final int bm_privacy_footer_title_color = 0x7F0600A4;
        public static final int bm_privacy_icon_ripple_color = 0x7F0600A5;
        public static final int bm_privacy_sheet_bg_color = 0x7F0600A6;
        public static final int bm_privacy_subtitle_color = 0x7F0600A7;
        public static final int bm_privacy_title_color = 0x7F0600A8;
    }

    public static final class dimen {

        private dimen() {
        }

        public static final int bm_bottom_sheet_round_radius = 0x7F07005D;
    }

    public static final class drawable {

        private drawable() {
        }

        public static final int bm_bg_privacy_button = 0x7F080096;
        public static final int bm_bg_privacy_divider = 0x7F080097;
        public static final int bm_bg_privacy_divider_small = 0x7F080098;
        public static final int bm_bg_privacy_sheet = 0x7F080099;
        public static final int bm_bg_ripple_circle = 0x7F08009A;
        public static final int bm_ic_close = 0x7F08009B;
    }

    public static final class id {

        private id() {
        }

        public static final int bmPrivacySheetActionButtonsContainer = 0x7F0A0067;
        public static final int bmPrivacySheetClose = 0x7F0A0068;
        public static final int bmPrivacySheetFooterContainer = 0x7F0A0069;
        public static final int bmPrivacySheetFooterText = 0x7F0A006A;
        public static final int bmPrivacySheetFooterTitle = 0x7F0A006B;
        public static final int bmPrivacySheetSubtitle = 0x7F0A006C;
        public static final int bmPrivacySheetTitle = 0x7F0A006D;
    }

    public static final class integer {

        private integer() {
        }

        public static final int bm_bottom_sheet_slide_duration = 0x7F0B0003;
    }

    public static final class layout {

        private layout() {
        }

        public static final int bm_privacy_sheet = 0x7F0D0030;
    }

    public static final class style {

        private style() {
        }

        public static final int Bm_Animation_BottomSheetDialog = 0x7F1300C5;
        public static final int Bm_BottomSheetDialog = 0x7F1300C6;
    }
}
