package com.nhn.android.searchserviceapi;

public final class R {

    public static final class drawable {
        public static final int bg_noti_box = 2130837636;
        public static final int btn_noti_off = 2130837712;
        public static final int btn_noti_on = 2130837713;
        public static final int ic_new4 = 2130837833;

        public static final int btn_noti_back_normal = 2130837710;
        public static final int btn_noti_update_normal = 2130837715;
        public static final int btn_noti_update_press = 2130837716;
        public static final int btn_noti_update_disable = 2130837714;
        public static final int btn_noti_back_press = 2130837711;

        public static final int wheel_bg = 2130838724;
        public static final int wheel_val = 2130838725;
        public static final int minibrowser_spinner_white_76 = 2130838312;
        /** button image normal*/
        public static final int naver_notice_btn02_normal        = 2130838336;
        /** button image selected**/
        public static final int naver_notice_btn02_select        = 2130838337;
        /** button image focused**/
        public static final int naver_notice_btn02_focus        = 2130838335;
        /** button image on**/
        public static final int naver_notice_ico_on_1            = 2130838346;
        /**背景**/
        public static final int naver_notice_bg_top_green_new    = 2130838333;
        /** event normal image**/
        public static final int naver_notice_promotion_btn_normal = 2130838350;
        /** event pressed image **/
        public static final int naver_notice_btn_pressed          = 2130838339;
        /** event focused image */
        public static final int naver_notice_btn_focused          = 2130838338;
        public static final int naver_notice_body_btn_selector = 2130838334;
        public static final int naver_notice_selector_close_btn = 2130838353;
        public static final int naver_notice_webview_bottom = 2130838357;
        public static final int naver_notice_selector_fwd_btn = 2130838354;
        public static final int naver_notice_selector_back_btn = 2130838351;
        public static final int naver_notice_selector_btn_archive_detail = 2130838352;
        public static final int naver_notice_arrow_normal = 2130838329;
        public static final int naver_notice_bg_promotion = 2130838330;
        public static final int naver_notice_bg_top_01 = 2130838331;
        public static final int naver_notice_bg_top_green = 2130838332;
        public static final int naver_notice_ico_event_1 = 2130838340;
        public static final int naver_notice_ico_event_2 = 2130838341;
        public static final int naver_notice_ico_minus = 2130838342;
        public static final int naver_notice_ico_n = 2130838343;
        public static final int naver_notice_ico_off_1 = 2130838344;
        public static final int naver_notice_ico_off_2 = 2130838345;
        public static final int naver_notice_ico_on_2 = 2130838347;
        public static final int naver_notice_ico_on_3 = 2130838348;
        public static final int naver_notice_ico_on_4 = 2130838349;
        public static final int naver_notice_show_btn_selector = 2130838355;
        public static final int naver_notice_title_back_btn_selector = 2130838356;
        public static final int naver_notice_webview_progressbar = 2130838358;
    }

    public static final class style {

        /**
         * Base application theme.
         */
        public static final int AppBaseTheme = 0x7f090004;
        /**
         * Application theme.
         */
        public static final int AppTheme = 0x7f090083;
    }

    public static final class string {

