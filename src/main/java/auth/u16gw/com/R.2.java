package auth.u16gw.com;

// Resource-constant class R. Its nested classes drawable, font and id hold static resource ID fields.
public final class R {
  public static final class drawable {
    public static int album_camera_icon=0x7f08004f;

    public static int album_check_box_false=0x7f080050;

    public static int album_check_box_selector=0x7f080051;

    public static int album_check_box_true=0x7f080052;

    public static int album_check_true=0x7f080053;

    public static int album_folder_arrow_selector=0x7f080054;

    public static int album_icon_drop_down=0x7f080055;

    public static int album_preview_list_shap=0x7f080056;

    public static int album_selector=0x7f080057;

    public static int album_unchecked=0x7f080058;

    public static int album_view_bg_line=0x7f080059;

    public static int anim_loading_view=0x7f08005a;

    public static int apps_back_page=0x7f08005b;

    public static int background_login_btn=0x7f08005c;

    public static int btn_float_s_left_hg=0x7f080061;

    public static int btn_float_s_left_hg_gift=0x7f080062;

    public static int btn_float_s_left_hg_gift_v=0x7f080063;

    public static int btn_float_s_left_hg_gift_vip=0x7f080064;

    public static int btn_float_s_left_hg_gift_vip_v=0x7f080065;

    public static int btn_float_s_left_hg_v=0x7f080066;

    public static int btn_float_s_left_hg_vip=0x7f080067;

    public static int btn_float_s_left_nor=0x7f080068;

    public static int btn_float_s_left_nor_gift=0x7f080069;

    public static int btn_float_s_left_nor_gift_vip=0x7f08006a;

    public static int btn_float_s_left_nor_gift_vip_v=0x7f08006b;

    public static int btn_float_s_left_nor_vip=0x7f08006c;

    public static int btn_float_s_right_hg=0x7f08006d;

    public static int btn_float_s_right_hg_gift=0x7f08006e;

    public static int btn_float_s_right_hg_gift_vip=0x7f08006f;

    public static int btn_float_s_right_hg_gift_vip_v=0x7f080070;

    public static int btn_float_s_right_hg_vip=0x7f080071;

    public static int btn_float_s_right_nor=0x7f080072;

    public static int btn_float_s_right_nor_gift=0x7f080073;

    public static int btn_float_s_right_nor_gift_vip=0x7f080074;

    public static int btn_float_s_right_nor_gift_vip_v=0x7f080075;

    public static int btn_float_s_right_nor_vip=0x7f080076;

    public static int btn_float_s_right_nor_vip_v=0x7f080077;

    public static int btn_login_base=0x7f080078;

    public static int btn_login_disable=0x7f080079;

    public static int btn_login_press=0x7f08007a;

    public static int chanel_sw_close=0x7f08007f;

    public static int chanel_sw_login_5=0x7f080080;

    public static int com_facebook_auth_dialog_background=0x7f080081;

    public static int com_facebook_auth_dialog_cancel_background=0x7f080082;

    public static int com_facebook_auth_dialog_header_background=0x7f080083;

    public static int com_facebook_button_background=0x7f080084;

    public static int com_facebook_button_icon=0x7f080085;

    public static int com_facebook_button_like_background=0x7f080086;

    public static int com_facebook_button_like_icon_selected=0x7f080087;

    public static int com_facebook_button_send_background=0x7f080088;

    public static int com_facebook_button_send_icon_blue=0x7f080089;

    public static int com_facebook_button_send_icon_white=0x7f08008a;

    public static int com_facebook_close=0x7f08008b;

    public static int com_facebook_favicon_blue=0x7f08008c;

    public static int com_facebook_send_button_icon=0x7f08008d;

    public static int common_full_open_on_phone=0x7f08008e;

    public static int common_google_signin_btn_icon_dark=0x7f08008f;

    public static int common_google_signin_btn_icon_dark_focused=0x7f080090;

    public static int common_google_signin_btn_icon_dark_normal=0x7f080091;

    public static int common_google_signin_btn_icon_dark_normal_background=0x7f080092;

    public static int common_google_signin_btn_icon_disabled=0x7f080093;

