package com.belratix.promotion;

public final class R {
    private R() {}

    public static final class anim {
        public static final int promotion_fade_in=0x7f01000a;
        public static final int promotion_slide_down=0x7f01000b;
        public static final int promotion_slide_up_out=0x7f01000c;

        private anim() {}
    }
    public static final class color {
        public static final int textcolor_s8account_confirmation_view_btn_001=0x7f0500aa;
        public static final int textcolor_s8account_selection_view_btn_001=0x7f0500ab;
        public static final int textcolor_s8account_setting_dialog_view_btn_001=0x7f0500ac;
        public static final int textcolor_s8create_account_view_btn_001=0x7f0500ad;
        public static final int textcolor_s8login_view_btn_003=0x7f0500ae;

        private color() {}
    }
    public static final class drawable {
        public static final int btn_s8account_settings=0x7f070052;
        public static final int btn_s8back_grey=0x7f070053;
        public static final int btn_s8back_white=0x7f070054;
        public static final int btn_s8close_grey=0x7f070055;
        public static final int btn_s8close_white=0x7f070056;
        public static final int btn_s8close_white_down=0x7f070057;
        public static final int btn_s8fb_login_3sliced=0x7f070058;
        public static final int btn_s8fb_login_3sliced_down=0x7f070059;
        public static final int crosspromo_banner_bg=0x7f0700b7;
        public static final int crosspromo_bubble=0x7f0700b8;
        public static final int crosspromo_close=0x7f0700b9;
        public static final int crosspromo_close_small=0x7f0700ba;
        public static final int crosspromo_fader=0x7f0700bb;
        public static final int crosspromo_fake_ads=0x7f0700bc;
        public static final int crosspromo_highlight=0x7f0700bd;
        public static final int crosspromo_menu=0x7f0700be;
        public static final int crosspromo_playbutton=0x7f0700bf;
        public static final int crosspromo_row=0x7f0700c0;
        public static final int crosspromo_storm8_button=0x7f0700c1;
        public static final int crosspromo_storm8_button_01=0x7f0700c2;
        public static final int crosspromo_storm8_button_02=0x7f0700c3;
        public static final int crosspromo_storm8_button_03=0x7f0700c4;
        public static final int crosspromo_storm8_button_04=0x7f0700c5;
        public static final int crosspromo_storm8_button_05=0x7f0700c6;
        public static final int crosspromo_storm8_button_06=0x7f0700c7;
        public static final int crosspromo_storm8_button_07=0x7f0700c8;
        public static final int crosspromo_storm8_logo=0x7f0700c9;
        public static final int drawable_s8login_view_btn_003=0x7f070160;
        public static final int gamecenter_login_icon=0x7f0701c8;
        public static final int gradiant_roundered_rect=0x7f0701d4;
        public static final int horiz_gradient_overlay_left=0x7f07021a;
        public static final int horiz_gradient_overlay_right=0x7f07021b;
        public static final int icon=0x7f07023e;
        public static final int message_bubble=0x7f07031c;
        public static final int multi_input_bottom_form=0x7f07031f;
        public static final int multi_input_middle_form=0x7f070320;
        public static final int multi_input_single_long_form=0x7f070321;
        public static final int multi_input_single_short_form=0x7f070322;
        public static final int multi_input_top_form=0x7f070323;
        public static final int s8_bevel_account=0x7f070370;
        public static final int s8_bevel_backgr=0x7f070371;
        public static final int s8_bevel_game_level=0x7f070372;
        public static final int s8_bevel_red_backgr=0x7f070373;
        public static final int s8_blue_btn_down=0x7f070374;
        public static final int s8_blue_btn_state=0x7f070375;
        public static final int s8_blue_btn_up=0x7f070376;
        public static final int s8_dialog_backgr=0x7f070377;
        public static final int s8_divider_or=0x7f070378;
        public static final int s8_gamecenter_link=0x7f070379;
        public static final int s8_gray_btn_down=0x7f07037a;
        public static final int s8_gray_btn_state=0x7f07037b;
        public static final int s8_gray_btn_up=0x7f07037c;
        public static final int s8_green_btn_down=0x7f07037d;
        public static final int s8_green_btn_state=0x7f07037e;
        public static final int s8_green_btn_up=0x7f07037f;
        public static final int s8_input_field=0x7f070380;
        public static final int s8_logo_white_small=0x7f070381;
        public static final int s8_social_backgr=0x7f070382;
        public static final int s8_social_blue_btn=0x7f070383;
        public static final int s8_social_green_btn=0x7f070384;
        public static final int s8_social_orange_btn=0x7f070385;
        public static final int s8account_back_btn_state=0x7f070386;
        public static final int s8bevel_account=0x7f070387;
        public static final int s8crosspromo_bg_blue=0x7f070388;
        public static final int s8crosspromo_bg_grey=0x7f070389;
        public static final int s8dialog_backgr=0x7f07038a;
        public static final int social_itemrow_backgr=0x7f07039e;

