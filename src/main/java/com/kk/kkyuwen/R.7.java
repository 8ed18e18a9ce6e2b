package com.kk.kkyuwen;

/**
 * Resource-constant class. The nested groups declared here hold the identifiers of
 * colors, attributes and animations, each as a static int field.
 */
public final class R {

    public static final class anim {
        public static final int anim_choose_book_left_bg = 0x7f040000;
        public static final int anim_choose_book_right_bg = 0x7f040001;
        public static final int anim_main_left_bg = 0x7f040002;
        public static final int anim_main_right_bg = 0x7f040003;
        public static final int anim_relative_event_bg = 0x7f040004;
        public static final int first_updating_data = 0x7f040005;
        public static final int loading_progress = 0x7f040006;
        public static final int music_playing_anim = 0x7f040007;
        public static final int push_left_in = 0x7f040008;
        public static final int push_left_in_first = 0x7f040009;
        public static final int push_left_out = 0x7f04000a;
        public static final int push_left_out_first = 0x7f04000b;
        public static final int push_right_in = 0x7f04000c;
        public static final int push_right_out = 0x7f04000d;
        public static final int splash_navigation_four = 0x7f04000e;
        public static final int splash_navigation_one = 0x7f04000f;
        public static final int splash_navigation_three = 0x7f040010;
        public static final int splash_navigation_two = 0x7f040011;
    }

    public static final class attr {

        public static final int bottom = 0x7f01000d;
        public static final int bottomCircleIndent = 0x7f010002;
        public static final int bottomCircleOffColor = 0x7f010001;
        public static final int bottomCircleOnColor = 0x7f010000;
        public static final int middleCircleIndent = 0x7f010005;
        public static final int middleCircleOnColor = 0x7f010003;
        public static final int middleCircleOffColor = 0x7f010004;
        public static final int top = 0x7f01000c;
        public static final int text = 0x7f01000e;
        public static final int dividerWidth = 0x7f01000b;
        public static final int strokeWidth = 0x7f010009;
        public static final int ringColor = 0x7f01000a;

        public static final int radius = 0x7f010008;
        public static final int border_color = 0x7f010007;
        public static final int border_width = 0x7f010006;

        public static final int textColor = 0x7f010027;
        public static final int textSize = 0x7f010028;
        public static final int isBackgroundPressed = 0x7f01002a;



        public static final int layout_heightPercent = 0x7f010010;
        public static final int layout_marginLeftPercent = 0x7f010012;
        public static final int layout_marginRightPercent = 0x7f010014;
        public static final int layout_marginBottomPercent = 0x7f010015;
        public static final int layout_marginPercent = 0x7f010011;
        public static final int layout_widthPercent = 0x7f01000f;
        public static final int layout_aspectRatio = 0x7f010018;
        public static final int layout_marginEndPercent = 0x7f010017;
        public static final int layout_marginStartPercent = 0x7f010016;
        public static final int layout_marginTopPercent = 0x7f010013;

        public static final int mode = 0x7f010019;
        public static final int viewBehind = 0x7f01001b;
        public static final int viewAbove = 0x7f01001a;
        public static final int behindOffset = 0x7f01001c;
        public static final int touchModeAbove = 0x7f01001f;
        public static final int behindWidth = 0x7f01001d;
        public static final int behindScrollScale = 0x7f01001e;
        public static final int touchModeBehind = 0x7f010020;
        public static final int shadowDrawable = 0x7f010021;
        public static final int shadowWidth = 0x7f010022;
        public static final int fadeDegree = 0x7f010024;
        public static final int fadeEnabled = 0x7f010023;
        public static final int selectorEnabled = 0x7f010025;
        public static final int selectorDrawable = 0x7f010026;
        public static final int backgroundLength = 0x7f010029;

    }

    public static final class color {

        public static final int a1aaaf = 0x7f080000;