    public static int common_google_signin_btn_icon_light=0x7f080094;

    public static int common_google_signin_btn_icon_light_focused=0x7f080095;

    public static int common_google_signin_btn_icon_light_normal=0x7f080096;

    public static int common_google_signin_btn_icon_light_normal_background=0x7f080097;

    public static int common_google_signin_btn_text_dark=0x7f080098;

    public static int common_google_signin_btn_text_dark_focused=0x7f080099;

    public static int common_google_signin_btn_text_dark_normal=0x7f08009a;

    public static int common_google_signin_btn_text_dark_normal_background=0x7f08009b;

    public static int common_google_signin_btn_text_disabled=0x7f08009c;

    public static int common_google_signin_btn_text_light=0x7f08009d;

    public static int common_google_signin_btn_text_light_focused=0x7f08009e;

    public static int common_google_signin_btn_text_light_normal=0x7f08009f;

    public static int common_google_signin_btn_text_light_normal_background=0x7f0800a0;

    public static int emoji_backspace=0x7f0800a1;

    public static int emoji_google_category_activities=0x7f0800a2;

    public static int emoji_google_category_animalsandnature=0x7f0800a3;

    public static int emoji_google_category_flags=0x7f0800a4;

    public static int emoji_google_category_foodanddrink=0x7f0800a5;

    public static int emoji_google_category_objects=0x7f0800a6;

    public static int emoji_google_category_smileysandpeople=0x7f0800a7;

    public static int emoji_google_category_symbols=0x7f0800a8;

    public static int emoji_google_category_travelandplaces=0x7f0800a9;

    public static int emoji_google_sheet_0=0x7f0800aa;

    public static int emoji_google_sheet_1=0x7f0800ab;

    public static int emoji_google_sheet_10=0x7f0800ac;

    public static int emoji_google_sheet_11=0x7f0800ad;

    public static int emoji_google_sheet_12=0x7f0800ae;

    public static int emoji_google_sheet_13=0x7f0800af;

    public static int emoji_google_sheet_14=0x7f0800b0;

    public static int emoji_google_sheet_15=0x7f0800b1;

    public static int emoji_google_sheet_16=0x7f0800b2;

    public static int emoji_google_sheet_17=0x7f0800b3;

    public static int emoji_google_sheet_18=0x7f0800b4;

    public static int emoji_google_sheet_19=0x7f0800b5;

    public static int emoji_google_sheet_2=0x7f0800b6;

    public static int emoji_google_sheet_20=0x7f0800b7;

    public static int emoji_google_sheet_21=0x7f0800b8;

    public static int emoji_google_sheet_22=0x7f0800b9;

    public static int emoji_google_sheet_23=0x7f0800ba;

    public static int emoji_google_sheet_24=0x7f0800bb;

    public static int emoji_google_sheet_25=0x7f0800bc;

    public static int emoji_google_sheet_26=0x7f0800bd;

    public static int emoji_google_sheet_27=0x7f0800be;

    public static int emoji_google_sheet_28=0x7f0800bf;

    public static int emoji_google_sheet_29=0x7f0800c0;

    public static int emoji_google_sheet_3=0x7f0800c1;

    public static int emoji_google_sheet_30=0x7f0800c2;

    public static int emoji_google_sheet_31=0x7f0800c3;

    public static int emoji_google_sheet_32=0x7f0800c4;

    public static int emoji_google_sheet_33=0x7f0800c5;

    public static int emoji_google_sheet_34=0x7f0800c6;

    public static int emoji_google_sheet_35=0x7f0800c7;

    public static int emoji_google_sheet_36=0x7f0800c8;

    public static int emoji_google_sheet_37=0x7f0800c9;

    public static int emoji_google_sheet_38=0x7f0800ca;

    public static int emoji_google_sheet_39=0x7f0800cb;

    public static int emoji_google_sheet_4=0x7f0800cc;

    public static int emoji_google_sheet_40=0x7f0800cd;

    public static int emoji_google_sheet_41=0x7f0800ce;

    public static int emoji_google_sheet_42=0x7f0800cf;

    public static int emoji_google_sheet_43=0x7f0800d0;