        private drawable() {}
    }
    public static final class id {
        public static final int AbsoluteLayout01=0x7f090000;
        public static final int account_game_count=0x7f09003c;
        public static final int account_list_table_view=0x7f09003d;
        public static final int account_name_field=0x7f09003e;
        public static final int account_name_label=0x7f09003f;
        public static final int account_setting_button=0x7f090040;
        public static final int account_setting_description=0x7f090041;
        public static final int action_button=0x7f090049;
        public static final int app_icon_image=0x7f090063;
        public static final int background_image_view=0x7f0900b5;
        public static final int close_button=0x7f090133;
        public static final int confirm_link_label=0x7f09015a;
        public static final int confirm_password=0x7f09015b;
        public static final int confirm_text_label=0x7f09015d;
        public static final int confirm_view=0x7f09015f;
        public static final int container_view=0x7f090164;
        public static final int create_account_button=0x7f09017f;
        public static final int description=0x7f0901a3;
        public static final int description_label=0x7f0901a4;
        public static final int dialog_title_label=0x7f0901af;
        public static final int dynamic_position_view=0x7f0901b7;
        public static final int extra_login_view=0x7f09022c;
        public static final int full_dialog_button=0x7f090257;
        public static final int game_app_image_view=0x7f090259;
        public static final int game_app_name_label=0x7f09025c;
        public static final int game_icon_long_scroll_view=0x7f09025e;
        public static final int game_icon_scroll_view=0x7f09025f;
        public static final int game_level_label=0x7f090260;
        public static final int game_scroll_long_view=0x7f090261;
        public static final int game_scroll_short_view=0x7f090262;
        public static final int games_overwritten_label=0x7f090263;
        public static final int games_transferred_label=0x7f090264;
        public static final int gc_alert_label=0x7f090265;
        public static final int gc_connect_button=0x7f090266;
        public static final int icon_image_view=0x7f0902d2;
        public static final int imageView1=0x7f0902e1;
        public static final int image_view=0x7f0902f2;
        public static final int invite_email_button=0x7f09030d;
        public static final int invite_fb_button=0x7f09030e;
        public static final int invite_field=0x7f09030f;
        public static final int invite_sms_button=0x7f090312;
        public static final int label_view=0x7f090364;
        public static final int login_account_button=0x7f09038d;
        public static final int login_account_name=0x7f09038e;
        public static final int login_account_view=0x7f09038f;
        public static final int login_password=0x7f090390;
        public static final int long_right_fader_image=0x7f090391;
        public static final int long_scroll_view=0x7f090392;
        public static final int main_button=0x7f090394;
        public static final int notification_button=0x7f0904b8;
        public static final int original_acct_view=0x7f0904dc;
        public static final int promotion_button=0x7f090511;
        public static final int promotion_image_view=0x7f090513;
        public static final int promotion_list_table=0x7f090514;
        public static final int promotion_notification_button=0x7f090516;
        public static final int relativeLayout1=0x7f090553;
        public static final int reset_info_label=0x7f09055b;
        public static final int reset_password_view=0x7f09055c;
        public static final int s8account_confirmation_view_button001=0x7f090578;
        public static final int s8account_confirmation_view_button002=0x7f090579;
        public static final int s8account_gcconfirmation_view_button001=0x7f09057a;
        public static final int s8account_gcconfirmation_view_button002=0x7f09057b;
        public static final int s8account_info_change_view_button001=0x7f09057c;
        public static final int s8account_info_change_view_button002=0x7f09057d;
        public static final int s8account_info_change_view_button003=0x7f09057e;
        public static final int s8account_name=0x7f09057f;
        public static final int s8account_selection_view_button001=0x7f090580;
        public static final int s8account_selection_view_button002=0x7f090581;
        public static final int s8account_setting_dialog_view_button001=0x7f090582;
        public static final int s8create_account_view_button001=0x7f090583;
        public static final int s8create_account_view_button002=0x7f090584;
        public static final int s8email_field=0x7f090585;
        public static final int s8login_view_button001=0x7f090586;
        public static final int s8login_view_button002=0x7f090587;
        public static final int s8login_view_button003=0x7f090588;
        public static final int s8password=0x7f090589;
        public static final int s8reset_password_view_button001=0x7f09058a;
        public static final int s8reset_password_view_button002=0x7f09058b;
        public static final int s8reset_password_view_button003=0x7f09058c;
        public static final int scroll_view=0x7f090596;
        public static final int separator_image_view=0x7f0905a0;
        public static final int set_password_button=0x7f0905a2;
        public static final int settings_button=0x7f0905a3;
        public static final int setup_password_view=0x7f0905a4;
        public static final int short_right_fader_image=0x7f0905a5;
        public static final int short_scroll_view=0x7f0905a6;
        public static final int social_account_login_view_button001=0x7f0905b6;
        public static final int social_account_login_view_button002=0x7f0905b7;
        public static final int social_account_login_view_button003=0x7f0905b8;
        public static final int switch_account_view=0x7f0905e8;
        public static final int textView1=0x7f0905fd;
        public static final int to_acct_view=0x7f090631;
        public static final int view1=0x7f090676;
        public static final int welcome_label=0x7f09068f;