        public static final int ali_feedback_black = 0x7f080001;
        public static final int ali_feedback_color_white = 0x7f080002;
        public static final int ali_feedback_default_title_color = 0x7f080003;
        public static final int ali_feedback_grey_btn_default = 0x7f080004;
        public static final int ali_feedback_halftransparentwhite = 0x7f080005;
        public static final int ali_feedback_normal_title_bg = 0x7f080006;
        public static final int ali_feedback_red = 0x7f080007;
        public static final int ali_feedback_white = 0x7f080008;
        public static final int ali_feedback_wxtribe_title_color = 0x7f080009;
        public static final int app_main_bg_color = 0x7f08000a;
        public static final int app_main_color = 0x7f08000b;
        public static final int app_main_text_color = 0x7f08000c;
        public static final int auth_resend_button_bg_color = 0x7f08000d;
        public static final int auth_resend_button_bg_color_enabled = 0x7f08000e;
        public static final int auth_resend_button_bg_color_pressed = 0x7f08000f;
        public static final int bisai_detail_content_text_color = 0x7f080010;
        public static final int black_4f5a60 = 0x7f080011;
        public static final int blue_47a0e5 = 0x7f080012;
        public static final int blue_67ade8 = 0x7f080013;
        public static final int blue_9cdeff = 0x7f080014;
        public static final int blue_e8f6fd = 0x7f080015;
        public static final int btn_pressid_color = 0x7f080016;
        public static final int choose_allbook_press_normal = 0x7f080017;
        public static final int choose_allbook_select = 0x7f080018;
        public static final int choose_allbook_txt_color_pressed = 0x7f080019;
        public static final int choose_grade_txt_color_normal = 0x7f08001a;
        public static final int choose_grade_txt_color_pressed = 0x7f08001b;
        public static final int color_149fdb = 0x7f08001c;
        public static final int color_15B3F5 = 0x7f08001d;
        public static final int color_579e00 = 0x7f08001e;
        public static final int color_6fb999 = 0x7f08001f;
        public static final int color_e04c4c = 0x7f080020;
        public static final int color_f95755 = 0x7f080021;
        public static final int color_gray_prompt_text_color = 0x7f080022;
        public static final int color_text_4c4c4c = 0x7f080023;
        public static final int color_text_999999 = 0x7f080024;
        public static final int color_text_999999cc = 0x7f080025;
        public static final int common_text_color_night = 0x7f080026;
        public static final int count_text_color = 0x7f080027;
        public static final int cut_line_color = 0x7f080028;
        public static final int description_text_color = 0x7f080029;
        public static final int detail_bg_color = 0x7f08002a;
        public static final int detail_shiyi_header_text_color = 0x7f08002b;
        public static final int dictation_step_progressbar_bg = 0x7f08002c;
        public static final int first_prompt_bg_color = 0x7f08002d;
        public static final int gray_background_f6f6f6 = 0x7f08002e;
        public static final int gray_e1e1e1 = 0x7f08002f;
        public static final int gray_ebebeb = 0x7f080030;
        public static final int gray_f0f0f0 = 0x7f080031;
        public static final int gray_f6f6f6 = 0x7f080032;
        public static final int gray_f8f8f8 = 0x7f080033;
        public static final int gray_fbfbfb = 0x7f080034;
        public static final int green_64b800 = 0x7f080035;
        public static final int green_6abc12 = 0x7f080036;
        public static final int green_83c633 = 0x7f080037;
        public static final int hanzi_dialog_text_pressed_color = 0x7f080038;
        public static final int header_popupwindow_item_text_color = 0x7f080039;
        public static final int home_found_image_title_bg_color = 0x7f08003a;
        public static final int load_exception_text_color = 0x7f08003b;
        public static final int login_button_text_pressed_color = 0x7f08003c;
        public static final int main_book_name_text_color = 0x7f08003d;
        public static final int main_color = 0x7f08003e;
        public static final int main_tab_seleted_color = 0x7f08003f;
        public static final int message_new_count_bg_color = 0x7f080040;
        public static final int message_notify_fragment_not_read_bg_color = 0x7f080041;
        public static final int mine_item_bk_color_normal = 0x7f080042;
        public static final int mine_item_bk_color_pressed = 0x7f080043;
        public static final int not_click_bg_color = 0x7f080044;
        public static final int notification_black = 0x7f080045;
        public static final int online_dialog_main_color = 0x7f080046;
        public static final int online_dialog_update_color = 0x7f080047;
        public static final int pinyin_button_bg = 0x7f080048;
        public static final int pinyin_button_bg_seleted = 0x7f080049;
        public static final int poppupwindow_bg_color = 0x7f08004a;
        public static final int record_to_upload_color = 0x7f08004b;
        public static final int record_verify_fail_color = 0x7f08004c;
        public static final int red_fe5b54 = 0x7f08004d;
        public static final int red_fe7670 = 0x7f08004e;
        public static final int red_ff3b30 = 0x7f08004f;
        public static final int reelect_text_pressed_color = 0x7f080050;
        public static final int search_history_background = 0x7f080051;
        public static final int search_history_clear = 0x7f080052;
        public static final int search_result_list_selector_bg = 0x7f080053;
        public static final int setting_fengexian_color = 0x7f080054;
        public static final int skin_name_bg_color = 0x7f080055;
        public static final int skin_name_text_color = 0x7f080056;
        public static final int sliding_bg = 0x7f080057;
        public static final int sliding_button_pressed_bg = 0x7f080058;
        public static final int sliding_pressed_bg = 0x7f080059;
        public static final int sliding_search_text_color = 0x7f08005a;
        public static final int sliding_split_line_bottom_color = 0x7f08005b;
        public static final int sliding_split_line_top_color = 0x7f08005c;
        public static final int sliding_text_color = 0x7f08005d;
        public static final int tb_munion_item_force = 0x7f08005e;
        public static final int text_blue_33a3a4 = 0x7f08005f;
        public static final int text_gray_333333 = 0x7f080060;
        public static final int text_gray_444444 = 0x7f080061;
        public static final int text_gray_666666 = 0x7f080062;
        public static final int text_gray_7b7b7b = 0x7f080063;
        public static final int text_gray_808080 = 0x7f080064;
        public static final int text_gray_888888 = 0x7f080065;
        public static final int text_gray_999999 = 0x7f080066;
        public static final int text_gray_b8b8b8 = 0x7f080067;
        public static final int text_gray_cccccc = 0x7f080068;
        public static final int text_white_ffffff = 0x7f080069;
        public static final int text_yellow_f48221 = 0x7f08006a;
        public static final int umeng_fb_color_btn_normal = 0x7f08006b;
        public static final int umeng_fb_color_btn_pressed = 0x7f08006c;
        public static final int umeng_fb_color_btn_text = 0x7f08006d;
        public static final int umeng_fb_color_btn_text_pressed = 0x7f08006e;
        public static final int unit_name_text_color = 0x7f08006f;
        public static final int vocabulary_deleteall_button = 0x7f080070;
        public static final int white = 0x7f080071;
        public static final int word_detail_name_text_color = 0x7f080072;
        public static final int yellow_f48221 = 0x7f080073;
        public static final int yellow_f4b121 = 0x7f080074;
        public static final int yellow_f5944e = 0x7f080075;
    }
}