    public static int emoji_google_sheet_44=0x7f0800d1;

    public static int emoji_google_sheet_45=0x7f0800d2;

    public static int emoji_google_sheet_46=0x7f0800d3;

    public static int emoji_google_sheet_47=0x7f0800d4;

    public static int emoji_google_sheet_48=0x7f0800d5;

    public static int emoji_google_sheet_49=0x7f0800d6;

    public static int emoji_google_sheet_5=0x7f0800d7;

    public static int emoji_google_sheet_50=0x7f0800d8;

    public static int emoji_google_sheet_51=0x7f0800d9;

    public static int emoji_google_sheet_52=0x7f0800da;

    public static int emoji_google_sheet_53=0x7f0800db;

    public static int emoji_google_sheet_54=0x7f0800dc;

    public static int emoji_google_sheet_55=0x7f0800dd;

    public static int emoji_google_sheet_56=0x7f0800de;

    public static int emoji_google_sheet_57=0x7f0800df;

    public static int emoji_google_sheet_58=0x7f0800e0;

    public static int emoji_google_sheet_59=0x7f0800e1;

    public static int emoji_google_sheet_6=0x7f0800e2;

    public static int emoji_google_sheet_7=0x7f0800e3;

    public static int emoji_google_sheet_8=0x7f0800e4;

    public static int emoji_google_sheet_9=0x7f0800e5;

    public static int emoji_recent=0x7f0800e6;

    public static int emoji_search=0x7f0800e7;

    public static int f_base_bg_msg_bubble=0x7f080137;

    public static int f_base_bg_pop=0x7f080138;

    public static int f_base_head_pop=0x7f080139;

    public static int f_base_loader_bg=0x7f08013a;

    public static int f_base_login_bg_frame=0x7f08013b;

    public static int f_base_state_layout_empty=0x7f08013c;

    public static int f_base_state_layout_error=0x7f08013d;

    public static int f_base_sw_frame_bg=0x7f08013e;

    public static int f_base_toast_frame_bg=0x7f08013f;

    public static int fan_xin_fram_btn=0x7f080140;

    public static int fragmentation_help=0x7f080141;

    public static int fragmentation_ic_expandable=0x7f080142;

    public static int fragmentation_ic_right=0x7f080143;

    public static int fragmentation_ic_stack=0x7f080144;

    public static int googleg_disabled_color_18=0x7f080145;

    public static int googleg_standard_color_18=0x7f080146;

    public static int history_hand_over=0x7f080147;

    public static int ic_arrow=0x7f080148;

    public static int icon_play=0x7f08014f;

    public static int im_bob_left=0x7f080150;

    public static int im_bob_right=0x7f080151;

    public static int im_btn_false=0x7f080152;

    public static int im_btn_selector=0x7f080153;

    public static int im_btn_true=0x7f080154;

    public static int im_chat_frame_selector=0x7f080155;

    public static int im_exc_pop=0x7f080156;

    public static int im_panel_shadow=0x7f080157;

    public static int jz_add_volume=0x7f080158;

    public static int jz_back_normal=0x7f080159;

    public static int jz_back_pressed=0x7f08015a;

    public static int jz_back_tiny_normal=0x7f08015b;

    public static int jz_back_tiny_pressed=0x7f08015c;

    public static int jz_backward_icon=0x7f08015d;

    public static int jz_battery_level_10=0x7f08015e;

    public static int jz_battery_level_100=0x7f08015f;

    public static int jz_battery_level_30=0x7f080160;

    public static int jz_battery_level_50=0x7f080161;

    public static int jz_battery_level_70=0x7f080162;

    public static int jz_battery_level_90=0x7f080163;

    public static int jz_bottom_bg=0x7f080164;

    public static int jz_bottom_progress=0x7f080165;

    public static int jz_bottom_seek_poster=0x7f080166;

    public static int jz_bottom_seek_progress=0x7f080167;

    public static int jz_brightness_video=0x7f080168;

    public static int jz_clarity_popwindow_bg=0x7f080169;

    public static int jz_click_back_selector=0x7f08016a;

    public static int jz_click_back_tiny_selector=0x7f08016b;