        private id() {}
    }
    public static final class layout {
        public static final int main=0x7f0b0067;
        public static final int promotion_ad_dialog_view=0x7f0b00df;
        public static final int promotion_ad_social_row_view=0x7f0b00e0;
        public static final int promotion_bar_item_view=0x7f0b00e1;
        public static final int promotion_bar_view=0x7f0b00e2;
        public static final int promotion_button_view=0x7f0b00e3;
        public static final int promotion_menu_item_view=0x7f0b00e4;
        public static final int promotion_menu_view=0x7f0b00e5;
        public static final int promotion_news_icon_view=0x7f0b00e6;
        public static final int s8account_confirmation_view=0x7f0b00f8;
        public static final int s8account_game_item_view=0x7f0b00f9;
        public static final int s8account_gcconfirmation_view=0x7f0b00fa;
        public static final int s8account_info_change_view=0x7f0b00fb;
        public static final int s8account_selection_item_view=0x7f0b00fc;
        public static final int s8account_selection_view=0x7f0b00fd;
        public static final int s8account_setting_dialog_view=0x7f0b00fe;
        public static final int s8account_setting_item_view=0x7f0b00ff;
        public static final int s8create_account_view=0x7f0b0100;
        public static final int s8login_view=0x7f0b0101;
        public static final int s8reset_password_view=0x7f0b0102;
        public static final int social_account_login_view=0x7f0b0108;

        private layout() {}
    }
    public static final class string {
        public static final int hello=0x7f0f009c;

        private string() {}
    }
}
