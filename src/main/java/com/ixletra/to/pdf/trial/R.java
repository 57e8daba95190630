package com.ixletra.to.pdf.trial;

public final class R {
    public static final class anim {
        public static final int grow_from_bottom=0x7f040000;
        public static final int grow_from_bottomleft_to_topright=0x7f040001;
        public static final int grow_from_bottomright_to_topleft=0x7f040002;
        public static final int grow_from_top=0x7f040003;
        public static final int grow_from_topleft_to_bottomright=0x7f040004;
        public static final int grow_from_topright_to_bottomleft=0x7f040005;
        public static final int on_screen_hint_enter=0x7f040006;
        public static final int on_screen_hint_exit=0x7f040007;
        public static final int push_down_in=0x7f040008;
        public static final int push_up_out=0x7f040009;
        public static final int rail=0x7f04000a;
        public static final int shrink_from_bottom=0x7f04000b;
        public static final int shrink_from_bottomleft_to_topright=0x7f04000c;
        public static final int shrink_from_bottomright_to_topleft=0x7f04000d;
        public static final int shrink_from_top=0x7f04000e;
        public static final int shrink_from_topleft_to_bottomright=0x7f04000f;
        public static final int shrink_from_topright_to_bottomleft=0x7f040010;
        public static final int slide_left_in=0x7f040011;
        public static final int slide_left_out=0x7f040012;
        public static final int slide_right_in=0x7f040013;
        public static final int slide_right_out=0x7f040014;
    }
    public static final class array {
        public static final int entries_enhance=0x7f060004;
        public static final int entryvalues_enhance=0x7f060005;
        public static final int pdf_orientation_entries=0x7f060002;
        public static final int pdf_orientation_values=0x7f060003;
        public static final int pdf_size_entries=0x7f060000;
        public static final int pdf_size_values=0x7f060001;
    }
    public static final class attr {
        /**  Drag n Drop attributes 
         */
        public static final int dragndrop_background=0x7f010003;
        public static final int expanded_height=0x7f010001;
        public static final int grabber=0x7f010002;
        public static final int normal_height=0x7f010000;
        public static final int remove_mode=0x7f010004;
        public static final int text=0x7f010005;
        public static final int textColor=0x7f010006;
        public static final int textSize=0x7f010007;
    }
    public static final class color {
        public static final int appwidget_text=0x7f080001;
        public static final int background=0x7f080000;
        public static final int colorBackgroundCacheHint=0x7f080007;
        public static final int default_text_color_dark=0x7f08000b;
        public static final int doc_grid_item_title=0x7f080004;
        public static final int doc_list_item_time=0x7f080003;
        public static final int doc_list_item_title=0x7f080002;
        public static final int doc_title_pages_num_color=0x7f080009;
        public static final int dock_title_color=0x7f080008;
        public static final int dragndrop_background=0x7f080005;
        public static final int listitem_back=0x7f080011;
        public static final int listitem_back_selected=0x7f080012;
        public static final int numpage_color=0x7f08000a;
        public static final int primary_text_light=0x7f080013;
        public static final int pure_white=0x7f08000f;
        public static final int search_bar_background=0x7f080006;
        public static final int steel_gray_solid=0x7f080010;
        public static final int tag_item_text_color=0x7f08000c;
        public static final int title_background=0x7f08000e;
        public static final int uploading_item_text_color=0x7f08000d;
    }
    public static final class dimen {
        public static final int action_bar_height=0x7f090007;
        public static final int appwidget_height=0x7f090002;
        public static final int appwidget_width=0x7f090001;
        public static final int bar_effective_height=0x7f090009;
        public static final int bar_height=0x7f090008;
        public static final int doc_grid_item_height=0x7f09000d;
        public static final int doc_grid_item_width=0x7f09000c;
        public static final int doc_title_height=0x7f090003;
        public static final int document_item_height=0x7f09000a;
        public static final int document_thum_height=0x7f09000b;
        public static final int hint_y_offset=0x7f090000;
        public static final int magnifier_radius=0x7f090014;
        public static final int page_item_expanded_height=0x7f090011;
        public static final int page_item_height=0x7f090010;
        public static final int search_bar_height=0x7f090006;
        public static final int tag_icon_height=0x7f09000f;
        public static final int tag_item_height=0x7f09000e;
        public static final int tag_title_size=0x7f090012;
        public static final int title_bar_height=0x7f090005;
        public static final int title_height=0x7f090015;
        public static final int title_status_bar_height=0x7f090013;
        public static final int title_text_size=0x7f090004;
    }
    public static final class drawable {
        public static final int back_press=0x7f020000;
        public static final int background_shelf=0x7f020001;
        public static final int bg_page_list_item=0x7f020002;
        public static final int bound=0x7f020003;
        public static final int bound_pressed=0x7f020004;
        public static final int btn_add_doc_camera=0x7f020005;
        public static final int btn_add_doc_gallery=0x7f020006;
        public static final int btn_bound=0x7f020007;
        public static final int btn_camera_review=0x7f020008;
        public static final int btn_doc_settings=0x7f020009;
        public static final int btn_flash=0x7f02000a;
        public static final int btn_flash_focus=0x7f02000b;
        public static final int btn_flash_normal=0x7f02000c;
        public static final int btn_flash_pressed=0x7f02000d;
        public static final int btn_ic_camera_shutter=0x7f02000e;
        public static final int btn_ic_flashauto=0x7f02000f;
        public static final int btn_ic_flashoff=0x7f020010;
        public static final int btn_ic_flashon=0x7f020011;
        public static final int btn_ic_review_cancel=0x7f020012;
        public static final int btn_ic_review_delete=0x7f020013;
        public static final int btn_ic_review_done=0x7f020014;
        public static final int btn_ic_review_retake_photo=0x7f020015;
        public static final int btn_next_image=0x7f020016;
        public static final int btn_previous_image=0x7f020017;
        public static final int btn_rename_doc=0x7f020018;
        public static final int btn_save=0x7f020019;
        public static final int btn_share_pdf=0x7f02001a;
        public static final int btn_shutter=0x7f02001b;
        public static final int btn_shutter_focus=0x7f02001c;
        public static final int btn_shutter_normal=0x7f02001d;
        public static final int btn_shutter_pressed=0x7f02001e;
        public static final int btn_turn_left=0x7f02001f;
        public static final int btn_turn_right=0x7f020020;
        public static final int btn_view_delete_page=0x7f020021;
        public static final int btn_view_drag_page=0x7f020022;
        public static final int btn_view_pdf=0x7f020023;
        public static final int btn_zoom_in=0x7f020024;
        public static final int btn_zoom_out=0x7f020025;
        public static final int default_doc_thumb=0x7f020026;
        public static final int default_page_thumb=0x7f020027;
        public static final int doc_list_divider=0x7f020028;
        public static final int doc_settings=0x7f020029;
        public static final int doc_settings_pressed=0x7f02002a;
        public static final int dock_btn=0x7f02002b;
        public static final int dock_btn_focus=0x7f02002c;
        public static final int dock_btn_pressed=0x7f02002d;
        public static final int flash_button_background=0x7f02002e;
        public static final int flash_button_background_focus=0x7f02002f;
        public static final int flash_button_background_press=0x7f020030;
        public static final int flash_popup=0x7f020031;
        public static final int ic_cam=0x7f020032;
        public static final int ic_delete=0x7f020033;
        public static final int ic_edit=0x7f020034;
        public static final int ic_list_more=0x7f020035;
        public static final int ic_list_more_selected=0x7f020036;
        public static final int ic_menu_full_version=0x7f020037;
        public static final int ic_menu_log_error=0x7f020038;
        public static final int ic_menu_page_orientation=0x7f020039;
        public static final int ic_menu_page_size=0x7f02003a;
        public static final int ic_menu_preferences=0x7f02003b;
        public static final int ic_menu_rate_me=0x7f02003c;
        public static final int ic_menu_share=0x7f02003d;
        public static final int ic_menu_tel_friend=0x7f02003e;
        public static final int ic_rename=0x7f02003f;
        public static final int ic_share=0x7f020040;
        public static final int ic_upload=0x7f020041;
        public static final int icon=0x7f020042;
        public static final int images=0x7f020043;
        public static final int le_bon_nav_bar_gradient_background=0x7f020044;
        public static final int list_row_label_bg=0x7f020045;
        public static final int list_selector_background=0x7f020046;
        public static final int list_selector_background_disable=0x7f020047;
        public static final int list_selector_background_focus=0x7f020048;
        public static final int list_selector_background_longpress=0x7f020049;
        public static final int list_selector_background_normal=0x7f02004a;
        public static final int list_selector_background_pressed=0x7f02004b;
        public static final int list_selector_background_transition=0x7f02004c;
        public static final int listitem_bg=0x7f02004d;
        public static final int listitem_bottom_rounded=0x7f02004e;
        public static final int nav_bar_gradient_background=0x7f02004f;
        public static final int nb_photos=0x7f020050;
        public static final int new_doc_camera=0x7f020051;
        public static final int new_doc_camera_pressed=0x7f020052;
        public static final int new_doc_gellery=0x7f020053;
        public static final int new_doc_gellery_pressed=0x7f020054;
        public static final int next_image=0x7f020055;
        public static final int next_image_disabled=0x7f020056;
        public static final int next_image_pressed=0x7f020057;
        public static final int notification_icon=0x7f020058;
        public static final int on_screen_hint_frame=0x7f020059;
        public static final int page_num_page=0x7f02005a;
        public static final int page_numbers=0x7f02005b;
        public static final int previous_image=0x7f02005c;
        public static final int previous_image_disabled=0x7f02005d;
        public static final int previous_image_pressed=0x7f02005e;
        public static final int progress_bar=0x7f02005f;
        public static final int progress_bar_background=0x7f020060;
        public static final int quickaction_arrow_down=0x7f020061;
        public static final int quickaction_arrow_up=0x7f020062;
        public static final int quickaction_background=0x7f020063;
        public static final int quickaction_bottom_frame=0x7f020064;
        /**  Quickaction Slider Bar 
         */
        public static final int quickaction_slider_background=0x7f020065;
        public static final int quickaction_slider_btn=0x7f020066;
        public static final int quickaction_slider_btn_normal=0x7f020067;
        public static final int quickaction_slider_btn_on=0x7f020068;
        public static final int quickaction_slider_btn_pressed=0x7f020069;
        public static final int quickaction_slider_btn_selected=0x7f02006a;
        public static final int quickaction_slider_grip_left=0x7f02006b;
        public static final int quickaction_slider_grip_right=0x7f02006c;
        public static final int quickaction_top_frame=0x7f02006d;
        public static final int radiobtn_mark=0x7f02006e;
        public static final int radiobtn_mark_checked=0x7f02006f;
        public static final int radiobtn_mark_unchecked=0x7f020070;
        public static final int save=0x7f020071;
        public static final int save_pressed=0x7f020072;
        public static final int scan_hint_background=0x7f020073;
        public static final int share_pdf=0x7f020074;
        public static final int share_pdf_pressed=0x7f020075;
        public static final int title_bar=0x7f020076;
        public static final int toolbar=0x7f020077;
        public static final int turn_left=0x7f020078;
        public static final int turn_left_pressed=0x7f020079;
        public static final int turn_right=0x7f02007a;
        public static final int turn_right_pressed=0x7f02007b;
        public static final int view_delete_page_normal=0x7f02007c;
        public static final int view_delete_page_pressed=0x7f02007d;
        public static final int view_drag_page=0x7f02007e;
        public static final int view_pdf=0x7f02007f;
        public static final int view_pdf_pressed=0x7f020080;
        public static final int zoom_in=0x7f020081;
        public static final int zoom_in_disabled=0x7f020082;
        public static final int zoom_in_pressed=0x7f020083;
        public static final int zoom_out=0x7f020084;
        public static final int zoom_out_disabled=0x7f020085;
        public static final int zoom_out_pressed=0x7f020086;
    }
    public static final class id {
        public static final int CheckedTextView_auto=0x7f070060;
        public static final int CheckedTextView_off=0x7f070065;
        public static final int CheckedTextView_on=0x7f070063;
        public static final int ImageView01=0x7f070061;
        public static final int ImageView02=0x7f070064;
        public static final int LinearLayout01=0x7f07001c;
        public static final int LinearLayout02=0x7f070015;
        public static final int RelativeLayout01=0x7f07005b;
        public static final int TextView01=0x7f070011;
        public static final int account_authentication_btn=0x7f07001e;
        public static final int account_box_btn=0x7f070014;
        public static final int account_cancel_btn=0x7f07001f;
        public static final int account_create_btn=0x7f07001d;
        public static final int account_dropbox_btn=0x7f070013;
        public static final int account_gdoc_btn=0x7f070012;
        public static final int account_icon=0x7f070016;
        public static final int account_title=0x7f070017;
        public static final int arrow_down=0x7f07006f;
        public static final int arrow_up=0x7f07006b;
        public static final int barnav_scan_image=0x7f07003f;
        public static final int btn_back_image=0x7f070040;
        public static final int btn_bound_image=0x7f070042;
        public static final int btn_camera=0x7f070035;
        public static final int btn_gallery=0x7f070036;
        public static final int btn_pdf=0x7f070037;
        public static final int btn_process_image=0x7f070044;
        public static final int btn_share=0x7f070038;
        public static final int btn_trun_right_image=0x7f070043;
        public static final int btn_turn_left_image=0x7f070041;
        public static final int btn_zoomin=0x7f070008;
        public static final int btn_zoomout=0x7f07000f;
        public static final int camera_btn_hint=0x7f07002b;
        public static final int capture_btn_cancel=0x7f07005c;
        public static final int capture_btn_done=0x7f07005f;
        public static final int capture_btn_retake=0x7f07005d;
        public static final int delete_page_item=0x7f07003a;
        public static final int doc_bottom_nav_bar=0x7f070055;
        public static final int doc_list_view=0x7f070056;
        public static final int doc_settings=0x7f07002a;
        public static final int doc_title=0x7f070033;
        public static final int document_icon=0x7f07002c;
        public static final int document_pagenum=0x7f07002d;
        public static final int document_text=0x7f07002e;
        public static final int empty_upload_text=0x7f070020;
        public static final int file_upload_logo=0x7f07004a;
        public static final int flash_button=0x7f07005e;
        public static final int fling=0x7f070001;
        public static final int footer=0x7f07006e;
        public static final int google_client_login=0x7f07004f;
        public static final int google_client_view=0x7f07004d;
        public static final int google_login_cancel_btn=0x7f070052;
        public static final int google_login_sign_in_btn=0x7f070051;
        public static final int header2=0x7f07006a;
        public static final int i_more=0x7f070066;
        public static final int icon=0x7f070058;
        public static final int image=0x7f07000d;
        public static final int image1_slideShow=0x7f070009;
        public static final int image2_slideShow=0x7f07000a;
        public static final int image_container=0x7f07003d;
        public static final int image_page=0x7f07003b;
        public static final int image_restore_btn=0x7f070046;
        public static final int image_scan_finish_btn=0x7f070049;
        public static final int image_scan_trun_right2=0x7f070048;
        public static final int image_scan_turn_left2=0x7f070047;
        public static final int image_scan_view=0x7f07003e;
        public static final int image_view_container=0x7f07000b;
        public static final int image_view_nav_bar=0x7f070007;
        public static final int listitem_bgcolor=0x7f070070;
        public static final int main=0x7f070068;
        public static final int message=0x7f070069;
        public static final int navigation_bar=0x7f070034;
        public static final int new_doc_from_camera=0x7f070028;
        public static final int new_doc_from_gallery=0x7f070029;
        public static final int next_image=0x7f070010;
        public static final int none=0x7f070000;
        public static final int num_page_item=0x7f070039;
        public static final int page_index=0x7f07000c;
        public static final int password_edit=0x7f07001b;
        public static final int password_view=0x7f07001a;
        public static final int previous_image=0x7f07000e;
        public static final int process_image_title=0x7f070053;
        public static final int progress_bar=0x7f070045;
        public static final int pw_text_field=0x7f070050;
        public static final int rename_dialog_docname=0x7f070030;
        public static final int rename_dialog_edit=0x7f070031;
        public static final int rename_doc=0x7f070054;
        public static final int rootLayout=0x7f070005;
        public static final int scroll=0x7f07006c;
        public static final int shutter_button=0x7f070057;
        public static final int slide=0x7f070002;
        public static final int slideLeft=0x7f070004;
        public static final int slideRight=0x7f070003;
        public static final int slideShowContainer=0x7f070006;
        public static final int surfaceview=0x7f07005a;
        public static final int t_name=0x7f070067;
        public static final int taglist=0x7f070062;
        public static final int title=0x7f070059;
        public static final int title_bar=0x7f070032;
        public static final int titleimage=0x7f070027;
        public static final int tracks=0x7f07006d;
        public static final int update_list=0x7f070021;
        public static final int update_time=0x7f07002f;
        public static final int upload_file_name=0x7f070023;
        public static final int upload_file_size=0x7f070025;
        public static final int upload_file_state=0x7f070026;
        public static final int upload_progress=0x7f07004c;
        public static final int upload_progress_bar=0x7f070024;
        public static final int upload_service_name=0x7f07004b;
        public static final int upload_site_icon=0x7f070022;
        public static final int user_text_field=0x7f07004e;
        public static final int username_edit=0x7f070019;
        public static final int username_view=0x7f070018;
        public static final int view_drag_page=0x7f07003c;
    }
    public static final class layout {
        public static final int action_item=0x7f030000;
        public static final int camera_preview=0x7f030001;
        public static final int doc_doc_list_item=0x7f030002;
        public static final int doc_page_list_item=0x7f030003;
        public static final int document_layout=0x7f030004;
        public static final int file_upload_notification=0x7f030005;
        public static final int flash_popup=0x7f030006;
        public static final int google_client_login=0x7f030007;
        public static final int image_scan_layout=0x7f030008;
        public static final int image_view_layout=0x7f030009;
        public static final int list=0x7f03000a;
        public static final int main_layout=0x7f03000b;
        public static final int on_screen_hint=0x7f03000c;
        public static final int quickaction=0x7f03000d;
        public static final int rename_dialog=0x7f03000e;
    }
    public static final class string {
        /**  Version
         */
        public static final int about_version=0x7f0a0054;
        public static final int account_mg_title=0x7f0a006a;
        public static final int account_set_cancel=0x7f0a0041;
        public static final int account_set_password=0x7f0a003d;
        public static final int account_set_sign_in=0x7f0a0040;
        public static final int account_set_sign_up=0x7f0a003f;
        public static final int account_set_username=0x7f0a003b;
        public static final int account_setting_title=0x7f0a006b;
        public static final int account_warn_msg=0x7f0a0034;
        public static final int accounts_settings=0x7f0a0079;
        /**  Preference to select account
         */
        public static final int accounts_upload_summary=0x7f0a007a;
        public static final int action_send_title=0x7f0a0069;
        public static final int app_about=0x7f0a0055;
        public static final int app_about_title=0x7f0a005e;
        public static final int app_name=0x7f0a0001;
        public static final int app_name_vote=0x7f0a0002;
        public static final int ask_to_delete=0x7f0a0029;
        public static final int auth_failed=0x7f0a0074;
        public static final int authorizing=0x7f0a0046;
        public static final int bound_trim_error=0x7f0a001c;
        public static final int box_account_title=0x7f0a0037;
        public static final int btn_buy=0x7f0a0062;
        public static final int btn_comment=0x7f0a005f;
        public static final int btn_recommend=0x7f0a0060;
        public static final int btn_rename_doc_text=0x7f0a0090;
        public static final int btn_scan_back_title=0x7f0a000b;
        public static final int btn_scan_bound_title=0x7f0a000c;
        public static final int btn_scan_trun_left_title=0x7f0a000d;
        public static final int btn_scan_turn_right_title=0x7f0a000e;
        public static final int btn_upload_title=0x7f0a0038;
        public static final int button_tittle_google_sign_in=0x7f0a0077;
        public static final int camera_btn_hint=0x7f0a004b;
        /**  Camera Activity
         */
        public static final int camera_error_message=0x7f0a0018;
        public static final int camera_error_title=0x7f0a0017;
        public static final int cancel=0x7f0a002a;
        public static final int check_sdcard_error_message=0x7f0a0005;
        public static final int check_sdcard_error_title=0x7f0a0004;
        public static final int create_pdf_dialog_title=0x7f0a0067;
        public static final int crop_image_text=0x7f0a008e;
        public static final int cropping_image_step_text=0x7f0a0091;
        public static final int default_orepation_image_step_text=0x7f0a0093;
        public static final int default_title=0x7f0a0066;
        public static final int delete_dialog_alert=0x7f0a005d;
        public static final int delete_dialog_cancel=0x7f0a005c;
        public static final int delete_dialog_message_multi=0x7f0a0052;
        public static final int delete_dialog_message_normal=0x7f0a0051;
        public static final int delete_dialog_ok=0x7f0a005b;
        public static final int details_ok=0x7f0a0003;
        public static final int dialog_enhance_mode=0x7f0a001a;
        public static final int dialog_processing_title=0x7f0a001b;
        /**  Dialogs
         */
        public static final int dialog_text_auth_gdocs=0x7f0a0076;
        public static final int dialog_title_gdocs_upload=0x7f0a0078;
        public static final int dialog_tittle_working=0x7f0a0075;
        public static final int display_log_dialog_error_report=0x7f0a00a3;
        public static final int display_log_dialog_header=0x7f0a00a2;
        /**  Document view
         */
        public static final int doc_title_hint=0x7f0a0020;
        public static final int dropbox_account_title=0x7f0a0036;
        public static final int enhance_image_summary=0x7f0a0082;
        public static final int enhance_image_summary_off=0x7f0a0095;
        public static final int enhance_image_summary_on=0x7f0a0094;
        public static final int enhance_mode_settings=0x7f0a0081;
        public static final int enhaning_image_step_text=0x7f0a0092;
        public static final int error_title=0x7f0a0063;
        public static final int feedback_mail=0x7f0a0085;
        /**  Feedback
         */
        public static final int feedback_settings=0x7f0a0083;
        public static final int feedback_settings_summary=0x7f0a0084;
        public static final int file_format_error=0x7f0a0064;
        public static final int file_read_error=0x7f0a0065;
        public static final int flash_auto=0x7f0a0014;
        public static final int flash_off=0x7f0a0016;
        /**  Flashes
         */
        public static final int flash_on=0x7f0a0015;
        public static final int full_version=0x7f0a0053;
        public static final int gallery_text=0x7f0a0088;
        public static final int gdoc_account_title=0x7f0a0035;
        public static final int get_full_version_summary=0x7f0a009d;
        public static final int get_full_version_title=0x7f0a009c;
        public static final int hello=0x7f0a0000;
        public static final int image_process_back_btn=0x7f0a0086;
        public static final int init_dialog_msg=0x7f0a0061;
        public static final int internal_storage_low=0x7f0a006c;
        public static final int key_pdf_orientation=0x7f0a001f;
        /**  Settings - PDF (size)
         */
        public static final int key_pdf_size=0x7f0a001e;
        public static final int log_acquiring_log_progress_dialog_message=0x7f0a00aa;
        /**  Log collector
         */
        public static final int log_chooser_title=0x7f0a00ab;
        public static final int log_collector_additional_info=0x7f0a00b1;
        public static final int log_collector_message=0x7f0a00af;
        public static final int log_collector_subject=0x7f0a00b2;
        public static final int log_device_info_fmt=0x7f0a00ae;
        public static final int log_failed_to_get_log_message=0x7f0a00ac;
        /**  Log dialog pre google doc
         */
        public static final int log_main_dialog_text=0x7f0a00ad;
        public static final int log_message_subject=0x7f0a00a9;
        public static final int log_off_gdoc_dialog_message=0x7f0a00a6;
        public static final int log_off_gdoc_dialog_negative=0x7f0a00a8;
        public static final int log_off_gdoc_dialog_positive=0x7f0a00a7;
        public static final int log_off_gdoc_dialog_summary=0x7f0a00a5;
        public static final int log_off_gdoc_dialog_title=0x7f0a00a4;
        public static final int menu_about=0x7f0a004f;
        public static final int menu_enhance_mode=0x7f0a0019;
        public static final int menu_get_full_version=0x7f0a00a1;
        public static final int menu_help=0x7f0a0050;
        /**  Menus (in activity)
         */
        public static final int menu_moreapp=0x7f0a004e;
        public static final int menu_pdf_orientation=0x7f0a002d;
        public static final int menu_pdf_size=0x7f0a002e;
        public static final int menu_rate_this_app=0x7f0a009b;
        public static final int menu_remove=0x7f0a0049;
        public static final int menu_remove_all=0x7f0a004a;
        public static final int menu_retry=0x7f0a0048;
        public static final int menu_send_log=0x7f0a00b0;
        public static final int menu_setting=0x7f0a004d;
        public static final int menu_tel_friend=0x7f0a009e;
        public static final int menu_title_delete=0x7f0a0026;
        public static final int menu_title_open=0x7f0a0013;
        public static final int menu_title_rename=0x7f0a004c;
        public static final int menu_title_share=0x7f0a0025;
        public static final int menu_title_upload=0x7f0a0024;
        public static final int menu_title_view=0x7f0a0023;
        public static final int msg_connect_erro=0x7f0a0045;
        public static final int msg_invalid_pwd=0x7f0a0044;
        /**  Upload
         */
        public static final int msg_unknown_error=0x7f0a0043;
        public static final int no_storage=0x7f0a0009;
        public static final int no_way_to_share_document=0x7f0a0057;
        public static final int not_enough_space=0x7f0a0008;
        public static final int notification_gdocs_upload=0x7f0a006d;
        public static final int notification_gdocs_upload_failed=0x7f0a0072;
        public static final int notification_gdocs_upload_failed_text=0x7f0a0073;
        public static final int notification_gdocs_upload_finished=0x7f0a0070;
        public static final int notification_gdocs_upload_finished_text=0x7f0a0071;
        public static final int notification_gdocs_upload_process=0x7f0a006e;
        public static final int notification_gdocs_upload_started_text=0x7f0a006f;
        public static final int ok=0x7f0a001d;
        public static final int open_pdf=0x7f0a002f;
        public static final int options_title_page=0x7f0a0022;
        public static final int page_delete_dialog_message=0x7f0a002c;
        public static final int page_delete_dialog_title=0x7f0a002b;
        public static final int page_view_share=0x7f0a0031;
        public static final int page_view_upload=0x7f0a0030;
        public static final int password_hint=0x7f0a003e;
        public static final int password_unchanged_hint=0x7f0a0042;
        public static final int pdf_orientation_dialog=0x7f0a0080;
        public static final int pdf_orientation_settings=0x7f0a0028;
        public static final int pdf_orientation_summary=0x7f0a007f;
        public static final int pdf_size_dialog_title=0x7f0a007d;
        public static final int pdf_size_settings=0x7f0a007b;
        public static final int pdf_size_settings_summary=0x7f0a007c;
        public static final int preparing_sd=0x7f0a000a;
        public static final int rate_this_app_dialog_message=0x7f0a0096;
        public static final int rate_this_app_dialog_negative=0x7f0a0097;
        public static final int rate_this_app_dialog_positive=0x7f0a0098;
        public static final int rate_this_app_dialog_summary=0x7f0a0099;
        public static final int rate_this_app_dialog_title=0x7f0a009a;
        public static final int recommend_msg=0x7f0a0007;
        public static final int rename_dialog_cancel=0x7f0a005a;
        public static final int rename_dialog_ok=0x7f0a0059;
        public static final int rename_dialog_text=0x7f0a0058;
        public static final int rename_error_msg=0x7f0a0033;
        public static final int rename_error_title=0x7f0a0032;
        public static final int review_cancel=0x7f0a000f;
        public static final int review_done=0x7f0a0012;
        public static final int review_ok=0x7f0a0011;
        public static final int review_retake=0x7f0a0010;
        public static final int save_image_text=0x7f0a008f;
        public static final int scan_activity_title=0x7f0a0068;
        public static final int scan_text=0x7f0a0087;
        public static final int scanner_url=0x7f0a0006;
        public static final int sendDocument=0x7f0a0056;
        public static final int send_dig_title=0x7f0a0047;
        public static final int setting_pdf_size=0x7f0a0027;
        public static final int setting_title=0x7f0a007e;
        public static final int setting_use_builtin_camera=0x7f0a00b3;
        public static final int settings_text=0x7f0a0089;
        public static final int share_img=0x7f0a0021;
        public static final int share_pdf_text=0x7f0a008b;
        public static final int summary_camera_not_supported=0x7f0a00b4;
        public static final int summary_use_builtin_camera=0x7f0a00b5;
        public static final int tel_friend_message=0x7f0a00a0;
        public static final int tel_friend_subject=0x7f0a009f;
        public static final int turn_left_text=0x7f0a008c;
        public static final int turn_right_text=0x7f0a008d;
        /**  Google docs
         */
        public static final int upload_begin_msg=0x7f0a003a;
        public static final int upload_title=0x7f0a0039;
        public static final int username_hint=0x7f0a003c;
        public static final int view_pdf_text=0x7f0a008a;
    }
    public static final class style {
        public static final int Animation=0x7f0b0002;
        public static final int Animation_OnScreenHint=0x7f0b0003;
        public static final int Animations=0x7f0b0004;
        public static final int Animations_PopDownMenu=0x7f0b0005;
        /** 
         *
         *     Animations for the DropDownMenu
         
         */
        public static final int Animations_PopDownMenu_Center=0x7f0b0008;
        public static final int Animations_PopDownMenu_Left=0x7f0b0006;
        public static final int Animations_PopDownMenu_Right=0x7f0b0007;
        public static final int Animations_PopUpMenu=0x7f0b0009;
        public static final int Animations_PopUpMenu_Center=0x7f0b000c;
        public static final int Animations_PopUpMenu_Left=0x7f0b000a;
        public static final int Animations_PopUpMenu_Right=0x7f0b000b;
        /**  Panning OnScreen Hint 
         */
        public static final int OnScreenHintTextAppearance=0x7f0b0000;
        public static final int OnScreenHintTextAppearance_Small=0x7f0b0001;
        /**  Styles for review controls 
         */
        public static final int ReviewControlGroup=0x7f0b000f;
        public static final int ReviewControlIcon=0x7f0b000e;
        public static final int ReviewControlText=0x7f0b000d;
    }
    public static final class styleable {
        /** 
         *
         *     Attributes that can be used with a Gallery1.
         *     These attributes are a subset of the AbsSpinner attributes.
         
         
        <p>Includes the following attributes:</p>
        <table>
        <colgroup align="left" />
        <colgroup align="left" />
        <tr><th>Attribute</th><th>Description</th></tr>
        <tr><td><code>{@link #Gallery1_android_galleryItemBackground com.ixletra.to.pdf.trial:android_galleryItemBackground}</code></td><td></td></tr>
        </table>
        @see #Gallery1_android_galleryItemBackground
        */
        public static final int[] Gallery1={
            0x0101004c
        };
        /**
          <p>This symbol is the offset where the {@link android.R.attr#galleryItemBackground}
          attribute's value can be found in the {@link #Gallery1} array.


          <p>May be a color.
          @attr name android:galleryItemBackground
        */
        public static final int Gallery1_android_galleryItemBackground = 0;
        /**  LabelView class 
         */
        public static final int[] LabelView={
            0x7f010005, 0x7f010006, 0x7f010007
        };
        /**
          Text color
          <p>May be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
                                        "<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>", or
                                        a reference to another resource, in the form
                                        "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>" or
                                        theme attribute in the form
                                        "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
          @attr name com.ixletra.to.pdf.trial:textColor
        */
        /**
          Text size
          <p>May be a dimension value, which is a floating point number appended with a
                                        unit such as "<code>14.5sp</code>".
                                        Available units are: px (pixels), dp (density-independent pixels),
                                        sp (scaled pixels based on preferred font size),
                                        in (inches), mm (millimeters).
          <p>This may also be a reference to a resource (in the form
                                        "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
                                        theme attribute (in the form
                                        "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
                                        containing a value of this type.
          @attr name com.ixletra.to.pdf.trial:textSize
        */
        public static final int LabelView_text = 0;
        public static final int LabelView_textColor = 1;
        public static final int LabelView_textSize = 2;
        /**  TouchListView class 
         */
        public static final int[] TouchListView={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004
        };
        /**
          Normal height of a list item


          <p>May be a dimension value, which is a floating point number appended with a
                                        unit such as "<code>14.5sp</code>".
                                        Available units are: px (pixels), dp (density-independent pixels),
                                        sp (scaled pixels based on preferred font size),
                                        in (inches), mm (millimeters).
          <p>This may also be a reference to a resource (in the form
                                        "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
                                        theme attribute (in the form
                                        "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
                                        containing a value of this type.
          @attr name com.ixletra.to.pdf.trial:normal_height
        */
        /**
          Expanded height of a list item


          <p>May be a dimension value, which is a floating point number appended with a
                                        unit such as "<code>14.5sp</code>".
                                        Available units are: px (pixels), dp (density-independent pixels),
                                        sp (scaled pixels based on preferred font size),
                                        in (inches), mm (millimeters).
          <p>This may also be a reference to a resource (in the form
                                        "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
                                        theme attribute (in the form
                                        "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
                                        containing a value of this type.
          @attr name com.ixletra.to.pdf.trial:expanded_height
        */
        /**
          Default style for the drag grabber


          <p>May be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
        @attr name com.ixletra.to.pdf.trial:grabber
        */
        /**
          Background to use when dragging an item around


          <p>May be a color.
        @attr name com.ixletra.to.pdf.trial:dragndrop_background
        */
        /**
          Whether items are removed or slide out of view


          <p>May be one of the following constant values.</p>
          <table>
          <colgroup align="left" />
          <colgroup align="left" />
          <colgroup align="left" />
          <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
          <tr><td><code>removeOnDrop</code></td><td>0</td><td></td></tr>
          <tr><td><code>slideOutOnDrop</code></td><td>1</td><td></td></tr>
          <tr><td><code>removeOnClick</code></td><td>2</td><td></td></tr>
          </table>
        @attr name com.ixletra.to.pdf.trial:remove_mode
        */
        public static final int TouchListView_dragndrop_background = 3;
        public static final int TouchListView_expanded_height = 1;
        public static final int TouchListView_grabber = 2;
        public static final int TouchListView_normal_height = 0;
        public static final int TouchListView_remove_mode = 4;
    }
    public static final class xml {
        public static final int scanner_settings=0x7f050000;
    }
}