    public static int jz_click_pause_selector=0x7f08016c;

    public static int jz_click_play_selector=0x7f08016d;

    public static int jz_click_replay_selector=0x7f08016e;

    public static int jz_click_share_selector=0x7f08016f;

    public static int jz_close_volume=0x7f080170;

    public static int jz_dialog_progress=0x7f080171;

    public static int jz_dialog_progress_bg=0x7f080172;

    public static int jz_enlarge=0x7f080173;

    public static int jz_forward_icon=0x7f080174;

    public static int jz_loading=0x7f080175;

    public static int jz_loading_bg=0x7f080176;

    public static int jz_pause_normal=0x7f080177;

    public static int jz_pause_pressed=0x7f080178;

    public static int jz_play_normal=0x7f080179;

    public static int jz_play_pressed=0x7f08017a;

    public static int jz_restart_normal=0x7f08017b;

    public static int jz_restart_pressed=0x7f08017c;

    public static int jz_retry=0x7f08017d;

    public static int jz_seek_poster_normal=0x7f08017e;

    public static int jz_seek_poster_pressed=0x7f08017f;

    public static int jz_share_normal=0x7f080180;

    public static int jz_share_pressed=0x7f080181;

    public static int jz_shrink=0x7f080182;

    public static int jz_title_bg=0x7f080183;

    public static int jz_volume_icon=0x7f080184;

    public static int jz_volume_progress_bg=0x7f080185;

    public static int login_4=0x7f080186;

    public static int login_6=0x7f080187;

    public static int main_account_band_setting_fun_list_center=0x7f080188;

    public static int main_account_band_setting_fun_list_end=0x7f080189;

    public static int main_account_band_setting_fun_list_first=0x7f08018a;

    public static int main_account_setting_fragment_keep=0x7f08018b;

    public static int main_bg_msg_bubble=0x7f08018c;

    public static int main_charge_fragment_footer_submit_false=0x7f08018d;

    public static int main_charge_fragment_footer_submit_selector=0x7f08018e;

    public static int main_charge_fragment_footer_submit_true=0x7f08018f;

    public static int main_charge_fragment_item_band_botton_false=0x7f080190;

    public static int main_charge_fragment_item_band_botton_selector=0x7f080191;

    public static int main_charge_fragment_item_band_botton_true=0x7f080192;

    public static int main_charge_fragment_item_band_false=0x7f080193;

    public static int main_charge_fragment_item_band_selector=0x7f080194;

    public static int main_charge_fragment_item_band_true=0x7f080195;

    public static int main_charge_fragment_list_item_brand=0x7f080196;

    public static int main_chat_frame_selector=0x7f080197;

    public static int main_check_box_selector=0x7f080198;

    public static int main_close=0x7f080199;

    public static int main_drop_icon_selector=0x7f08019a;

    public static int main_drop_selector=0x7f08019b;

    public static int main_email_icon=0x7f08019c;

    public static int main_gift_bag_broad_horn=0x7f08019d;

    public static int main_gift_bag_header_bg=0x7f08019e;

    public static int main_gift_bag_profile_notify=0x7f08019f;

    public static int main_gift_bg_line=0x7f0801a0;

    public static int main_gift_floating_charge=0x7f0801a1;

    public static int main_gift_floating_gift_bag=0x7f0801a2;

    public static int main_gift_floating_profile=0x7f0801a3;

    public static int main_gift_floating_service=0x7f0801a4;

    public static int main_gift_floating_square=0x7f0801a5;

    public static int main_google_icon=0x7f0801a6;

    public static int main_icon_drop_down=0x7f0801a7;

    public static int main_issue_detail_bth_false=0x7f0801a8;

    public static int main_issue_detail_bth_selector=0x7f0801a9;

    public static int main_issue_detail_bth_true=0x7f0801aa;

    public static int main_issue_fragment_header_search_frame=0x7f0801ab;

    public static int main_issue_search_pop_thumb=0x7f0801ac;

    public static int main_issue_search_pop_track=0x7f0801ad;

    public static int main_like_selector=0x7f0801ae;

    public static int main_like_yes_selector=0x7f0801af;

    public static int main_line_icon=0x7f0801b0;