        public static final int app_name = 2131165261;
        /**
         * Notice name.
         */
        public static final int notice_name = 0x7f070039;
        public static final int notice_close = 0x7f070031;
        public static final int notice_dont_show_agin_text = 0x7f070032;
        public static final int notice_list_check_details_by_button = 0x7f070033;
        public static final int notice_list_show_details = 0x7f070034;
        public static final int notice_list_upadte_latest_version = 0x7f070035;
        public static final int notice_list_using_latest_version = 0x7f070036;
        /**
         * Empty text when there is no item in notice list.
         */
        public static final int notice_msg_no_items = 0x7f070037;
        /**
         * Wait list loading...
         */
        public static final int notice_msg_please_wait = 0x7f070038;
        /**
         * "CANCEL" button caption in popup.
         */
        public static final int notice_popup_cancel = 0x7f07003a;
        /**
         * Information popup on network error.
         */
        public static final int notice_popup_error_network = 0x7f07003b;
        /**
         * Information popup when API response error or the result is impossible.
         */
        public static final int notice_popup_error_server_api = 0x7f07003c;
        /**
         * Button to go to the event.
         */
        public static final int notice_popup_event_go = 0x7f07003d;
        /**
         * Caption of the go button.
         */
        public static final int notice_popup_go = 0x7f07003e;
        /**
         * Caption of button to skip until next time.
         */
        public static final int notice_popup_later = 0x7f07003f;
        /**
         * "OK" button caption in popup.
         */
        public static final int notice_popup_ok = 0x7f070040;
        /**
         * Button to use to execute update event.
         */
        public static final int notice_popup_update_now = 0x7f070041;
        public static final int notice_promotion_text = 0x7f070042;
        /**
         * Tag for Event type.
         */
        public static final int notice_type_event = 0x7f070043;
        /**
         * Tag for normal type.
         */
        public static final int notice_type_normal = 0x7f070044;
        /**
         * Tag for Update type.
         */
        public static final int notice_type_update = 0x7f070045;
        public static final int key_notice_data = 0x7f070354;
        public static final int key_body_view = 0x7f070353;
        public static final int js_dialog_before_unload_title = 0x7f07034d;
        public static final int js_dialog_before_unload = 0x7f07034a;
        public static final int js_dialog_before_unload_positive_button = 0x7f07034c;
        public static final int js_dialog_before_unload_negative_button = 0x7f07034b;
        public static final int js_dialog_title_default = 0x7f070351;
        public static final int js_dialog_title = 0x7f070350;
        public static final int js_dialog_ok = 0x7f07034f;
        public static final int js_dialog_cancel = 0x7f07034e;

        public static final int minibrowser_loading_video = 2131165232;

    }

    public static final class layout {

        public static final int naver_notice_archive_activity = 2130903171;

        public static final int naver_notice_webview_page = 2130903179;

        public static final int naver_notice_top_green_bar = 2130903175;

        public static final int naver_notice_event_toolbar = 2130903173;

        public static final int naver_notice_top_option_common = 2130903176;

        public static final int wheel_text = 2130903230;

        public static final int minibrowser_video_loading_progress = 2130903170;

        public static final int naver_notice_archive_list_item = 2130903172;

        public static final int js_dialog_prompt = 2130903106;

        public static final int naver_notice_webview_layout2           = 2130903178;
        public static final int naver_notice_webview_layout       = 2130903177;
        public static final int naver_notice_minibrowser_toolbar2    = 2130903174;
        public static final int navernoticeweb = 2130903180;
    }

    public static final class id {
        public static final int title = 2131624003;
        public static final int message = 2131624167;
        public static final int value = 2131624168;

        public static final int notice_close = 2131624562;

        public static final int navernotice_webview_eventlayout    = 2131624560;
        public static final int notice_promotion_text    = 2131624561;

        public static final int naver_notice_empty_msg    = 2131624550;
        public static final int naver_notice_listview    = 2131624549;
        public static final int naver_notice_title_back_button    = 2131624548;
        public static final int naver_notice_title_area = 2131624547;
        public static final int naver_notice_card = 2131624551;

        public static final int naver_notice_show_button    = 2131624553;
        public static final int naver_notice_title_card    = 2131624552;
        public static final int naver_notice_type    = 2131624554;
        public static final int naver_notice_title    = 2131624555;
        public static final int naver_notice_date    = 2131624556;
        public static final int naver_notice_body_area    = 2131624557;
        public static final int naver_notice_body_text    = 2131624558;
        public static final int naver_notice_body_button    = 2131624559;

        public static final int web_holder = 2131624569;
        public static final int progress_bar = 2131624570;

        public static final int title_bg = 2131624571;
        public static final int webview_title = 2131624572;
        public static final int navernotice_webview = 2131624573;
        public static final int webview_bottom = 2131624563;
        public static final int webview_backkey    = 2131624564;
        public static final int webview_forwordkey    = 2131624565;
        public static final int webview_gotoKey    = 2131624566;
        public static final int webview_border = 2131624567;
        public static final int webview_endkey = 2131624568;
    }
}