    public static int main_login_10=0x7f0801b1;

    public static int main_login_5=0x7f0801b2;

    public static int main_login_9=0x7f0801b3;

    public static int main_login_bth=0x7f0801b4;

    public static int main_menu_drop_down=0x7f0801b5;

    public static int main_menu_drop_up=0x7f0801b6;

    public static int main_menu_handle_bg=0x7f0801b7;

    public static int main_menu_handle_icon=0x7f0801b8;

    public static int main_normal_bth=0x7f0801b9;

    public static int main_notice_brand=0x7f0801ba;

    public static int main_notice_btn=0x7f0801bb;

    public static int main_on_line_fragment_outline_btn=0x7f0801bc;

    public static int main_password_setting_fragment_keep=0x7f0801bd;

    public static int main_pay_check_box_selector=0x7f0801be;

    public static int main_pay_close=0x7f0801bf;

    public static int main_pay_list_thumb=0x7f0801c0;

    public static int main_pay_list_track=0x7f0801c1;

    public static int main_pic_frame=0x7f0801c2;

    public static int main_profile_fragment_item_center_bg=0x7f0801c3;

    public static int main_profile_fragment_item_end_bg=0x7f0801c4;

    public static int main_profile_fragment_item_first_bg=0x7f0801c5;

    public static int main_profile_header_view_bg=0x7f0801c6;

    public static int main_provider_service_more_msg_bean_bg=0x7f0801c7;

    public static int main_search_icon=0x7f0801c8;

    public static int main_spinner_drop_down_shape=0x7f0801c9;

    public static int main_store_exchange_v3_content_line=0x7f0801ca;

    public static int main_store_exchange_v3_content_view_holder_bg_frame=0x7f0801cb;

    public static int main_store_exchange_v3_content_view_holder_bg_selector=0x7f0801cc;

    public static int main_sw_account=0x7f0801cd;

    public static int main_sw_mobile=0x7f0801ce;

    public static int main_sw_tourist=0x7f0801cf;

    public static int main_wei_chat_icon=0x7f0801d0;

    public static int messenger_bubble_large_blue=0x7f0801d1;

    public static int messenger_bubble_large_white=0x7f0801d2;

    public static int messenger_bubble_small_blue=0x7f0801d3;

    public static int messenger_bubble_small_white=0x7f0801d4;

    public static int messenger_button_blue_bg_round=0x7f0801d5;

    public static int messenger_button_blue_bg_selector=0x7f0801d6;

    public static int messenger_button_send_round_shadow=0x7f0801d7;

    public static int messenger_button_white_bg_round=0x7f0801d8;

    public static int messenger_button_white_bg_selector=0x7f0801d9;

    public static int pay_yx=0x7f0801e7;

    public static int s_7wtv_logo=0x7f0801e8;

    public static int shape_view_placeholder=0x7f0801e9;

    public static int tw__ic_logo_default=0x7f0801ed;

    public static int tw__login_btn=0x7f0801ee;

    public static int tw__login_btn_default=0x7f0801ef;

    public static int tw__login_btn_disabled=0x7f0801f0;

    public static int tw__login_btn_pressed=0x7f0801f1;

    public static int utils_toast_bg=0x7f0801f2;

    public static int video_bg=0x7f0801f3;

    public static int vioce_room_search_icon=0x7f0801f4;

    public static int vivi_btn_f_false=0x7f0801f5;

    public static int vivi_btn_f_true=0x7f0801f6;

    public static int vivi_btn_false=0x7f0801f7;

    public static int vivi_btn_selector=0x7f0801f8;

    public static int vivi_btn_true=0x7f0801f9;

    public static int voice_bag_stroke=0x7f0801fa;

    public static int voice_chat_room_input=0x7f0801fb;

    public static int voice_che_input_bag=0x7f0801fc;

    public static int voice_che_input_pwd_bag=0x7f0801fd;

    public static int voice_che_input_pwd_btn_bag=0x7f0801fe;

    public static int voice_room_chanel=0x7f0801ff;

    public static int voice_room_chanel_info_bg=0x7f080200;

    public static int voice_room_chanel_lock=0x7f080201;

    public static int voice_room_chanel_pepoles=0x7f080202;

    public static int voice_room_chanel_unlock=0x7f080203;

    public static int voice_room_in_room_rb=0x7f080204;

    public static int voice_room_main_chanel_item_bg=0x7f080205;

    public static int voice_room_role_aud_icon=0x7f080206;

    public static int voice_room_role_author_icon=0x7f080207;

    public static int voice_room_role_manager_icon=0x7f080208;

    public static int voice_room_tab_icon_false=0x7f080209;

    public static int voice_room_tab_icon_true=0x7f08020a;

    public static int voice_room_tab_selector=0x7f08020b;

    public static int vr_chat_send_btn=0x7f08020c;

    public static int vr_in_room_exite=0x7f08020d;

    public static int vr_in_room_hodling_down=0x7f08020e;

    public static int vr_in_room_hodling_listener=0x7f08020f;

    public static int vr_in_room_hodling_words=0x7f080210;

    public static int vr_in_room_holding_on=0x7f080211;

    public static int vr_in_room_holding_under=0x7f080212;

    public static int vr_in_room_holding_up=0x7f080213;

    public static int vr_in_room_sound=0x7f080214;

    public static int vr_in_room_sound_close=0x7f080215;

    public static int vr_in_room_sound_on=0x7f080216;

    public static int vr_in_room_speaker_close=0x7f080217;

    public static int vr_in_room_speaker_forbidden=0x7f080218;

    public static int vr_in_room_speaker_holding_under=0x7f080219;

    public static int vr_in_room_speaker_open=0x7f08021a;

    public static int vr_in_room_volume=0x7f08021b;

    public static int vr_room_floating_tip_bag=0x7f08021c;

    public static int vr_room_msg_action_bg=0x7f08021d;

    public static int vr_room_noti_bag=0x7f08021e;

    public static int vr_room_noti_hand_up=0x7f08021f;

    public static int vr_room_noti_hand_up2=0x7f080220;

    public static int vr_room_noti_mic_off=0x7f080221;

    public static int vr_room_noti_mic_off2=0x7f080222;

    public static int vr_room_noti_mic_on=0x7f080223;

    public static int vr_room_noti_mic_on2=0x7f080224;

    public static int vr_room_noti_vol_off=0x7f080225;

    public static int vr_room_noti_vol_off2=0x7f080226;

    public static int vr_room_noti_vol_on=0x7f080227;

    public static int vr_room_noti_vol_on2=0x7f080228;

    public static int vr_room_seekbar_progress=0x7f080229;

    public static int vr_room_seekbar_thumb=0x7f08022a;

    public static int vr_room_user_info_pop=0x7f08022b;

    public static int vr_room_user_muts=0x7f08022c;

    public static int vr_room_v_state_layout_error=0x7f08022d;

    private drawable() {
    }
  }

  public static final class font {
    public static int msyh=0x7f090000;

    private font() {
    }
  }

  public static final class id {
    public static int BLOCK=0x7f0a0001;

    public static int BOTH=0x7f0a0002;

    public static int BOTTOM=0x7f0a0003;

    public static int BaseQuickAdapter_databinding_support=0x7f0a0004;

    public static int BaseQuickAdapter_dragging_support=0x7f0a0005;

    public static int BaseQuickAdapter_swiping_support=0x7f0a0006;

    public static int BaseQuickAdapter_viewholder_support=0x7f0a0007;

    public static int HttpRequestFrameLoading=0x7f0a000c;

    public static int LEFT=0x7f0a000d;

    public static int NONE=0x7f0a0010;

    public static int NORMAL=0x7f0a0011;

    public static int RIGHT=0x7f0a0013;

    public static int SELECT=0x7f0a0014;

    public static int TOP=0x7f0a001b;

    public static int TRIANGLE=0x7f0a001c;

    public static int _ll_temp=0x7f0a001e;

    public static int above=0x7f0a001f;

    public static int account=0x7f0a0042;

    public static int accountTypeList=0x7f0a0043;

    public static int account_setting_input_account_new=0x7f0a0044;

    public static int account_setting_pass_word=0x7f0a0045;
  }
}
