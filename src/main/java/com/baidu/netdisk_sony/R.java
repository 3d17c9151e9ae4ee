package com.baidu.netdisk_sony;

public final class R {

	public static final class anim {

		public static final int cycle_interpolator = 0x7f040000;
		public static final int fade_in = 0x7f040001;
		public static final int in_from_right = 0x7f040002;
		public static final int loading_anim = 0x7f040003;
		public static final int my_rotate_action = 0x7f040004;
		public static final int my_rotate_animation = 0x7f040005;
		public static final int out_to_left = 0x7f040006;
		public static final int push_left_in = 0x7f040007;
		public static final int push_left_out = 0x7f040008;
		public static final int slide_from_left_to_right = 0x7f040009;
		public static final int slide_from_right_to_left = 0x7f04000a;
		public static final int transmition_anim = 0x7f04000b;
		public static final int yi_function_bar_show = 0x7f04000c;
		public static final int yi_popup_menu_enter = 0x7f04000d;
		public static final int yi_popup_menu_exit = 0x7f04000e;
		public static final int yi_popup_submenu_enter = 0x7f04000f;
		public static final int yi_popup_submenu_exit = 0x7f040010;
		public static final int zoom_in_enter = 0x7f040011;
		public static final int zoom_in_exit = 0x7f040012;
		public static final int zoom_out_enter = 0x7f040013;
		public static final int zoom_out_exit = 0x7f040014;
	}

	public static final class array {

		public static final int heavy_images = 0x7f060007;
		public static final int info_items = 0x7f060003;
		public static final int light_images = 0x7f060008;
		public static final int my_menu_items = 0x7f060004;
		public static final int settings_colors = 0x7f060005;
		public static final int sort_list_text = 0x7f060006;
		public static final int type_title_items = 0x7f060001;
		public static final int type_view_items = 0x7f060002;
		public static final int upload_dialog_items = 0x7f060000;
	}

	public static final class attr {

		public static final int buttonLength = 0x7f010017;

		public static final int buttonNumber = 0x7f010016;

		public static final int buttonStyleGreen = 0x7f010006;

		public static final int buttonStyleRed = 0x7f01000c;

		public static final int buttonStyleSub = 0x7f01000d;

		public static final int clearButtonStyle = 0x7f010008;

		public static final int contentAreaTopImage = 0x7f010009;

		public static final int editTextStyle = 0x7f01000e;

		public static final int functionBarItemBlueStyle = 0x7f010005;

		public static final int functionBarItemGreenStyle = 0x7f010004;

		public static final int functionBarItemRedStyle = 0x7f010003;

		public static final int functionBarItemStyle = 0x7f010002;

		public static final int functionBarStyle = 0x7f010001;

		public static final int indicatorStylePlay = 0x7f010010;

		public static final int itemMargin = 0x7f010015;

		public static final int listButtonStyle = 0x7f010007;

		public static final int paddingBottom = 0x7f010014;

		public static final int paddingLeft = 0x7f010011;

		public static final int paddingRight = 0x7f010012;

		public static final int paddingTop = 0x7f010013;

		public static final int popupMenuStyle = 0x7f01000b;

		public static final int searchEditTextStyle = 0x7f01000f;

		public static final int windowTitleBackground = 0x7f010000;

		public static final int windowTitleButton = 0x7f01000a;
	}

	public static final class color {

		public static final int aggreement_version_text_color = 0x7f070047;

		public static final int agreement_color = 0x7f07001b;

		public static final int agreement_tip_color = 0x7f07001a;

		public static final int baidu_window_background = 0x7f070006;

		public static final int bg_white = 0x7f07002e;

		public static final int black = 0x7f07002d;

		public static final int btn_pressed = 0x7f07002b;

		public static final int btn_text_color = 0x7f070035;

		public static final int button_text_color = 0x7f07004f;

		public static final int button_unenable_color = 0x7f070008;

		public static final int category_bgcolor = 0x7f070024;

		public static final int disable_edit_color = 0x7f07001f;

		public static final int edit_hint_color = 0x7f07003b;

		public static final int edit_neting_color = 0x7f07003c;

		public static final int edit_text_color = 0x7f07003a;

		public static final int error_text_color = 0x7f070038;

		public static final int imagepager_bg = 0x7f07004a;

		public static final int imagepager_bg_button_info = 0x7f07004c;

		public static final int imagepager_bg_title = 0x7f07004b;

		public static final int imagepager_bg_transparent = 0x7f07004d;

		public static final int imagepager_title = 0x7f070049;

		public static final int imagepager_title_bg = 0x7f070048;

		public static final int input_hint_color = 0x7f07001e;

		public static final int input_text_color = 0x7f07001d;

		public static final int is_grid_deleting_bg = 0x7f07003e;

		public static final int is_list_deleting_bg = 0x7f07003f;

		public static final int listview_divider_color = 0x7f070028;

		public static final int listview_servertime_text_color = 0x7f070027;

		public static final int loading_bg = 0x7f070033;

		public static final int normal = 0x7f070004;

		public static final int notification_color = 0x7f070007;

		public static final int notification_content_color = 0x7f07000a;

		public static final int notification_title_color = 0x7f070009;

		public static final int path_bg_color = 0x7f070025;

		public static final int popup_menu_selector_color = 0x7f07002a;

		public static final int progress_app_deepgreen = 0x7f070044;

		public static final int progress_doc_red = 0x7f070041;

		public static final int progress_music_green = 0x7f070042;

		public static final int progress_other_purple = 0x7f070045;

		public static final int progress_pic_blue = 0x7f070040;

		public static final int progress_unuse_gray = 0x7f070046;

		public static final int progress_video_yellow = 0x7f070043;

		public static final int red = 0x7f070002;

		public static final int secondary_text = 0x7f070050;

		public static final int setting_text_blue = 0x7f070032;

		public static final int show_text_color = 0x7f07003d;

		public static final int small = 0x7f070005;

		public static final int status_bar_date_color = 0x7f070023;

		public static final int tab_normal_color = 0x7f070037;

		public static final int tab_pressed_color = 0x7f070036;

		public static final int text_blue = 0x7f07002f;

		public static final int text_color = 0x7f070018;

		public static final int text_default = 0x7f070031;

		public static final int text_disable_color = 0x7f070019;

		public static final int text_gray = 0x7f070030;

		public static final int text_info_text_color = 0x7f070016;

		public static final int text_red = 0x7f070003;

		public static final int text_shadow_color = 0x7f07001c;

		public static final int tip_text_color = 0x7f070039;

		public static final int title_bar_shadow_color = 0x7f070017;

		public static final int title_gray = 0x7f070000;

		public static final int title_text_color = 0x7f070034;

		public static final int toast_background = 0x7f07004e;

		public static final int transfer_list_group_bg_color = 0x7f070029;

		public static final int transparent = 0x7f070001;

		public static final int view_bg_color = 0x7f070026;

		public static final int white = 0x7f07002c;

		public static final int yi_btn_clearlist = 0x7f070051;

		public static final int yi_btn_default = 0x7f070052;

		public static final int yi_btn_green = 0x7f070053;

		public static final int yi_btn_red = 0x7f070054;

		public static final int yi_button_default_disable = 0x7f07000d;

		public static final int yi_button_default_normal = 0x7f07000b;

		public static final int yi_button_default_press = 0x7f07000c;

		public static final int yi_button_green_disable = 0x7f070013;

		public static final int yi_button_green_normal = 0x7f070011;

		public static final int yi_button_green_press = 0x7f070012;

		public static final int yi_button_red_disable = 0x7f070010;

		public static final int yi_button_red_normal = 0x7f07000e;

		public static final int yi_button_red_press = 0x7f07000f;

		public static final int yi_edittext = 0x7f070055;

		public static final int yi_edittext_disable = 0x7f070022;

		public static final int yi_edittext_normal = 0x7f070020;

		public static final int yi_edittext_press = 0x7f070021;

		public static final int yi_group_header_text_color = 0x7f070015;

		public static final int yi_secondary_text = 0x7f070014;
	}

	public static final class dimen {

		public static final int about_button_magin_bottom = 0x7f09002b;

		public static final int about_text_magin_bottom = 0x7f09002c;

		public static final int addressbox_height_size = 0x7f090015;

		public static final int answer_list_item_height = 0x7f09000a;

		public static final int autotextview_drop_width = 0x7f090017;

		public static final int autotextview_min_width = 0x7f090016;

		public static final int btn_height = 0x7f090000;

		public static final int checkbox_magin_bottom = 0x7f09001c;

		public static final int favourite_list_item_height = 0x7f09000c;

		public static final int gray_sharp_height = 0x7f090005;

		public static final int gray_sharp_title_height = 0x7f090007;

		public static final int gray_sharp_width = 0x7f090006;

		public static final int header_view_height = 0x7f090012;

		public static final int imagepager_bottonAndText_heigth = 0x7f09002d;

		public static final int imagepager_bottons_heigth = 0x7f09001d;

		public static final int imagepager_bottons_paddingbottom = 0x7f09001f;

		public static final int imagepager_title_back_padding = 0x7f090022;

		public static final int imagepager_title_layout_heigth = 0x7f09001e;

		public static final int imagepager_title_paddind = 0x7f090020;

		public static final int imagepager_title_textsize = 0x7f090021;

		public static final int list_item_height = 0x7f09000b;

		public static final int load_more_footer_height = 0x7f09000f;

		public static final int margin_padding = 0x7f090013;

		public static final int margin_top = 0x7f090019;

		public static final int preview_img_height = 0x7f090011;

		public static final int preview_img_width = 0x7f090010;

		public static final int question_list_item_height = 0x7f090004;

		public static final int refresh_header_height = 0x7f09000e;

		public static final int sharp_height = 0x7f09000d;

		public static final int status_bar_icon_size = 0x7f090014;

		public static final int tip_height_1 = 0x7f090001;

		public static final int tip_height_2 = 0x7f090002;

		public static final int tip_text_width = 0x7f090003;

		public static final int toast_height = 0x7f090029;

		public static final int toast_margin_left = 0x7f090027;

		public static final int toast_margin_right = 0x7f090028;

		public static final int toast_padding_bottom = 0x7f090024;

		public static final int toast_padding_left = 0x7f090025;

		public static final int toast_padding_right = 0x7f090026;

		public static final int toast_padding_top = 0x7f090023;

		public static final int toast_text_size = 0x7f09002a;

		public static final int type_view_height = 0x7f090018;

		public static final int user_icon_height = 0x7f090009;

		public static final int user_icon_width = 0x7f090008;

		public static final int verifycodeimg_height = 0x7f09001b;

		public static final int verifycodeimg_width = 0x7f09001a;
	}

	public static final class drawable {

		public static final int about_icon = 0x7f020000;

		public static final int addman_normal = 0x7f020001;

		public static final int addman_pressed = 0x7f020002;

		public static final int addman_selector = 0x7f020003;

		public static final int agreement_bg = 0x7f020004;

		public static final int agreement_button = 0x7f020005;

		public static final int agreement_button_normal = 0x7f020006;

		public static final int agreement_button_pressed = 0x7f020007;

		public static final int album_backup_grid = 0x7f020008;

		public static final int album_backup_list = 0x7f020009;

		public static final int already_add_transmit = 0x7f02000a;

		public static final int app_icon = 0x7f02000b;

		public static final int auto_sync_off = 0x7f02000c;

		public static final int auto_sync_on = 0x7f02000d;

		public static final int backup_icon = 0x7f02000e;

		public static final int backup_list_icon = 0x7f02000f;

		public static final int backup_list_image_bg = 0x7f020010;

		public static final int bar_bg = 0x7f020011;

		public static final int bar_shadow = 0x7f020012;

		public static final int bg = 0x7f020013;

		public static final int bg_list_item_bot_normal = 0x7f020014;

		public static final int bg_list_item_bot_pressed = 0x7f020015;

		public static final int bg_list_item_mid_normal = 0x7f020016;

		public static final int bg_list_item_mid_pressed = 0x7f020017;

		public static final int bg_list_item_top_bot_normal = 0x7f020018;

		public static final int bg_list_item_top_bot_pressed = 0x7f020019;

		public static final int bg_list_item_top_normal = 0x7f02001a;

		public static final int bg_list_item_top_pressed = 0x7f02001b;

		public static final int black_white_reverse_drawable = 0x7f02001c;

		public static final int blue_btn_bg_selector = 0x7f02001d;

		public static final int blue_text_drawable = 0x7f02001e;

		public static final int btn = 0x7f02001f;

		public static final int btn_blue_disable = 0x7f020020;

		public static final int btn_blue_normal = 0x7f020021;

		public static final int btn_blue_pressed = 0x7f020022;

		public static final int btn_clicked = 0x7f020023;

		public static final int btn_delete_selector = 0x7f020024;

		public static final int btn_disable = 0x7f020025;

		public static final int btn_disabled = 0x7f020026;

		public static final int btn_download_selector = 0x7f020027;

		public static final int btn_normal = 0x7f020028;

		public static final int btn_original_selector = 0x7f020029;

		public static final int btn_pressed = 0x7f02002a;

		public static final int btn_selector = 0x7f02002b;

		public static final int btn_share_selector = 0x7f02002c;

		public static final int btn_text_color = 0x7f02002d;

		public static final int btn_text_shadow_color = 0x7f02002e;

		public static final int btn_write_normal = 0x7f02002f;

		public static final int btn_write_pressed = 0x7f020030;

		public static final int button_and_popup_pressed = 0x7f020031;

		public static final int category_button_selector = 0x7f020032;

		public static final int catetory_all = 0x7f020033;

		public static final int catetory_apk = 0x7f020034;

		public static final int catetory_audio = 0x7f020035;

		public static final int catetory_bg = 0x7f020036;

		public static final int catetory_document = 0x7f020037;

		public static final int catetory_image = 0x7f020038;

		public static final int catetory_other = 0x7f020039;

		public static final int catetory_pressed = 0x7f02003a;

		public static final int catetory_video = 0x7f02003b;

		public static final int check_selector = 0x7f02003c;

		public static final int checked = 0x7f02003d;

		public static final int checked_background = 0x7f02003e;

		public static final int clear = 0x7f02003f;

		public static final int clear_btn_normal = 0x7f020040;

		public static final int clear_btn_pressed = 0x7f020041;

		public static final int clear_btn_selector = 0x7f020042;

		public static final int edit_box_btn_selector = 0x7f020043;

		public static final int edit_checkbox_selector = 0x7f020044;

		public static final int edit_disable = 0x7f020045;

		public static final int edit_mode_return = 0x7f020046;

		public static final int edit_mode_return_normal = 0x7f020047;

		public static final int edit_mode_return_pressed = 0x7f020048;

		public static final int edit_tools_box_bg = 0x7f020049;

		public static final int edit_tools_delete = 0x7f02004a;

		public static final int edit_tools_delete_btn = 0x7f02004b;

		public static final int edit_tools_delete_disable = 0x7f02004c;

		public static final int edit_tools_delete_pressed = 0x7f02004d;

		public static final int edit_tools_download = 0x7f02004e;

		public static final int edit_tools_download_btn = 0x7f02004f;

		public static final int edit_tools_download_disable = 0x7f020050;

		public static final int edit_tools_share = 0x7f020051;

		public static final int edit_tools_share_btn = 0x7f020052;

		public static final int edit_tools_share_disable = 0x7f020053;

		public static final int edit_tools_share_pressed = 0x7f020054;

		public static final int editable_mode_checked_tag = 0x7f020055;

		public static final int editable_mode_unchecked_tag = 0x7f020056;

		public static final int edittext_bg = 0x7f020057;

		public static final int editview_bg_selector = 0x7f020058;

		public static final int error = 0x7f020059;

		public static final int folder_icon = 0x7f02005a;

		public static final int gray_white_reverse_drawable = 0x7f02005b;

		public static final int grid_check_off = 0x7f02005c;

		public static final int grid_check_on = 0x7f02005d;

		public static final int grid_item_background = 0x7f02005e;

		public static final int grid_selector_background = 0x7f02005f;

		public static final int grid_selector_background_pressed = 0x7f020060;

		public static final int gridview_item_src_bg_pressed = 0x7f020061;

		public static final int gridview_item_src_bg_selector = 0x7f020062;

		public static final int home_bg = 0x7f020063;

		public static final int home_btn = 0x7f020064;

		public static final int home_btn_line = 0x7f020065;

		public static final int home_btn_pressed = 0x7f020066;

		public static final int home_button_selector = 0x7f020067;

		public static final int ic_account_baidulogo = 0x7f020068;

		public static final int ic_arrow_downward = 0x7f020069;

		public static final int ic_arrow_downward_bg = 0x7f02006a;

		public static final int ic_arrow_downward_pressed = 0x7f02006b;

		public static final int ic_arrow_right = 0x7f02006c;

		public static final int ic_arrow_right_pressed = 0x7f02006d;

		public static final int ic_arrow_title_bar_left = 0x7f02006e;

		public static final int ic_arrow_title_bar_left_normal = 0x7f02006f;

		public static final int ic_arrow_title_bar_left_pressed = 0x7f020070;

		public static final int ic_arrow_upward = 0x7f020071;

		public static final int ic_arrow_upward_bg = 0x7f020072;

		public static final int ic_arrow_upward_pressed = 0x7f020073;

		public static final int ic_backup_cancel_normal = 0x7f020074;

		public static final int ic_backup_pic_bg = 0x7f020075;

		public static final int ic_backup_pic_bg_pressed = 0x7f020076;

		public static final int ic_backup_refresh_normal = 0x7f020077;

		public static final int ic_bottom_normal = 0x7f020078;

		public static final int ic_bottom_pressed = 0x7f020079;

		public static final int ic_btn_blue_normal = 0x7f02007a;

		public static final int ic_btn_blue_normal_disable = 0x7f02007b;

		public static final int ic_btn_blue_pressed = 0x7f02007c;

		public static final int ic_bubble_popup_menu_background = 0x7f02007d;

		public static final int ic_call_text_select_floating_bar = 0x7f02007e;

		public static final int ic_download_listview_empty = 0x7f02007f;

		public static final int ic_element_appicon_netdisk = 0x7f020080;

		public static final int ic_element_appicon_netdisk_old = 0x7f020081;

		public static final int ic_element_arrow_indicator_normal = 0x7f020082;

		public static final int ic_element_text_area = 0x7f020083;

		public static final int ic_file_listview_empty = 0x7f020084;

		public static final int ic_folder_listview_empty = 0x7f020085;

		public static final int ic_function_bar_background = 0x7f020086;

		public static final int ic_groupview_item_bottom_normal = 0x7f020087;

		public static final int ic_groupview_item_bottom_pressed = 0x7f020088;

		public static final int ic_groupview_item_single_normal = 0x7f020089;

		public static final int ic_groupview_item_single_pressed = 0x7f02008a;

		public static final int ic_groupview_item_top_normal = 0x7f02008b;

		public static final int ic_groupview_item_top_pressed = 0x7f02008c;

		public static final int ic_header = 0x7f02008d;

		public static final int ic_home_btn_backup = 0x7f02008e;

		public static final int ic_home_btn_netdisk = 0x7f02008f;

		public static final int ic_launcher = 0x7f020090;

		public static final int ic_line_separator = 0x7f020091;

		public static final int ic_list_background_pressed = 0x7f020092;

		public static final int ic_menu_pictureviwer_info = 0x7f020093;

		public static final int ic_menukey_netdisk_refresh = 0x7f020094;

		public static final int ic_mess_receiver_btn_normal = 0x7f020095;

		public static final int ic_mess_receiver_btn_pressed = 0x7f020096;

		public static final int ic_mess_receiver_btn_wrong = 0x7f020097;

		public static final int ic_mess_receiver_wrong_btn_pressed = 0x7f020098;

		public static final int ic_netdisk_public = 0x7f020099;

		public static final int ic_netdisk_share = 0x7f02009a;

		public static final int ic_netdisk_thumbnail_public = 0x7f02009b;

		public static final int ic_netdisk_thumbnail_share = 0x7f02009c;

		public static final int ic_pic_folder_name = 0x7f02009d;

		public static final int ic_pulltorefresh_arrow = 0x7f02009e;

		public static final int ic_sdcard_listview_empty = 0x7f02009f;

		public static final int ic_settings_arrow = 0x7f0200a0;

		public static final int ic_settings_arrow_pressed = 0x7f0200a1;

		public static final int ic_share_listview_empty = 0x7f0200a2;

		public static final int ic_spinner_tip = 0x7f0200a3;

		public static final int ic_spinner_tip_normal = 0x7f0200a4;

		public static final int ic_spinner_tip_pressed = 0x7f0200a5;

		public static final int ic_tab_bar_backgroud = 0x7f0200a6;

		public static final int ic_tab_bar_highlighted_left = 0x7f0200a7;

		public static final int ic_tab_bar_highlighted_middle = 0x7f0200a8;

		public static final int ic_tab_bar_highlighted_right = 0x7f0200a9;

		public static final int ic_tabbar_disk_download = 0x7f0200aa;

		public static final int ic_tabbar_disk_favourite = 0x7f0200ab;

		public static final int ic_tabbar_disk_mynetdisk = 0x7f0200ac;

		public static final int ic_tabbar_disk_public = 0x7f0200ad;

		public static final int ic_tabbar_disk_share = 0x7f0200ae;

		public static final int ic_tabbar_disk_transferlist = 0x7f0200af;

		public static final int ic_titlebar_disk_back = 0x7f0200b0;

		public static final int ic_titlebar_disk_cancel = 0x7f0200b1;

		public static final int ic_titlebar_disk_choice = 0x7f0200b2;

		public static final int ic_titlebar_disk_classification = 0x7f0200b3;

		public static final int ic_titlebar_disk_classification_layer = 0x7f0200b4;

		public static final int ic_titlebar_disk_classification_pressed = 0x7f0200b5;

		public static final int ic_titlebar_disk_home = 0x7f0200b6;

		public static final int ic_titlebar_disk_upload = 0x7f0200b7;

		public static final int ic_titlebar_filemanager_expanded = 0x7f0200b8;

		public static final int ic_titlebar_filemanager_tighten = 0x7f0200b9;

		public static final int ic_top_normal = 0x7f0200ba;

		public static final int ic_top_pressed = 0x7f0200bb;

		public static final int ic_transfer_listview_empty = 0x7f0200bc;

		public static final int ic_unusual_listview_empty = 0x7f0200bd;

		public static final int ic_upload_listview_empty = 0x7f0200be;

		public static final int icon = 0x7f0200bf;

		public static final int icon_list_apk = 0x7f0200c0;

		public static final int icon_list_audiofile = 0x7f0200c1;

		public static final int icon_list_compressfile = 0x7f0200c2;

		public static final int icon_list_doc = 0x7f0200c3;

		public static final int icon_list_excel = 0x7f0200c4;

		public static final int icon_list_folder = 0x7f0200c5;

		public static final int icon_list_folder_doc = 0x7f0200c6;

		public static final int icon_list_folder_doc_large = 0x7f0200c7;

		public static final int icon_list_folder_special = 0x7f0200c8;

		public static final int icon_list_folder_special_large = 0x7f0200c9;

		public static final int icon_list_html = 0x7f0200ca;

		public static final int icon_list_image = 0x7f0200cb;

		public static final int icon_list_large_apk = 0x7f0200cc;

		public static final int icon_list_large_audiofile = 0x7f0200cd;

		public static final int icon_list_large_compressfile = 0x7f0200ce;

		public static final int icon_list_large_doc = 0x7f0200cf;

		public static final int icon_list_large_excel = 0x7f0200d0;

		public static final int icon_list_large_folder = 0x7f0200d1;

		public static final int icon_list_large_html = 0x7f0200d2;

		public static final int icon_list_large_image = 0x7f0200d3;

		public static final int icon_list_large_image_no_shadow = 0x7f0200d4;

		public static final int icon_list_large_pdf = 0x7f0200d5;

		public static final int icon_list_large_ppt = 0x7f0200d6;

		public static final int icon_list_large_txtfile = 0x7f0200d7;

		public static final int icon_list_large_unknown = 0x7f0200d8;

		public static final int icon_list_large_vcard = 0x7f0200d9;

		public static final int icon_list_large_videofile = 0x7f0200da;

		public static final int icon_list_large_visio = 0x7f0200db;

		public static final int icon_list_music = 0x7f0200dc;

		public static final int icon_list_music_large = 0x7f0200dd;

		public static final int icon_list_pdf = 0x7f0200de;

		public static final int icon_list_pic = 0x7f0200df;

		public static final int icon_list_pic_large = 0x7f0200e0;

		public static final int icon_list_ppt = 0x7f0200e1;

		public static final int icon_list_txtfile = 0x7f0200e2;

		public static final int icon_list_unknown = 0x7f0200e3;

		public static final int icon_list_vcard = 0x7f0200e4;

		public static final int icon_list_video = 0x7f0200e5;

		public static final int icon_list_video_large = 0x7f0200e6;

		public static final int icon_list_videofile = 0x7f0200e7;

		public static final int icon_list_visio = 0x7f0200e8;

		public static final int image_for_empty_url = 0x7f0200e9;

		public static final int image_loading = 0x7f0200ea;

		public static final int image_upload_gridview_checked_item_bg = 0x7f0200eb;

		public static final int info = 0x7f0200ec;

		public static final int input = 0x7f0200ed;

		public static final int input_middle = 0x7f0200ee;

		public static final int input_middle_wrong = 0x7f0200ef;

		public static final int input_top = 0x7f0200f0;

		public static final int input_top_wrong = 0x7f0200f1;

		public static final int input_under = 0x7f0200f2;

		public static final int input_under_wrong = 0x7f0200f3;

		public static final int line = 0x7f0200f4;

		public static final int line_progress_bg = 0x7f0200f5;

		public static final int line_progress_drawable = 0x7f0200f6;

		public static final int link_share_icon = 0x7f0200f7;

		public static final int list_bg_pressed_drawable = 0x7f0200f8;

		public static final int list_item_background = 0x7f0200f9;

		public static final int list_small_text_reverse_drawable = 0x7f0200fa;

		public static final int loading = 0x7f0200fb;

		public static final int loading01 = 0x7f0200fc;

		public static final int loading02 = 0x7f0200fd;

		public static final int loading03 = 0x7f0200fe;

		public static final int loading04 = 0x7f0200ff;

		public static final int loading_001 = 0x7f020100;

		public static final int loading_001_b = 0x7f020101;

		public static final int loading_002 = 0x7f020102;

		public static final int loading_002_b = 0x7f020103;

		public static final int loading_003 = 0x7f020104;

		public static final int loading_003_b = 0x7f020105;

		public static final int loading_004 = 0x7f020106;

		public static final int loading_004_b = 0x7f020107;

		public static final int loading_005 = 0x7f020108;

		public static final int loading_005_b = 0x7f020109;

		public static final int loading_006 = 0x7f02010a;

		public static final int loading_006_b = 0x7f02010b;

		public static final int loading_007 = 0x7f02010c;

		public static final int loading_007_b = 0x7f02010d;

		public static final int loading_008 = 0x7f02010e;

		public static final int loading_008_b = 0x7f02010f;

		public static final int loading_009 = 0x7f020110;

		public static final int loading_009_b = 0x7f020111;

		public static final int loading_010 = 0x7f020112;

		public static final int loading_010_b = 0x7f020113;

		public static final int loading_011 = 0x7f020114;

		public static final int loading_011_b = 0x7f020115;

		public static final int loading_012 = 0x7f020116;

		public static final int loading_012_b = 0x7f020117;

		public static final int loading_animation = 0x7f020118;

		public static final int loading_blue = 0x7f020119;

		public static final int mail_share_icon = 0x7f02011a;

		public static final int message_content_bg = 0x7f02011b;

		public static final int netdisk = 0x7f02011c;

		public static final int new1 = 0x7f02011d;

		public static final int new2old2 = 0x7f02011e;

		public static final int new3old3 = 0x7f02011f;

		public static final int new_version_img = 0x7f020120;

		public static final int next = 0x7f020121;

		public static final int other_share_icon = 0x7f020122;

		public static final int path_bar_bg = 0x7f020123;

		public static final int path_item_bg1 = 0x7f020124;

		public static final int path_item_bg2 = 0x7f020125;

		public static final int path_over_item = 0x7f020126;

		public static final int pause = 0x7f020127;

		public static final int pause_pressed = 0x7f020128;

		public static final int pic_arrow_title_bar_left_normal = 0x7f020129;

		public static final int pic_bg = 0x7f02012a;

		public static final int pic_bottombg = 0x7f02012b;

		public static final int pic_del_icon_normal = 0x7f02012c;

		public static final int pic_del_icon_pressed = 0x7f02012d;

		public static final int pic_download_icon_normal = 0x7f02012e;

		public static final int pic_download_icon_pressed = 0x7f02012f;

		public static final int pic_folder_grid_bg_selector = 0x7f020130;

		public static final int pic_preview_bg = 0x7f020131;

		public static final int pic_preview_bg_failure = 0x7f020132;

		public static final int pic_share_icon_normal = 0x7f020133;

		public static final int pic_share_icon_pressed = 0x7f020134;

		public static final int pic_view_icon_normal = 0x7f020135;

		public static final int pic_view_icon_pressed = 0x7f020136;

		public static final int pim_failed = 0x7f020137;

		public static final int pim_loading = 0x7f020138;

		public static final int popup_window_bg = 0x7f020139;

		public static final int progress_drawable_bg = 0x7f02013a;

		public static final int progress_drawable_blue = 0x7f02013b;

		public static final int progressbar_drawable = 0x7f02013c;

		public static final int prompt_img_blue = 0x7f02013d;

		public static final int prompt_img_deepgreen = 0x7f02013e;

		public static final int prompt_img_green = 0x7f02013f;

		public static final int prompt_img_purple = 0x7f020140;

		public static final int prompt_img_red = 0x7f020141;

		public static final int prompt_img_yellow = 0x7f020142;

		public static final int protocol_background_bottom = 0x7f020143;

		public static final int protocol_background_top = 0x7f020144;

		public static final int pull_to_refresh_header_background = 0x7f020145;

		public static final int radio_checked = 0x7f020146;

		public static final int radio_normal = 0x7f020147;

		public static final int radio_selector = 0x7f020148;

		public static final int recipient_style = 0x7f020149;

		public static final int recipient_style_pressed = 0x7f02014a;

		public static final int redownload = 0x7f02014b;

		public static final int redownload_pressed = 0x7f02014c;

		public static final int regist_board_bg = 0x7f02014d;

		public static final int reupload = 0x7f02014e;

		public static final int reupload_pressed = 0x7f02014f;

		public static final int rice_btn_check = 0x7f020150;

		public static final int rice_btn_radio = 0x7f020151;

		public static final int rice_ic_element_checkbox_active = 0x7f020152;

		public static final int rice_ic_element_checkbox_active_disable = 0x7f020153;

		public static final int rice_ic_element_checkbox_normal = 0x7f020154;

		public static final int rice_ic_element_checkbox_normal_disable = 0x7f020155;

		public static final int rice_ic_element_radiobtn_active = 0x7f020156;

		public static final int rice_ic_element_radiobtn_active_disable = 0x7f020157;

		public static final int rice_ic_element_radiobtn_normal = 0x7f020158;

		public static final int rice_ic_element_radiobtn_normal_disable = 0x7f020159;

		public static final int right_btn_normal = 0x7f02015a;

		public static final int right_btn_pressed = 0x7f02015b;

		public static final int right_btn_selector = 0x7f02015c;

		public static final int search_box_bottom_icon = 0x7f02015d;

		public static final int search_edit_background = 0x7f02015e;

		public static final int search_edit_background_pressed = 0x7f02015f;

		public static final int search_list_icon = 0x7f020160;

		public static final int selector_list_item = 0x7f020161;

		public static final int selector_list_item_bot = 0x7f020162;

		public static final int selector_list_item_mid = 0x7f020163;

		public static final int selector_list_item_top = 0x7f020164;

		public static final int selector_list_item_top_bot = 0x7f020165;

		public static final int selector_pref_more = 0x7f020166;

		public static final int seperator = 0x7f020167;

		public static final int show_btn_normal = 0x7f020168;

		public static final int show_btn_pressed = 0x7f020169;

		public static final int show_btn_selector = 0x7f02016a;

		public static final int sms_share_icon = 0x7f02016b;

		public static final int sort_checkbox_selector = 0x7f02016c;

		public static final int spinner = 0x7f02016d;

		public static final int spinner_animate = 0x7f02016e;

		public static final int stat_sys_complete = 0x7f02016f;

		public static final int stat_sys_download = 0x7f020170;

		public static final int stat_sys_download_anim1 = 0x7f020171;

		public static final int stat_sys_download_anim2 = 0x7f020172;

		public static final int stat_sys_download_anim3 = 0x7f020173;

		public static final int stat_sys_download_anim4 = 0x7f020174;

		public static final int stat_sys_failed = 0x7f020175;

		public static final int stat_sys_upload = 0x7f020176;

		public static final int stat_sys_upload_anim1 = 0x7f020177;

		public static final int stat_sys_upload_anim2 = 0x7f020178;

		public static final int stat_sys_upload_anim3 = 0x7f020179;

		public static final int stat_sys_upload_anim4 = 0x7f02017a;

		public static final int statusbar_icon_download = 0x7f02017b;

		public static final int stub_image = 0x7f02017c;

		public static final int tab_background = 0x7f02017d;

		public static final int tab_btn_normal = 0x7f02017e;

		public static final int tab_btn_pressed = 0x7f02017f;

		public static final int tab_btn_selector = 0x7f020180;

		public static final int tab_line = 0x7f020181;

		public static final int tab_pressed = 0x7f020182;

		public static final int tab_text_color = 0x7f020183;

		public static final int task_cancel = 0x7f020184;

		public static final int task_cancel_pressed = 0x7f020185;

		public static final int tips_item_selector = 0x7f020186;

		public static final int title_bg = 0x7f020187;

		public static final int title_bottom_shadow = 0x7f020188;

		public static final int title_btn_normal = 0x7f020189;

		public static final int title_btn_pressed = 0x7f02018a;

		public static final int title_btn_selector = 0x7f02018b;

		public static final int title_button = 0x7f02018c;

		public static final int title_button_black_blue_selector = 0x7f02018d;

		public static final int title_button_selector = 0x7f02018e;

		public static final int title_divider = 0x7f02018f;

		public static final int title_left_label_clicked_drawable = 0x7f020190;

		public static final int title_loading = 0x7f020191;

		public static final int title_more_button = 0x7f020192;

		public static final int title_more_button_normal = 0x7f020193;

		public static final int title_more_button_pressed = 0x7f020194;

		public static final int title_text_reverse_drawable = 0x7f020195;

		public static final int title_top_shadow = 0x7f020196;

		public static final int title_transfer_button = 0x7f020197;

		public static final int title_transfer_button_normal = 0x7f020198;

		public static final int title_transfer_button_pressed = 0x7f020199;

		public static final int title_upload_button = 0x7f02019a;

		public static final int title_upload_button_normal = 0x7f02019b;

		public static final int title_upload_button_pressed = 0x7f02019c;

		public static final int titlebar_background = 0x7f02019d;

		public static final int transmission_1 = 0x7f02019e;

		public static final int transmission_2 = 0x7f02019f;

		public static final int transmission_3 = 0x7f0201a0;

		public static final int transmission_4 = 0x7f0201a1;

		public static final int transport_list_item_btn_box_selector = 0x7f0201a2;

		public static final int transport_list_item_btn_src_cancel_selector = 0x7f0201a3;

		public static final int transport_list_item_btn_src_pause_selector = 0x7f0201a4;

		public static final int transport_list_item_btn_src_redownload_selector = 0x7f0201a5;

		public static final int transport_list_item_btn_src_reupload_selector = 0x7f0201a6;

		public static final int type_selector = 0x7f0201a7;

		public static final int unchecked = 0x7f0201a8;

		public static final int upload_bottom_box_bg = 0x7f0201a9;

		public static final int upload_file_popup_bg = 0x7f0201aa;

		public static final int upload_window_content_bg = 0x7f0201ab;

		public static final int user_guide_checkbox_selector = 0x7f0201ac;

		public static final int user_guide_index_bg_normal = 0x7f0201ad;

		public static final int user_guide_index_bg_selected = 0x7f0201ae;

		public static final int user_guide_start_btn_bg_selector = 0x7f0201af;

		public static final int verifycode_board_bg = 0x7f0201b0;

		public static final int video_backup_icon = 0x7f0201b1;

		public static final int welcome = 0x7f0201b2;

		public static final int welcome_checked_tag = 0x7f0201b3;

		public static final int welcome_close_btn_normal = 0x7f0201b4;

		public static final int welcome_close_btn_pressed = 0x7f0201b5;

		public static final int welcome_unchecked_tag = 0x7f0201b6;

		public static final int white_blue_reverse_btn_bg_selector = 0x7f0201b7;

		public static final int white_btn_bg_selector = 0x7f0201b8;

		public static final int yellow_tip_bg = 0x7f0201b9;

		public static final int yi_btn_default = 0x7f0201ba;

		public static final int yi_btn_green = 0x7f0201bb;

		public static final int yi_btn_list_default = 0x7f0201bc;

		public static final int yi_btn_red = 0x7f0201bd;

		public static final int yi_btn_search_default = 0x7f0201be;

		public static final int yi_btn_sub = 0x7f0201bf;

		public static final int yi_button_group_background = 0x7f0201c0;

		public static final int yi_divider_horizontal_bright = 0x7f0201c1;

		public static final int yi_edit_text = 0x7f0201c2;

		public static final int yi_edit_text_cancel = 0x7f0201c3;

		public static final int yi_edit_text_single = 0x7f0201c4;

		public static final int yi_expander_ic_maximized = 0x7f0201c5;

		public static final int yi_expander_ic_minimized = 0x7f0201c6;

		public static final int yi_ic_element_arrow_down_disable = 0x7f0201c7;

		public static final int yi_ic_element_arrow_down_normal = 0x7f0201c8;

		public static final int yi_ic_element_arrow_down_pressed = 0x7f0201c9;

		public static final int yi_ic_element_arrow_indicator_normal = 0x7f0201ca;

		public static final int yi_ic_element_btn_green_normal = 0x7f0201cb;

		public static final int yi_ic_element_btn_green_normal_disable = 0x7f0201cc;

		public static final int yi_ic_element_btn_green_pressed = 0x7f0201cd;

		public static final int yi_ic_element_btn_red_normal = 0x7f0201ce;

		public static final int yi_ic_element_btn_red_normal_disable = 0x7f0201cf;

		public static final int yi_ic_element_btn_red_pressed = 0x7f0201d0;

		public static final int yi_ic_element_btn_white_normal = 0x7f0201d1;

		public static final int yi_ic_element_btn_white_normal_disable = 0x7f0201d2;

		public static final int yi_ic_element_btn_white_pressed = 0x7f0201d3;

		public static final int yi_ic_element_cancel_black = 0x7f0201d4;

		public static final int yi_ic_element_cancel_black_normal = 0x7f0201d5;

		public static final int yi_ic_element_cancel_black_pressed = 0x7f0201d6;

		public static final int yi_ic_element_content_top_background = 0x7f0201d7;

		public static final int yi_ic_element_function_bar_background = 0x7f0201d8;

		public static final int yi_ic_element_grey_header = 0x7f0201d9;

		public static final int yi_ic_element_indicator_info = 0x7f0201da;

		public static final int yi_ic_element_indicator_noti = 0x7f0201db;

		public static final int yi_ic_element_list_btn_white_normal = 0x7f0201dc;

		public static final int yi_ic_element_list_btn_white_normal_disable = 0x7f0201dd;

		public static final int yi_ic_element_list_btn_white_pressed = 0x7f0201de;

		public static final int yi_ic_element_noti_normal = 0x7f0201df;

		public static final int yi_ic_element_pause_normal = 0x7f0201e0;

		public static final int yi_ic_element_play_normal = 0x7f0201e1;

		public static final int yi_ic_element_popup_menu_background = 0x7f0201e2;

		public static final int yi_ic_element_progress_bar_disable = 0x7f0201e3;

		public static final int yi_ic_element_progress_bar_empty = 0x7f0201e4;

		public static final int yi_ic_element_progress_bar_full = 0x7f0201e5;

		public static final int yi_ic_element_search_btn_white_disable = 0x7f0201e6;

		public static final int yi_ic_element_search_btn_white_normal = 0x7f0201e7;

		public static final int yi_ic_element_search_btn_white_pressed = 0x7f0201e8;

		public static final int yi_ic_element_start = 0x7f0201e9;

		public static final int yi_ic_element_start_disable = 0x7f0201ea;

		public static final int yi_ic_element_start_normal = 0x7f0201eb;

		public static final int yi_ic_element_start_pressed = 0x7f0201ec;

		public static final int yi_ic_element_sub_btn_white_normal = 0x7f0201ed;

		public static final int yi_ic_element_sub_btn_white_normal_disable = 0x7f0201ee;

		public static final int yi_ic_element_sub_btn_white_pressed = 0x7f0201ef;

		public static final int yi_ic_element_tab_bar_backgroud = 0x7f0201f0;

		public static final int yi_ic_element_tab_bar_highlighted_left = 0x7f0201f1;

		public static final int yi_ic_element_tab_bar_highlighted_middle = 0x7f0201f2;

		public static final int yi_ic_element_tab_bar_highlighted_right = 0x7f0201f3;

		public static final int yi_ic_element_text_area = 0x7f0201f4;

		public static final int yi_ic_element_text_area_cancel_normal = 0x7f0201f5;

		public static final int yi_ic_element_text_area_cancel_pressed = 0x7f0201f6;

		public static final int yi_ic_element_text_area_disable = 0x7f0201f7;

		public static final int yi_ic_element_text_area_magnifier = 0x7f0201f8;

		public static final int yi_ic_element_text_area_magnifier_online = 0x7f0201f9;

		public static final int yi_ic_element_text_area_single_line = 0x7f0201fa;

		public static final int yi_ic_element_text_area_single_line_disable = 0x7f0201fb;

		public static final int yi_ic_element_window_background = 0x7f0201fc;

		public static final int yi_ic_element_window_background_black = 0x7f0201fd;

		public static final int yi_ic_menubar_about = 0x7f0201fe;

		public static final int yi_ic_menubar_copy = 0x7f0201ff;

		public static final int yi_ic_menubar_copylink = 0x7f020200;

		public static final int yi_ic_menubar_defultbrowser_refresh = 0x7f020201;

		public static final int yi_ic_menubar_delete = 0x7f020202;

		public static final int yi_ic_menubar_list = 0x7f020203;

		public static final int yi_ic_menubar_newfile = 0x7f020204;

		public static final int yi_ic_menubar_refresh = 0x7f020205;

		public static final int yi_ic_menubar_search = 0x7f020206;

		public static final int yi_ic_menubar_settings = 0x7f020207;

		public static final int yi_ic_menubar_sort = 0x7f020208;

		public static final int yi_ic_menubar_thumbnail = 0x7f020209;

		public static final int yi_ic_titlebar_btn_left_disable = 0x7f02020a;

		public static final int yi_ic_titlebar_btn_left_normal = 0x7f02020b;

		public static final int yi_ic_titlebar_btn_left_pressed = 0x7f02020c;

		public static final int yi_indicator_arrow_down = 0x7f02020d;

		public static final int yi_list_item_text_color_selector_normal = 0x7f02020e;

		public static final int yi_list_item_text_color_selector_red = 0x7f02020f;

		public static final int yi_list_item_text_color_selector_small = 0x7f020210;

		public static final int yi_list_selector_background = 0x7f020211;

		public static final int yi_list_selector_background_disabled = 0x7f020212;

		public static final int yi_list_selector_background_focus = 0x7f020213;

		public static final int yi_list_selector_background_pressed = 0x7f020214;

		public static final int yi_menu_btn_default = 0x7f020215;

		public static final int yi_menu_btn_green = 0x7f020216;

		public static final int yi_menu_btn_red = 0x7f020217;

		public static final int yi_menu_btn_sub = 0x7f020218;

		public static final int yi_panel_background = 0x7f020219;

		public static final int yi_progress_horizontal = 0x7f02021a;

		public static final int yi_progress_large_blue = 0x7f02021b;

		public static final int yi_progress_medium_blue = 0x7f02021c;

		public static final int yi_progress_small_blue = 0x7f02021d;

		public static final int yi_searchedittext_magnifier = 0x7f02021e;

		public static final int yi_spinner_blue_16 = 0x7f02021f;

		public static final int yi_spinner_blue_48 = 0x7f020220;

		public static final int yi_spinner_blue_76 = 0x7f020221;

		public static final int yi_tab_background = 0x7f020222;

		public static final int yi_tab_focus = 0x7f020223;

		public static final int yi_tab_left_focus = 0x7f020224;

		public static final int yi_tab_left_indicator = 0x7f020225;

		public static final int yi_tab_left_press = 0x7f020226;

		public static final int yi_tab_left_selected = 0x7f020227;

		public static final int yi_tab_left_unselected = 0x7f020228;

		public static final int yi_tab_middle_indicator = 0x7f020229;

		public static final int yi_tab_press = 0x7f02022a;

		public static final int yi_tab_right_focus = 0x7f02022b;

		public static final int yi_tab_right_indicator = 0x7f02022c;

		public static final int yi_tab_right_press = 0x7f02022d;

		public static final int yi_tab_right_selected = 0x7f02022e;

		public static final int yi_tab_right_unselected = 0x7f02022f;

		public static final int yi_tab_selected = 0x7f020230;

		public static final int yi_tab_single_focus = 0x7f020231;

		public static final int yi_tab_single_indicator = 0x7f020232;

		public static final int yi_tab_single_press = 0x7f020233;

		public static final int yi_tab_single_selected = 0x7f020234;

		public static final int yi_tab_single_unselected = 0x7f020235;

		public static final int yi_tab_unselected = 0x7f020236;

		public static final int yi_text_btn_left = 0x7f020237;

		public static final int yi_text_btn_mid = 0x7f020238;

		public static final int yi_text_btn_right = 0x7f020239;

		public static final int yi_text_select_floating_bar_left_pressed = 0x7f02023a;

		public static final int yi_text_select_floating_bar_middle_pressed = 0x7f02023b;

		public static final int yi_text_select_floating_bar_right_pressed = 0x7f02023c;

		public static final int yi_title_btn = 0x7f02023d;

		public static final int yi_titlebar_background = 0x7f02023e;
	}

	public static final class id {

		public static final int ErrView = 0x7f0b00c8;

		public static final int MsgIcon = 0x7f0b00c9;

		public static final int TAG_ADDRESS = 0x7f0b0000;

		public static final int TAG_CHILDPOS = 0x7f0b0003;

		public static final int TAG_GROUPPOS = 0x7f0b0002;

		public static final int TAG_LABEL = 0x7f0b0001;

		public static final int ablout_netdisk = 0x7f0b012e;

		public static final int about = 0x7f0b0005;

		public static final int account = 0x7f0b0119;

		public static final int account_text = 0x7f0b011a;

		public static final int account_tip = 0x7f0b006f;

		public static final int account_username = 0x7f0b011b;

		public static final int add_from_contacts = 0x7f0b004f;

		public static final int address_box = 0x7f0b004e;

		public static final int address_box_layout = 0x7f0b004d;

		public static final int addto_transmit_img = 0x7f0b0015;

		public static final int agree = 0x7f0b010d;

		public static final int agreement_button = 0x7f0b0016;

		public static final int album_auto_backup_text = 0x7f0b0124;

		public static final int album_auto_sync_layout = 0x7f0b0022;

		public static final int album_backup_content = 0x7f0b0035;

		public static final int album_backup_progress_layout = 0x7f0b0018;

		public static final int album_loading = 0x7f0b0128;

		public static final int album_setting_root = 0x7f0b0021;

		public static final int album_sync_check_layout = 0x7f0b0025;

		public static final int album_sync_checkbox = 0x7f0b0024;

		public static final int album_sync_dir = 0x7f0b0027;

		public static final int album_sync_text = 0x7f0b0023;

		public static final int alert_root = 0x7f0b0028;

		public static final int alertdialog_btn_cancel = 0x7f0b002d;

		public static final int alertdialog_btn_create = 0x7f0b0034;

		public static final int alertdialog_btn_ok = 0x7f0b002e;

		public static final int all_list = 0x7f0b009d;

		public static final int all_reload_btn = 0x7f0b0139;

		public static final int all_reload_btn_box = 0x7f0b0138;

		public static final int app_version = 0x7f0b0006;

		public static final int apply_btn = 0x7f0b0102;

		public static final int auto_sync_album_text = 0x7f0b0125;

		public static final int auto_sync_pim_checkbox = 0x7f0b012a;

		public static final int auto_sync_pim_text = 0x7f0b0129;

		public static final int autu_sync_address = 0x7f0b015b;

		public static final int backup_finish_grid = 0x7f0b009a;

		public static final int backup_finish_title = 0x7f0b0098;

		public static final int backup_finish_title_copy = 0x7f0b00e2;

		public static final int backup_finish_title_left = 0x7f0b0099;

		public static final int backup_label_already_group = 0x7f0b00e6;

		public static final int backup_label_already_title = 0x7f0b00e7;

		public static final int backup_label_not_yet_group = 0x7f0b00e4;

		public static final int backup_label_not_yet_title = 0x7f0b00e5;

		public static final int backup_record = 0x7f0b0094;

		public static final int backup_task_grid = 0x7f0b0097;

		public static final int backup_task_root = 0x7f0b00e1;

		public static final int backup_task_title = 0x7f0b0095;

		public static final int backup_task_title_left = 0x7f0b0096;

		public static final int bind_progress = 0x7f0b003c;

		public static final int body = 0x7f0b00fd;

		public static final int bottom_line = 0x7f0b00a0;

		public static final int bottom_root = 0x7f0b0012;

		public static final int btn_bind = 0x7f0b003a;

		public static final int btn_box = 0x7f0b001c;

		public static final int btn_cancel_delete = 0x7f0b0014;

		public static final int btn_clear_finish = 0x7f0b004a;

		public static final int btn_delete_account = 0x7f0b0013;

		public static final int btn_enter = 0x7f0b003b;

		public static final int btn_src = 0x7f0b001d;

		public static final int btn_to_delete = 0x7f0b00db;

		public static final int btn_to_download = 0x7f0b00d9;

		public static final int btn_to_share = 0x7f0b00da;

		public static final int button_cancel = 0x7f0b0033;

		public static final int button_create = 0x7f0b0058;

		public static final int button_icon = 0x7f0b002b;

		public static final int button_select = 0x7f0b0059;

		public static final int button_select_backup = 0x7f0b00e0;

		public static final int button_select_ok = 0x7f0b00fb;

		public static final int cancel = 0x7f0b0166;

		public static final int cancel_task = 0x7f0b00f4;

		public static final int categoryItemBox = 0x7f0b0153;

		public static final int change_verifycode = 0x7f0b00b0;

		public static final int check = 0x7f0b0089;

		public static final int checkable_layout = 0x7f0b016a;

		public static final int checkbox = 0x7f0b013a;

		public static final int clear_password = 0x7f0b00ab;

		public static final int clear_phone = 0x7f0b00ba;

		public static final int clear_smscode = 0x7f0b0136;

		public static final int clear_username = 0x7f0b0078;

		public static final int close = 0x7f0b015c;

		public static final int colorfull_progress_view = 0x7f0b011e;

		public static final int content = 0x7f0b0161;

		public static final int contentImage = 0x7f0b0162;

		public static final int create_folder = 0x7f0b0031;

		public static final int create_folder_path = 0x7f0b0057;

		public static final int current_action = 0x7f0b0085;

		public static final int default_dir_title = 0x7f0b012c;

		public static final int default_download_dir = 0x7f0b012d;

		public static final int detail = 0x7f0b0164;

		public static final int divider_line_left = 0x7f0b00d4;

		public static final int divider_line_right = 0x7f0b00d6;

		public static final int done = 0x7f0b0079;

		public static final int done_text = 0x7f0b007a;

		public static final int download = 0x7f0b0165;

		public static final int download_flow = 0x7f0b0121;

		public static final int download_task_list_view = 0x7f0b0158;

		public static final int edit_mode_back_btn = 0x7f0b014a;

		public static final int edit_mode_checked_num_text = 0x7f0b014c;

		public static final int edit_mode_right_btn = 0x7f0b006d;

		public static final int edit_mode_root = 0x7f0b0149;

		public static final int edit_tools_box = 0x7f0b0154;

		public static final int edit_tools_delete_btn = 0x7f0b0156;

		public static final int edit_tools_share_btn = 0x7f0b0155;

		public static final int empty = 0x7f0b005d;

		public static final int empty_image = 0x7f0b005e;

		public static final int empty_img = 0x7f0b0111;

		public static final int empty_text = 0x7f0b005f;

		public static final int error_text = 0x7f0b0073;

		public static final int error_tip = 0x7f0b0072;

		public static final int filelist_item_text = 0x7f0b0132;

		public static final int filesize = 0x7f0b016c;

		public static final int folder_all_grid = 0x7f0b007e;

		public static final int folder_backup_db_grid = 0x7f0b007d;

		public static final int folder_detail_layout_pic_grid_view = 0x7f0b00f7;

		public static final int folder_empty = 0x7f0b007f;

		public static final int folder_grid = 0x7f0b007c;

		public static final int folder_hint_linear = 0x7f0b00ec;

		public static final int folder_name = 0x7f0b0032;

		public static final int folder_path = 0x7f0b0080;

		public static final int folder_path_linear = 0x7f0b0082;

		public static final int folder_title = 0x7f0b00ed;

		public static final int folder_title_num = 0x7f0b00ee;

		public static final int forget_password = 0x7f0b00b3;

		public static final int frame = 0x7f0b00a7;

		public static final int fullscreen_loading_indicator = 0x7f0b0064;

		public static final int gray_cover = 0x7f0b00ef;

		public static final int grid = 0x7f0b0093;

		public static final int gridview = 0x7f0b0060;

		public static final int hasuploadedlist = 0x7f0b009c;

		public static final int home_btn_line = 0x7f0b0041;

		public static final int horizontal_line = 0x7f0b002f;

		public static final int ic_spinner = 0x7f0b00ce;

		public static final int icon = 0x7f0b001a;

		public static final int image = 0x7f0b0091;

		public static final int image1 = 0x7f0b0151;

		public static final int image2 = 0x7f0b016d;

		public static final int image_left = 0x7f0b0167;

		public static final int image_loading = 0x7f0b0092;

		public static final int image_right = 0x7f0b0168;

		public static final int image_title_arrow = 0x7f0b000b;

		public static final int image_title_icon = 0x7f0b000c;

		public static final int imagepage_bt_sharePic = 0x7f0b0011;

		public static final int imagepage_layout_float = 0x7f0b000e;

		public static final int imagepage_ll_sharePic = 0x7f0b0010;

		public static final int imagepage_title = 0x7f0b000d;

		public static final int imagepage_title_layout = 0x7f0b0009;

		public static final int imagepager_button_infos = 0x7f0b000f;

		public static final int is_deleting = 0x7f0b008a;

		public static final int item_box = 0x7f0b0019;

		public static final int item_selected_title = 0x7f0b00d5;

		public static final int item_text = 0x7f0b0084;

		public static final int item_triangle = 0x7f0b0126;

		public static final int label_current_path = 0x7f0b00df;

		public static final int layout_emptyview = 0x7f0b009b;

		public static final int layout_list_view = 0x7f0b00f6;

		public static final int layout_pic_empty = 0x7f0b00a2;

		public static final int layout_pic_grid = 0x7f0b00a1;

		public static final int layout_pic_grid_view = 0x7f0b00f8;

		public static final int layout_pickdirectory = 0x7f0b00a3;

		public static final int layout_select = 0x7f0b00de;

		public static final int layout_selected_files = 0x7f0b009e;

		public static final int left_btn = 0x7f0b0143;

		public static final int left_divider = 0x7f0b014b;

		public static final int left_label = 0x7f0b0169;

		public static final int left_line = 0x7f0b0144;

		public static final int left_text = 0x7f0b0086;

		public static final int left_title = 0x7f0b006b;

		public static final int linear_parent = 0x7f0b004b;

		public static final int list = 0x7f0b0110;

		public static final int list_content = 0x7f0b002c;

		public static final int list_image = 0x7f0b008b;

		public static final int list_item_controller = 0x7f0b013d;

		public static final int list_item_text = 0x7f0b013c;

		public static final int list_text = 0x7f0b008d;

		public static final int listview = 0x7f0b00cd;

		public static final int listview_file_info = 0x7f0b0063;

		public static final int loading = 0x7f0b007b;

		public static final int loading_cover = 0x7f0b0159;

		public static final int loading_text = 0x7f0b0061;

		public static final int login = 0x7f0b00b1;

		public static final int login_account = 0x7f0b0071;

		public static final int login_account_tip = 0x7f0b0070;

		public static final int login_text = 0x7f0b00b2;

		public static final int logout = 0x7f0b0118;

		public static final int menu = 0x7f0b0148;

		public static final int menu_type_listview = 0x7f0b0140;

		public static final int message = 0x7f0b00fe;

		public static final int message_address_wrong_tips = 0x7f0b0050;

		public static final int message_content_share_title = 0x7f0b0052;

		public static final int message_content_title = 0x7f0b0051;

		public static final int message_pwd_text = 0x7f0b0054;

		public static final int netdisk = 0x7f0b003f;

		public static final int netdisk_image = 0x7f0b0040;

		public static final int netdisk_statistic = 0x7f0b0043;

		public static final int netdisk_text1 = 0x7f0b0042;

		public static final int new_version_imageview = 0x7f0b0131;

		public static final int normal_frame = 0x7f0b00a8;

		public static final int normal_login_tab = 0x7f0b00a5;

		public static final int normal_mode_root = 0x7f0b0147;

		public static final int normal_tip = 0x7f0b0074;

		public static final int not_clear = 0x7f0b00cc;

		public static final int notification_progressbar = 0x7f0b00dd;

		public static final int open_album_backup = 0x7f0b0036;

		public static final int open_file_progress = 0x7f0b00fc;

		public static final int pageIndexView = 0x7f0b015e;

		public static final int pager = 0x7f0b0008;

		public static final int password = 0x7f0b00aa;

		public static final int password_layout = 0x7f0b00a9;

		public static final int path_over_btn = 0x7f0b0083;

		public static final int phone = 0x7f0b00b9;

		public static final int phone_change_verifycode = 0x7f0b00c2;

		public static final int phone_clear_password = 0x7f0b00bd;

		public static final int phone_error_text = 0x7f0b00b6;

		public static final int phone_forget_password = 0x7f0b00c6;

		public static final int phone_frame = 0x7f0b00b4;

		public static final int phone_layout = 0x7f0b00b8;

		public static final int phone_loading = 0x7f0b00c5;

		public static final int phone_login = 0x7f0b00c3;

		public static final int phone_login_tab = 0x7f0b00a6;

		public static final int phone_login_text = 0x7f0b00c4;

		public static final int phone_password = 0x7f0b00bc;

		public static final int phone_password_layout = 0x7f0b00bb;

		public static final int phone_tip = 0x7f0b00b5;

		public static final int phone_verify_loading = 0x7f0b00c1;

		public static final int phone_verifycode = 0x7f0b00bf;

		public static final int phone_verifycodeImg = 0x7f0b00c0;

		public static final int phone_verifycode_layout = 0x7f0b00be;

		public static final int phone_worklayout = 0x7f0b00b7;

		public static final int photo_home_btn_line = 0x7f0b0046;

		public static final int photobackup = 0x7f0b0044;

		public static final int photobackup_image = 0x7f0b0045;

		public static final int photobackup_text1 = 0x7f0b0047;

		public static final int photobackup_text2 = 0x7f0b0048;

		public static final int pick_folder_path = 0x7f0b00f5;

		public static final int pick_title = 0x7f0b0056;

		public static final int pim_loading = 0x7f0b012b;

		public static final int progress = 0x7f0b00f0;

		public static final int progressBar1 = 0x7f0b003d;

		public static final int progress_bar = 0x7f0b014e;

		public static final int progress_status = 0x7f0b001e;

		public static final int progress_text = 0x7f0b008f;

		public static final int progressbar = 0x7f0b001f;

		public static final int prompt_gridview = 0x7f0b011f;

		public static final int prompt_image = 0x7f0b00ff;

		public static final int prompt_text = 0x7f0b0100;

		public static final int protocol_btn = 0x7f0b0007;

		public static final int public_test_1 = 0x7f0b0103;

		public static final int public_test_title = 0x7f0b0101;

		public static final int public_text_2 = 0x7f0b0104;

		public static final int pull_to_refresh_header = 0x7f0b0105;

		public static final int pull_to_refresh_image = 0x7f0b0107;

		public static final int pull_to_refresh_progress = 0x7f0b0106;

		public static final int pull_to_refresh_text = 0x7f0b0108;

		public static final int pull_to_refresh_updated_at = 0x7f0b0109;

		public static final int quit_edit_mode_left_label = 0x7f0b00d3;

		public static final int regist = 0x7f0b010b;

		public static final int regist_text = 0x7f0b010c;

		public static final int resent = 0x7f0b0137;

		public static final int right_category = 0x7f0b00d0;

		public static final int right_divider = 0x7f0b014d;

		public static final int right_label = 0x7f0b00d1;

		public static final int right_text = 0x7f0b0087;

		public static final int right_upload = 0x7f0b00cf;

		public static final int root = 0x7f0b005c;

		public static final int rotate_image_progress = 0x7f0b008e;

		public static final int scan_progress = 0x7f0b0062;

		public static final int scroll_view = 0x7f0b0081;

		public static final int scrollview = 0x7f0b0163;

		public static final int search_button = 0x7f0b016f;

		public static final int search_history_text = 0x7f0b0112;

		public static final int search_layout = 0x7f0b016e;

		public static final int search_result_bar = 0x7f0b0113;

		public static final int search_root = 0x7f0b010f;

		public static final int search_text = 0x7f0b0116;

		public static final int search_title_bar = 0x7f0b0115;

		public static final int searching_text = 0x7f0b0114;

		public static final int select_all_textview = 0x7f0b00d8;

		public static final int select_all_title_layout = 0x7f0b00d7;

		public static final int select_title_root = 0x7f0b00d2;

		public static final int send_share = 0x7f0b0055;

		public static final int server_mtime = 0x7f0b016b;

		public static final int setting_root = 0x7f0b0117;

		public static final int share_file_list = 0x7f0b0053;

		public static final int share_title_text = 0x7f0b004c;

		public static final int show_password = 0x7f0b010a;

		public static final int size_text = 0x7f0b0090;

		public static final int smscode = 0x7f0b0135;

		public static final int smscode_layout = 0x7f0b0134;

		public static final int smscode_tip = 0x7f0b0133;

		public static final int sort_checkbox = 0x7f0b008c;

		public static final int start_center = 0x7f0b00f3;

		public static final int storage_directory_text = 0x7f0b005b;

		public static final int sync_on = 0x7f0b0127;

		public static final int task_status = 0x7f0b001b;

		public static final int temporarily_enable = 0x7f0b0037;

		public static final int text = 0x7f0b00dc;

		public static final int text1 = 0x7f0b014f;

		public static final int text2 = 0x7f0b0150;

		public static final int textView1 = 0x7f0b003e;

		public static final int text_check_layout = 0x7f0b013b;

		public static final int text_error = 0x7f0b00f2;

		public static final int text_info = 0x7f0b0039;

		public static final int text_welcome = 0x7f0b0038;

		public static final int textview_selected_files = 0x7f0b009f;

		public static final int thumbnail = 0x7f0b0088;

		public static final int thumbnail_1 = 0x7f0b00e8;

		public static final int thumbnail_2 = 0x7f0b00e9;

		public static final int thumbnail_3 = 0x7f0b00ea;

		public static final int thumbnail_4 = 0x7f0b00eb;

		public static final int time = 0x7f0b010e;

		public static final int tip = 0x7f0b00ca;

		public static final int title = 0x7f0b0020;

		public static final int title_bar = 0x7f0b0141;

		public static final int title_bottom_loading = 0x7f0b0067;

		public static final int title_bottom_shadow = 0x7f0b0066;

		public static final int title_box = 0x7f0b0068;

		public static final int title_btn_right = 0x7f0b0142;

		public static final int title_button_group = 0x7f0b0145;

		public static final int title_left_label_layout = 0x7f0b000a;

		public static final int title_root = 0x7f0b0065;

		public static final int title_text = 0x7f0b006e;

		public static final int title_type_label_layout = 0x7f0b006a;

		public static final int title_type_label_layout_box = 0x7f0b0069;

		public static final int title_type_label_text = 0x7f0b006c;

		public static final int toast_text_info = 0x7f0b0146;

		public static final int totalLayout = 0x7f0b002a;

		public static final int total_storage = 0x7f0b011c;

		public static final int total_storage_textview = 0x7f0b011d;

		public static final int txt_confirmdialog_title = 0x7f0b0029;

		public static final int type_category = 0x7f0b00e3;

		public static final int type_gridview = 0x7f0b013e;

		public static final int type_listview = 0x7f0b013f;

		public static final int type_name = 0x7f0b00a4;

		public static final int unselect_btn = 0x7f0b0152;

		public static final int upload_flow = 0x7f0b0120;

		public static final int upload_gridview = 0x7f0b015a;

		public static final int upload_path = 0x7f0b00fa;

		public static final int upload_task_list_view = 0x7f0b0157;

		public static final int upload_to_count = 0x7f0b00f9;

		public static final int userGuideFlingLayout = 0x7f0b015d;

		public static final int username = 0x7f0b0077;

		public static final int username_layout = 0x7f0b0076;

		public static final int verfycode_img = 0x7f0b00cb;

		public static final int verfycode_txt = 0x7f0b00c7;

		public static final int verify_loading = 0x7f0b00af;

		public static final int verifycode = 0x7f0b00ad;

		public static final int verifycodeImg = 0x7f0b00ae;

		public static final int verifycode_layout = 0x7f0b00ac;

		public static final int version = 0x7f0b0160;

		public static final int versionDialog = 0x7f0b015f;

		public static final int version_info = 0x7f0b0130;

		public static final int version_info_title = 0x7f0b012f;

		public static final int version_text = 0x7f0b0017;

		public static final int vertical_line = 0x7f0b0030;

		public static final int video_sync_check_layout = 0x7f0b0026;

		public static final int view_clear_finish = 0x7f0b0049;

		public static final int view_storage_directory = 0x7f0b005a;

		public static final int wait = 0x7f0b00f1;

		public static final int webView = 0x7f0b0004;

		public static final int wifi_only_checkbox = 0x7f0b0123;

		public static final int wifi_only_text = 0x7f0b0122;

		public static final int worklayout = 0x7f0b0075;
	}

	public static final class integer {

		public static final int dot_anim_duration = 0x7f080001;

		public static final int refresh_anim_duration = 0x7f080002;

		public static final int tip_anim_duration = 0x7f080000;
	}

	public static final class layout {

		public static final int about_activity = 0x7f030000;

		public static final int about_more = 0x7f030001;

		public static final int ac_image_pager = 0x7f030002;

		public static final int ac_image_pager_base = 0x7f030003;

		public static final int account_delete_bottom_bar = 0x7f030004;

		public static final int addto_transmit_prompt = 0x7f030005;

		public static final int agreement_activity = 0x7f030006;

		public static final int album_backup_progress = 0x7f030007;

		public static final int album_setting_layout = 0x7f030008;

		public static final int alert_activity = 0x7f030009;

		public static final int alertdialog_delete_content = 0x7f03000a;

		public static final int alertdialog_edit_content = 0x7f03000b;

		public static final int backup_tips_dialog = 0x7f03000c;

		public static final int bind_activity = 0x7f03000d;

		public static final int category = 0x7f03000e;

		public static final int choose_app_dialog_layout = 0x7f03000f;

		public static final int clear_upload_download = 0x7f030010;

		public static final int contacts_pick = 0x7f030011;

		public static final int create_folder_activity = 0x7f030012;

		public static final int create_folder_view = 0x7f030013;

		public static final int download_file_storage_directory = 0x7f030014;

		public static final int explorer_main_menu = 0x7f030015;

		public static final int file_info = 0x7f030016;

		public static final int file_pick_activity_title = 0x7f030017;

		public static final int filluname = 0x7f030018;

		public static final int folder_layout_pic_grid_view = 0x7f030019;

		public static final int folder_path = 0x7f03001a;

		public static final int folder_path_item = 0x7f03001b;

		public static final int fullscreen_loading_indicator = 0x7f03001c;

		public static final int gridview_handle_box_view = 0x7f03001d;

		public static final int gridview_item = 0x7f03001e;

		public static final int icon_text_horizontal_item_layout = 0x7f03001f;

		public static final int image_preview_loading_dialog = 0x7f030020;

		public static final int item_pager_image = 0x7f030021;

		public static final int layout_empty_grid_view = 0x7f030022;

		public static final int layout_emptyview = 0x7f030023;

		public static final int layout_marquee_textview = 0x7f030024;

		public static final int layout_pic_grid_view = 0x7f030025;

		public static final int layout_pick_directory = 0x7f030026;

		public static final int list_groupbar = 0x7f030027;

		public static final int list_type_item = 0x7f030028;

		public static final int login = 0x7f030029;

		public static final int login_verifycode = 0x7f03002a;

		public static final int main_menu = 0x7f03002b;

		public static final int my_netdisk_app_title = 0x7f03002c;

		public static final int my_netdisk_bottom_bar = 0x7f03002d;

		public static final int netdisk_item = 0x7f03002e;

		public static final int netdisk_tab_activity = 0x7f03002f;

		public static final int netdisk_title_group_style = 0x7f030030;

		public static final int notification_progress_view = 0x7f030031;

		public static final int photo_album_activity = 0x7f030032;

		public static final int photo_album_local_grid_view = 0x7f030033;

		public static final int photo_album_record_grid_view = 0x7f030034;

		public static final int photo_album_tips = 0x7f030035;

		public static final int photo_folder_gridview_item = 0x7f030036;

		public static final int photo_gridview_item = 0x7f030037;

		public static final int photo_gridview_task_item = 0x7f030038;

		public static final int pic_gridview_item = 0x7f030039;

		public static final int pickfile_activity = 0x7f03003a;

		public static final int pref_category = 0x7f03003b;

		public static final int pref_list_item_bot = 0x7f03003c;

		public static final int pref_list_item_mid = 0x7f03003d;

		public static final int pref_list_item_top = 0x7f03003e;

		public static final int pref_list_item_top_bot = 0x7f03003f;

		public static final int pref_widget_more = 0x7f030040;

		public static final int pref_widget_more_checkbox = 0x7f030041;

		public static final int preview_file_dialog = 0x7f030042;

		public static final int progress_dialog = 0x7f030043;

		public static final int prompt_gridview_item = 0x7f030044;

		public static final int public_test = 0x7f030045;

		public static final int pull_to_refresh_header = 0x7f030046;

		public static final int regist = 0x7f030047;

		public static final int regist_verifycode = 0x7f030048;

		public static final int rice_status_bar_list_item_3 = 0x7f030049;

		public static final int rice_status_bar_list_item_no_progress = 0x7f03004a;

		public static final int search = 0x7f03004b;

		public static final int search_hint_item = 0x7f03004c;

		public static final int search_result_bar = 0x7f03004d;

		public static final int search_title_bar = 0x7f03004e;

		public static final int settings = 0x7f03004f;

		public static final int settings_content_layout = 0x7f030050;

		public static final int settings_layout = 0x7f030051;

		public static final int share_filelist_item = 0x7f030052;

		public static final int smscode = 0x7f030053;

		public static final int task_item = 0x7f030054;

		public static final int text_checkbox_layout = 0x7f030055;

		public static final int tips = 0x7f030056;

		public static final int title_bar = 0x7f030057;

		public static final int title_group_style = 0x7f030058;

		public static final int toast = 0x7f030059;

		public static final int transfer_activity_title = 0x7f03005a;

		public static final int type_item = 0x7f03005b;

		public static final int type_list_header = 0x7f03005c;

		public static final int type_list_item = 0x7f03005d;

		public static final int type_view = 0x7f03005e;

		public static final int unselection_bottom_bar = 0x7f03005f;

		public static final int upload_category_view_layout = 0x7f030060;

		public static final int upload_download_activity = 0x7f030061;

		public static final int upload_file_popup_gridview = 0x7f030062;

		public static final int upload_list_type_item = 0x7f030063;

		public static final int upload_type_choose = 0x7f030064;

		public static final int user_guid_last_page_view = 0x7f030065;

		public static final int user_guide_activity_layout = 0x7f030066;

		public static final int version_dialog = 0x7f030067;

		public static final int welcome = 0x7f030068;

		public static final int widget = 0x7f030069;

		public static final int yi_app_title = 0x7f03006a;

		public static final int yi_app_title_2_button = 0x7f03006b;

		public static final int yi_app_title_button = 0x7f03006c;

		public static final int yi_app_title_button1 = 0x7f03006d;

		public static final int yi_group_button_left = 0x7f03006e;

		public static final int yi_group_button_middle = 0x7f03006f;

		public static final int yi_group_button_right = 0x7f030070;

		public static final int yi_internal_app_title = 0x7f030071;

		public static final int yi_internal_app_title_2_button = 0x7f030072;

		public static final int yi_list_fileitem = 0x7f030073;

		public static final int yi_list_item_8_fileinfo = 0x7f030074;

		public static final int yi_list_item_9 = 0x7f030075;

		public static final int yi_list_item_left_image = 0x7f030076;

		public static final int yi_list_item_right_image = 0x7f030077;

		public static final int yi_preference_category_default = 0x7f030078;

		public static final int yi_search_bar = 0x7f030079;

		public static final int yi_tab_content = 0x7f03007a;

		public static final int yi_tab_indicator = 0x7f03007b;
	}

	public static final class string {

		public static final int aboout_app_version_text = 0x7f0a0233;

		public static final int about_title_text = 0x7f0a0165;

		public static final int ac_name_image_gallery = 0x7f0a03ab;

		public static final int ac_name_image_grid = 0x7f0a03a9;

		public static final int ac_name_image_list = 0x7f0a03a8;

		public static final int ac_name_image_pager = 0x7f0a03aa;

		public static final int account_change = 0x7f0a03c2;

		public static final int account_change_content = 0x7f0a03c3;

		public static final int account_change_text = 0x7f0a0159;

		public static final int account_change_title = 0x7f0a0158;

		public static final int account_error = 0x7f0a01cd;

		public static final int account_error_msg = 0x7f0a01ce;

		public static final int account_error_toast = 0x7f0a0228;

		public static final int account_expire_text = 0x7f0a0164;

		public static final int account_expire_title = 0x7f0a0163;

		public static final int account_label = 0x7f0a01d4;

		public static final int account_login = 0x7f0a017e;

		public static final int account_logout = 0x7f0a03c1;

		public static final int account_logout_content = 0x7f0a03c4;

		public static final int account_logout_text = 0x7f0a0157;

		public static final int account_logout_title = 0x7f0a0156;

		public static final int account_not_activate = 0x7f0a02f1;

		public static final int account_register = 0x7f0a017f;

		public static final int account_retry = 0x7f0a0185;

		public static final int account_settings_summary = 0x7f0a01f2;

		public static final int account_share_login = 0x7f0a03c5;

		public static final int account_share_login_content = 0x7f0a03c6;

		public static final int account_succ = 0x7f0a01e7;

		public static final int add_download_task_in_transfer_list = 0x7f0a03bf;

		public static final int add_email = 0x7f0a0101;

		public static final int add_from_contacts = 0x7f0a00ff;

		public static final int add_number = 0x7f0a0100;

		public static final int add_one_repeat_recipients = 0x7f0a014d;

		public static final int add_select_items = 0x7f0a00d5;

		public static final int add_some_repeat_recipients = 0x7f0a014e;

		public static final int added_in_download_list = 0x7f0a03b9;

		public static final int address_dialog_cancel = 0x7f0a02cd;

		public static final int address_dialog_confirm = 0x7f0a02ce;

		public static final int address_dialog_contents = 0x7f0a02cc;

		public static final int address_dialog_tips = 0x7f0a02cb;

		public static final int address_out_of_space = 0x7f0a02cf;

		public static final int agree_link = 0x7f0a02fe;

		public static final int agree_tip = 0x7f0a02fd;

		public static final int album_auto_backup = 0x7f0a032f;

		public static final int album_auto_backup_content = 0x7f0a0330;

		public static final int album_auto_sync_to = 0x7f0a0346;

		public static final int album_backup = 0x7f0a032b;

		public static final int album_backup_content = 0x7f0a0328;

		public static final int album_backup_dialog_flow_tips = 0x7f0a0333;

		public static final int album_backup_dialog_shutdown_backup = 0x7f0a0334;

		public static final int album_backup_dialog_temporarily_enable = 0x7f0a0335;

		public static final int album_backup_dialog_title = 0x7f0a0332;

		public static final int album_backup_in_wifi_tips = 0x7f0a0345;

		public static final int album_backup_num = 0x7f0a0342;

		public static final int album_is_backuping = 0x7f0a0338;

		public static final int album_is_query = 0x7f0a0343;

		public static final int album_sync_title = 0x7f0a0339;

		public static final int album_sync_to = 0x7f0a0340;

		public static final int album_tv_loowerpower = 0x7f0a0344;

		public static final int alert_login_fail = 0x7f0a017d;

		public static final int alert_network_unavailable = 0x7f0a016f;

		public static final int alert_password_confirm_different = 0x7f0a0176;

		public static final int alert_password_format_error = 0x7f0a0175;

		public static final int alert_password_over_length = 0x7f0a0174;

		public static final int alert_password_too_simple = 0x7f0a0173;

		public static final int alert_regist_fail = 0x7f0a0179;

		public static final int alert_title = 0x7f0a016e;

		public static final int alert_username_exists = 0x7f0a0170;

		public static final int alert_username_format_error = 0x7f0a0171;

		public static final int alert_username_over_length = 0x7f0a0172;

		public static final int alert_username_password_error = 0x7f0a017c;

		public static final int alert_verifycode_error = 0x7f0a0177;

		public static final int alert_verifycode_need = 0x7f0a0178;

		public static final int all_files = 0x7f0a0214;

		public static final int all_pause_download = 0x7f0a0288;

		public static final int all_pause_upload = 0x7f0a0286;

		public static final int all_redownload = 0x7f0a0285;

		public static final int all_reupload = 0x7f0a0284;

		public static final int all_start_pause_download = 0x7f0a0289;

		public static final int all_start_pause_upload = 0x7f0a0287;

		public static final int already_bind = 0x7f0a01b4;

		public static final int already_bind_error = 0x7f0a0204;

		public static final int already_bind_error_title = 0x7f0a01be;

		public static final int already_bind_info = 0x7f0a01b3;

		public static final int already_has_downloaded = 0x7f0a03bb;

		public static final int already_in_download_list = 0x7f0a03ba;

		public static final int already_lastet_version = 0x7f0a0236;

		public static final int already_original_pic = 0x7f0a03bc;

		public static final int app_name = 0x7f0a0000;

		public static final int app_version_text = 0x7f0a0232;

		public static final int application_not_available = 0x7f0a0219;

		public static final int auto_sync_address = 0x7f0a02b3;

		public static final int back = 0x7f0a02d2;

		public static final int backup_again_label = 0x7f0a0249;

		public static final int backup_complete = 0x7f0a032e;

		public static final int backup_failed = 0x7f0a0110;

		public static final int backup_file_limit_hint = 0x7f0a0261;

		public static final int backup_label = 0x7f0a0248;

		public static final int backup_label_already = 0x7f0a024b;

		public static final int backup_label_not_yet = 0x7f0a024a;

		public static final int backup_label_not_yet_upload = 0x7f0a0271;

		public static final int backup_label_path = 0x7f0a024f;

		public static final int backup_loading_label = 0x7f0a0260;

		public static final int backup_path = 0x7f0a0337;

		public static final int backup_setting = 0x7f0a004c;

		public static final int backup_working_label = 0x7f0a025f;

		public static final int baidu_account = 0x7f0a004a;

		public static final int baidu_account_exist = 0x7f0a0209;

		public static final int baidu_account_exist_title = 0x7f0a0208;

		public static final int baidu_album = 0x7f0a0264;

		public static final int bduss_invalid = 0x7f0a0111;

		public static final int bduss_title = 0x7f0a034c;

		public static final int bind = 0x7f0a01ab;

		public static final int bind_alert_message = 0x7f0a0025;

		public static final int bind_alert_ok = 0x7f0a0026;

		public static final int bind_alert_title = 0x7f0a0024;

		public static final int bind_binding = 0x7f0a001a;

		public static final int bind_err_on_reg = 0x7f0a01fa;

		public static final int bind_err_on_reg_msg = 0x7f0a01fb;

		public static final int bind_error_toast = 0x7f0a0229;

		public static final int bind_fail_noti = 0x7f0a0203;

		public static final int bind_fail_noti_title = 0x7f0a0202;

		public static final int bind_failed = 0x7f0a01bd;

		public static final int bind_hint = 0x7f0a01ba;

		public static final int bind_info = 0x7f0a0017;

		public static final int bind_on_login_1 = 0x7f0a01fc;

		public static final int bind_on_login_2 = 0x7f0a01fd;

		public static final int bind_on_login_3 = 0x7f0a01fe;

		public static final int bind_process = 0x7f0a01bc;

		public static final int bind_succ = 0x7f0a01bb;

		public static final int bind_success = 0x7f0a001b;

		public static final int bind_suggest = 0x7f0a01af;

		public static final int bind_title = 0x7f0a01aa;

		public static final int bind_toast_already_bind_by_others = 0x7f0a001d;

		public static final int bind_toast_already_bind_by_you = 0x7f0a001e;

		public static final int bind_toast_device_reg_failed = 0x7f0a001f;

		public static final int bind_toast_success_first = 0x7f0a001c;

		public static final int bind_too_freq = 0x7f0a01bf;

		public static final int bind_too_freq_tip = 0x7f0a01c0;

		public static final int bind_welcome = 0x7f0a0016;

		public static final int both_unupload_upload = 0x7f0a0295;

		public static final int btn_bind = 0x7f0a0018;

		public static final int btn_bind_enter = 0x7f0a0019;

		public static final int button_cancel = 0x7f0a0231;

		public static final int button_download = 0x7f0a022f;

		public static final int button_ignore = 0x7f0a0230;

		public static final int byteShort = 0x7f0a005c;

		public static final int cancel = 0x7f0a004f;

		public static final int cancel_public = 0x7f0a00da;

		public static final int cancel_public_confirmation = 0x7f0a00db;

		public static final int cancel_public_error = 0x7f0a0102;

		public static final int cancel_public_file_overflow = 0x7f0a0114;

		public static final int cancel_public_success = 0x7f0a0103;

		public static final int cancel_share_error = 0x7f0a0104;

		public static final int cancel_share_file_overflow = 0x7f0a0115;

		public static final int cancel_share_success = 0x7f0a0105;

		public static final int cancel_sharing = 0x7f0a00d7;

		public static final int cancel_sharing_confirmation = 0x7f0a00d8;

		public static final int cannot_login = 0x7f0a02f4;

		public static final int cannot_regist = 0x7f0a0318;

		public static final int category_netdisk = 0x7f0a000d;

		public static final int change = 0x7f0a02e8;

		public static final int cheat = 0x7f0a030e;

		public static final int check_content = 0x7f0a022d;

		public static final int check_token_fail = 0x7f0a0323;

		public static final int check_version = 0x7f0a022c;

		public static final int check_version_text = 0x7f0a0234;

		public static final int choose_album = 0x7f0a0292;

		public static final int choose_app_dialog_title = 0x7f0a03b0;

		public static final int choose_backup_file = 0x7f0a033a;

		public static final int clean_download_done_list = 0x7f0a00f5;

		public static final int clean_upload_done_list = 0x7f0a00f4;

		public static final int clear = 0x7f0a0268;

		public static final int clear_all_task = 0x7f0a023a;

		public static final int clear_download_completed_task = 0x7f0a0243;

		public static final int clear_upload_completed_task = 0x7f0a0242;

		public static final int come_in_baby = 0x7f0a0358;

		public static final int comma_separator = 0x7f0a0063;

		public static final int confirm_album_auto_backup = 0x7f0a0331;

		public static final int confirm_album_backup = 0x7f0a0329;

		public static final int confirm_delete = 0x7f0a00ed;

		public static final int confirm_password = 0x7f0a018b;

		public static final int cong_register_succ = 0x7f0a01e5;

		public static final int copied_file_name = 0x7f0a00ef;

		public static final int copy_item = 0x7f0a00ee;

		public static final int copy_link_address = 0x7f0a0225;

		public static final int copy_link_failed = 0x7f0a038f;

		public static final int copy_link_success = 0x7f0a038d;

		public static final int copy_link_success_under_examine = 0x7f0a038e;

		public static final int create = 0x7f0a0297;

		public static final int create_copied_file_name = 0x7f0a00f0;

		public static final int create_folder = 0x7f0a0254;

		public static final int create_folder_exist = 0x7f0a025a;

		public static final int create_folder_fail = 0x7f0a0256;

		public static final int create_folder_label = 0x7f0a0259;

		public static final int create_folder_not_allowed = 0x7f0a0266;

		public static final int create_folder_not_valid = 0x7f0a025b;

		public static final int create_folder_over_length = 0x7f0a025d;

		public static final int create_folder_path_over_length = 0x7f0a025e;

		public static final int create_folder_progress = 0x7f0a0257;

		public static final int create_folder_select = 0x7f0a0258;

		public static final int create_folder_select_not_valide = 0x7f0a0265;

		public static final int create_folder_suc = 0x7f0a0255;

		public static final int current_path = 0x7f0a0068;

		public static final int current_user = 0x7f0a004b;

		public static final int data_error = 0x7f0a0217;

		public static final int data_format_unsupport = 0x7f0a0151;

		public static final int delete_file_dialog_confirm = 0x7f0a02b7;

		public static final int delete_file_dialog_title = 0x7f0a02b6;

		public static final int delete_overflow = 0x7f0a0144;

		public static final int delete_success = 0x7f0a028d;

		public static final int delete_sysfolder_err = 0x7f0a0145;

		public static final int descr_image = 0x7f0a03ac;

		public static final int deselect_all = 0x7f0a0270;

		public static final int dialog_upload_label = 0x7f0a0253;

		public static final int digits = 0x7f0a0325;

		public static final int doing_copy_link = 0x7f0a0391;

		public static final int doing_copy_link_to_other = 0x7f0a0392;

		public static final int done = 0x7f0a0313;

		public static final int dot = 0x7f0a017a;

		public static final int download = 0x7f0a026d;

		public static final int download_alert_title = 0x7f0a03c7;

		public static final int download_complete = 0x7f0a027a;

		public static final int download_complete_normal = 0x7f0a0280;

		public static final int download_content_replace_all = 0x7f0a03c9;

		public static final int download_content_replace_many = 0x7f0a03ca;

		public static final int download_content_replace_one_only = 0x7f0a03c8;

		public static final int download_failed = 0x7f0a0278;

		public static final int download_failed_no_sdcard_space = 0x7f0a028e;

		public static final int download_failed_normal = 0x7f0a027e;

		public static final int download_file_all_added = 0x7f0a0127;

		public static final int download_file_all_large = 0x7f0a0128;

		public static final int download_file_overflow = 0x7f0a0126;

		public static final int download_file_part_large = 0x7f0a0129;

		public static final int download_flow = 0x7f0a002e;

		public static final int download_folder_not_exist = 0x7f0a0125;

		public static final int download_list = 0x7f0a0282;

		public static final int download_list_empty = 0x7f0a00f8;

		public static final int download_pause = 0x7f0a028b;

		public static final int download_replace_cancel = 0x7f0a03cc;

		public static final int download_replace_confirm = 0x7f0a03cb;

		public static final int download_replace_toast = 0x7f0a03cd;

		public static final int download_suffix = 0x7f0a00f2;

		public static final int download_update = 0x7f0a0023;

		public static final int downloading = 0x7f0a0279;

		public static final int downloading_normal = 0x7f0a027f;

		public static final int duplicate_address = 0x7f0a014b;

		public static final int emailTypeCustom = 0x7f0a0371;

		public static final int emailTypeHome = 0x7f0a0372;

		public static final int emailTypeMobile = 0x7f0a0375;

		public static final int emailTypeOther = 0x7f0a0374;

		public static final int emailTypeWork = 0x7f0a0373;

		public static final int email_format_error = 0x7f0a02f5;

		public static final int email_title = 0x7f0a0349;

		public static final int empty = 0x7f0a0008;

		public static final int enter_account_center = 0x7f0a01f1;

		public static final int error_file_does_not_exists = 0x7f0a0218;

		public static final int error_text = 0x7f0a02e9;

		public static final int eventTypeAnniversary = 0x7f0a036f;

		public static final int eventTypeBirthday = 0x7f0a036e;

		public static final int eventTypeOther = 0x7f0a0370;

		public static final int exit = 0x7f0a0183;

		public static final int female = 0x7f0a02fa;

		public static final int file = 0x7f0a0055;

		public static final int fileSizeSuffix = 0x7f0a0062;

		public static final int file_all_upload = 0x7f0a0274;

		public static final int file_delete_failed = 0x7f0a0109;

		public static final int file_delete_failed_nohave_pic = 0x7f0a010a;

		public static final int file_delete_success = 0x7f0a0107;

		public static final int file_delete_system_folder_error = 0x7f0a0108;

		public static final int file_in_backup = 0x7f0a0154;

		public static final int file_in_backup_title = 0x7f0a0269;

		public static final int file_in_delete = 0x7f0a0142;

		public static final int file_in_public = 0x7f0a0153;

		public static final int file_in_unpublic = 0x7f0a0149;

		public static final int file_in_unshare = 0x7f0a0148;

		public static final int file_position = 0x7f0a005b;

		public static final int file_publish_failed = 0x7f0a010c;

		public static final int file_publish_success = 0x7f0a010b;

		public static final int file_share_success = 0x7f0a010e;

		public static final int filling = 0x7f0a031e;

		public static final int filluname = 0x7f0a031d;

		public static final int filluname_tip = 0x7f0a031b;

		public static final int finish_backup_title = 0x7f0a026a;

		public static final int folder_empty = 0x7f0a000c;

		public static final int folder_not_exist = 0x7f0a0041;

		public static final int force_offline_failed = 0x7f0a031f;

		public static final int forget_password = 0x7f0a02ea;

		public static final int getSuggestName = 0x7f0a0356;

		public static final int get_file_list_failed = 0x7f0a010d;

		public static final int getting_smscode = 0x7f0a0317;

		public static final int gigabyteShort = 0x7f0a005f;

		public static final int hide = 0x7f0a02e7;

		public static final int hint = 0x7f0a01ef;

		public static final int ignore_album_backup = 0x7f0a032a;

		public static final int ikonw = 0x7f0a03c0;

		public static final int imProtocolAim = 0x7f0a037f;

		public static final int imProtocolCustom = 0x7f0a037e;

		public static final int imProtocolGoogleTalk = 0x7f0a0384;

		public static final int imProtocolIcq = 0x7f0a0385;

		public static final int imProtocolJabber = 0x7f0a0386;

		public static final int imProtocolMsn = 0x7f0a0380;

		public static final int imProtocolNetMeeting = 0x7f0a0387;

		public static final int imProtocolQq = 0x7f0a0383;

		public static final int imProtocolSkype = 0x7f0a0382;

		public static final int imProtocolYahoo = 0x7f0a0381;

		public static final int imTypeCustom = 0x7f0a037a;

		public static final int imTypeHome = 0x7f0a037b;

		public static final int imTypeOther = 0x7f0a037d;

		public static final int imTypeWork = 0x7f0a037c;

		public static final int image_preview_complete_percent = 0x7f0a03bd;

		public static final int image_preview_complete_size = 0x7f0a03be;

		public static final int imagepager_bt_delete = 0x7f0a03b6;

		public static final int imagepager_bt_download = 0x7f0a03b4;

		public static final int imagepager_bt_original = 0x7f0a03b3;

		public static final int imagepager_bt_share = 0x7f0a03b5;

		public static final int imagepager_error = 0x7f0a03b8;

		public static final int imagepager_title_fileName = 0x7f0a03b2;

		public static final int imagepager_tv_pic_name = 0x7f0a03b7;

		public static final int invalid_address = 0x7f0a014a;

		public static final int invalid_phone = 0x7f0a015e;

		public static final int is_deleting = 0x7f0a00f3;

		public static final int kilobyteShort = 0x7f0a005d;

		public static final int link_is_copied = 0x7f0a0106;

		public static final int list_loading_label = 0x7f0a0262;

		public static final int loading = 0x7f0a021f;

		public static final int loading_recipients = 0x7f0a014c;

		public static final int loga = 0x7f0a0357;

		public static final int login = 0x7f0a02d6;

		public static final int loginID = 0x7f0a01dc;

		public static final int login_account = 0x7f0a020c;

		public static final int login_account_tip = 0x7f0a0319;

		public static final int login_baidu_account = 0x7f0a02d8;

		public static final int login_fail_over_limit = 0x7f0a0324;

		public static final int login_failed_info = 0x7f0a01e4;

		public static final int login_info = 0x7f0a0013;

		public static final int login_passwd_err = 0x7f0a0206;

		public static final int login_phone_tip = 0x7f0a031a;

		public static final int login_username_err = 0x7f0a0207;

		public static final int logining = 0x7f0a02d7;

		public static final int logout = 0x7f0a0354;

		public static final int logout_recheck = 0x7f0a020e;

		public static final int logout_tips = 0x7f0a020f;

		public static final int male = 0x7f0a02fb;

		public static final int max_photo_num = 0x7f0a0298;

		public static final int megabyteShort = 0x7f0a005e;

		public static final int menu_item_about = 0x7f0a00e9;

		public static final int menu_item_copylink = 0x7f0a00e7;

		public static final int menu_item_create_folder = 0x7f0a00ec;

		public static final int menu_item_exit = 0x7f0a026b;

		public static final int menu_item_order = 0x7f0a00eb;

		public static final int menu_item_reload = 0x7f0a00e6;

		public static final int menu_item_search = 0x7f0a00ea;

		public static final int menu_item_settings = 0x7f0a00e8;

		public static final int menu_text_empty_search_history = 0x7f0a0220;

		public static final int menu_view_mode_grid = 0x7f0a0216;

		public static final int menu_view_mode_list = 0x7f0a0215;

		public static final int message_address_wrong_tips = 0x7f0a039c;

		public static final int message_content_email_title = 0x7f0a0394;

		public static final int message_content_file_address = 0x7f0a0396;

		public static final int message_content_file_etc = 0x7f0a039a;

		public static final int message_content_file_list_file_name = 0x7f0a0398;

		public static final int message_content_file_list_folder_name = 0x7f0a0397;

		public static final int message_content_file_pwd = 0x7f0a0399;

		public static final int message_content_mms_title = 0x7f0a0393;

		public static final int message_content_share_title = 0x7f0a0395;

		public static final int message_email_share_to_limit = 0x7f0a039f;

		public static final int message_input_receiver_is_empty = 0x7f0a03a0;

		public static final int message_mms_share_to_limit = 0x7f0a039e;

		public static final int message_title_mms_free = 0x7f0a039d;

		public static final int mobile = 0x7f0a01d5;

		public static final int mobile_center = 0x7f0a01d6;

		public static final int mobile_error = 0x7f0a01d8;

		public static final int mobile_error_format = 0x7f0a01d9;

		public static final int mobile_error_info = 0x7f0a01b2;

		public static final int mobile_input_err = 0x7f0a01e8;

		public static final int mobile_input_err_retrieve = 0x7f0a01e9;

		public static final int mobile_reg = 0x7f0a01d7;

		public static final int mobile_rules = 0x7f0a01e3;

		public static final int mobile_tip = 0x7f0a01f7;

		public static final int modify_passwd = 0x7f0a018c;

		public static final int modify_passwd_succ = 0x7f0a01a4;

		public static final int modify_passwd_succ_title = 0x7f0a018d;

		public static final int more_info = 0x7f0a0051;

		public static final int my_app_data = 0x7f0a0263;

		public static final int my_netdisk = 0x7f0a0022;

		public static final int my_netdisk_edit_cancel = 0x7f0a00e5;

		public static final int my_netdisk_edit_delete = 0x7f0a00e4;

		public static final int my_netdisk_edit_detail = 0x7f0a00e3;

		public static final int my_netdisk_edit_public = 0x7f0a00e1;

		public static final int my_netdisk_edit_share = 0x7f0a00e2;

		public static final int my_netdisk_list_empty = 0x7f0a000a;

		public static final int my_netdisk_list_error = 0x7f0a0009;

		public static final int my_netdisk_net_error = 0x7f0a000b;

		public static final int my_public = 0x7f0a0021;

		public static final int my_share = 0x7f0a0020;

		public static final int name = 0x7f0a0052;

		public static final int needed = 0x7f0a01e0;

		public static final int netdisk = 0x7f0a0166;

		public static final int netdisk_account_cancel = 0x7f0a0224;

		public static final int netdisk_account_delete = 0x7f0a0223;

		public static final int netdisk_folder = 0x7f0a0161;

		public static final int netdisk_space_full = 0x7f0a0239;

		public static final int network_exception = 0x7f0a0169;

		public static final int network_exception_message = 0x7f0a016a;

		public static final int network_fail = 0x7f0a02e5;

		public static final int network_unavailable = 0x7f0a01ec;

		public static final int network_unavailable_login = 0x7f0a01ed;

		public static final int network_unavailable_register = 0x7f0a01ee;

		public static final int network_unavailable_title = 0x7f0a01eb;

		public static final int new_folder = 0x7f0a0058;

		public static final int new_passwd = 0x7f0a019f;

		public static final int new_passwd_diff = 0x7f0a01a1;

		public static final int new_passwd_title = 0x7f0a018f;

		public static final int new_passwd_weak = 0x7f0a01a2;

		public static final int new_version = 0x7f0a022b;

		public static final int next_label = 0x7f0a0241;

		public static final int no_album = 0x7f0a0341;

		public static final int no_result = 0x7f0a021e;

		public static final int normal_login = 0x7f0a02da;

		public static final int not_bind = 0x7f0a01ad;

		public static final int not_bind_center = 0x7f0a01ae;

		public static final int not_bind_info = 0x7f0a01b1;

		public static final int not_clear = 0x7f0a01df;

		public static final int not_get_smscode = 0x7f0a0316;

		public static final int not_remind = 0x7f0a01de;

		public static final int of = 0x7f0a00f1;

		public static final int ok = 0x7f0a004e;

		public static final int on_wifi_dialog_cancel = 0x7f0a02c9;

		public static final int on_wifi_dialog_confirm = 0x7f0a02ca;

		public static final int on_wifi_dialog_users_guide = 0x7f0a02c7;

		public static final int open_album_backup = 0x7f0a032c;

		public static final int open_app_failed = 0x7f0a03b1;

		public static final int open_by_the_follows = 0x7f0a021a;

		public static final int open_file = 0x7f0a021b;

		public static final int open_file_error = 0x7f0a021d;

		public static final int open_file_title = 0x7f0a021c;

		public static final int operation_error = 0x7f0a00f9;

		public static final int orgTypeCustom = 0x7f0a038a;

		public static final int orgTypeOther = 0x7f0a0389;

		public static final int orgTypeWork = 0x7f0a0388;

		public static final int orig_passwd = 0x7f0a019e;

		public static final int orig_passwd_err = 0x7f0a01a0;

		public static final int orig_passwd_title = 0x7f0a0190;

		public static final int over_phonenumber_limit = 0x7f0a015d;

		public static final int passwd_diff = 0x7f0a019b;

		public static final int passwd_err = 0x7f0a01a8;

		public static final int passwd_err_tip = 0x7f0a01a9;

		public static final int passwd_err_too_freq = 0x7f0a01f8;

		public static final int passwd_err_too_freq_msg = 0x7f0a01f9;

		public static final int passwd_error_reload = 0x7f0a0205;

		public static final int passwd_format_err = 0x7f0a0199;

		public static final int passwd_format_err_title = 0x7f0a019a;

		public static final int passwd_rules = 0x7f0a0196;

		public static final int passwd_weak = 0x7f0a019d;

		public static final int passwd_weak_title = 0x7f0a019c;

		public static final int password = 0x7f0a0186;

		public static final int password_confirm = 0x7f0a016c;

		public static final int password_format_error = 0x7f0a02ed;

		public static final int password_format_error2 = 0x7f0a0304;

		public static final int password_hint = 0x7f0a01da;

		public static final int password_limit = 0x7f0a02e3;

		public static final int password_over_length = 0x7f0a0303;

		public static final int password_reg = 0x7f0a0188;

		public static final int password_retrieve = 0x7f0a0189;

		public static final int password_tip = 0x7f0a02df;

		public static final int password_title = 0x7f0a034b;

		public static final int password_unbind = 0x7f0a0187;

		public static final int password_wrong = 0x7f0a02ec;

		public static final int path_root = 0x7f0a025c;

		public static final int pause = 0x7f0a00dc;

		public static final int perm_error = 0x7f0a01cf;

		public static final int perm_error_msg = 0x7f0a01d0;

		public static final int petabyteShort = 0x7f0a0061;

		public static final int phone = 0x7f0a005a;

		public static final int phoneNumber_title = 0x7f0a034a;

		public static final int phoneTypeAssistant = 0x7f0a036c;

		public static final int phoneTypeCallback = 0x7f0a0361;

		public static final int phoneTypeCar = 0x7f0a0362;

		public static final int phoneTypeCompanyMain = 0x7f0a0363;

		public static final int phoneTypeCustom = 0x7f0a0359;

		public static final int phoneTypeFaxHome = 0x7f0a035e;

		public static final int phoneTypeFaxWork = 0x7f0a035d;

		public static final int phoneTypeHome = 0x7f0a035a;

		public static final int phoneTypeIsdn = 0x7f0a0364;

		public static final int phoneTypeMain = 0x7f0a0365;

		public static final int phoneTypeMms = 0x7f0a036d;

		public static final int phoneTypeMobile = 0x7f0a035b;

		public static final int phoneTypeOther = 0x7f0a0360;

		public static final int phoneTypeOtherFax = 0x7f0a0366;

		public static final int phoneTypePager = 0x7f0a035f;

		public static final int phoneTypeRadio = 0x7f0a0367;

		public static final int phoneTypeTelex = 0x7f0a0368;

		public static final int phoneTypeTtyTdd = 0x7f0a0369;

		public static final int phoneTypeWork = 0x7f0a035c;

		public static final int phoneTypeWorkMobile = 0x7f0a036a;

		public static final int phoneTypeWorkPager = 0x7f0a036b;

		public static final int phone_format_error = 0x7f0a02f6;

		public static final int phone_format_error2 = 0x7f0a0307;

		public static final int phone_hint = 0x7f0a02e1;

		public static final int phone_login = 0x7f0a02db;

		public static final int phone_not_exists = 0x7f0a02f8;

		public static final int phone_registed = 0x7f0a0306;

		public static final int phone_tip = 0x7f0a02de;

		public static final int photo = 0x7f0a033c;

		public static final int photo_backup = 0x7f0a000e;

		public static final int photo_backup_hint = 0x7f0a000f;

		public static final int pick_file_selected_item = 0x7f0a0065;

		public static final int pick_file_selected_items = 0x7f0a0066;

		public static final int pickfile_upload_label = 0x7f0a0250;

		public static final int pickfile_upload_label_begin = 0x7f0a0251;

		public static final int pickfile_upload_label_end = 0x7f0a0252;

		public static final int pim_end = 0x7f0a02b5;

		public static final int pim_logout_warning = 0x7f0a0210;

		public static final int postalTypeCustom = 0x7f0a0376;

		public static final int postalTypeHome = 0x7f0a0377;

		public static final int postalTypeOther = 0x7f0a0379;

		public static final int postalTypeWork = 0x7f0a0378;

		public static final int process_bind = 0x7f0a01b6;

		public static final int process_login = 0x7f0a0180;

		public static final int process_modify_passwd = 0x7f0a01a3;

		public static final int process_register = 0x7f0a01ea;

		public static final int process_retrieve_passwd = 0x7f0a01c3;

		public static final int process_set_passwd = 0x7f0a01a5;

		public static final int process_unbind = 0x7f0a01b7;

		public static final int protocol_text = 0x7f0a0235;

		public static final int ptoken_title = 0x7f0a034d;

		public static final int public_empty = 0x7f0a0010;

		public static final int public_overflow = 0x7f0a0146;

		public static final int public_test_1 = 0x7f0a023d;

		public static final int public_test_2 = 0x7f0a023e;

		public static final int public_test_btn = 0x7f0a023f;

		public static final int public_test_title = 0x7f0a023c;

		public static final int public_test_url = 0x7f0a0240;

		public static final int pull_to_refresh_pull_label = 0x7f0a0244;

		public static final int pull_to_refresh_refreshing_label = 0x7f0a0246;

		public static final int pull_to_refresh_release_label = 0x7f0a0245;

		public static final int pull_to_refresh_tap_label = 0x7f0a0247;

		public static final int quit_dialog_msg = 0x7f0a0238;

		public static final int quit_dialog_title = 0x7f0a0237;

		public static final int quit_login = 0x7f0a0181;

		public static final int refreshing_verifycode = 0x7f0a017b;

		public static final int reg_passwd_format_error_tip = 0x7f0a0197;

		public static final int reg_passwd_weak_tip = 0x7f0a0198;

		public static final int regist = 0x7f0a02d3;

		public static final int regist_baidu_account = 0x7f0a02d9;

		public static final int regist_btn_text = 0x7f0a02d5;

		public static final int regist_success = 0x7f0a02eb;

		public static final int register = 0x7f0a0015;

		public static final int register_account = 0x7f0a020b;

		public static final int register_info = 0x7f0a0014;

		public static final int register_succ = 0x7f0a01e6;

		public static final int registing = 0x7f0a02d4;

		public static final int relogin_failed = 0x7f0a0320;

		public static final int removing_done_download_list = 0x7f0a0150;

		public static final int removing_done_upload_list = 0x7f0a014f;

		public static final int require_passwd = 0x7f0a0191;

		public static final int require_verifycode = 0x7f0a01c7;

		public static final int resume = 0x7f0a00df;

		public static final int retrieve_passwd = 0x7f0a018a;

		public static final int retrieve_passwd_succ = 0x7f0a01a7;

		public static final int retrieve_passwd_succ_title = 0x7f0a01a6;

		public static final int retry = 0x7f0a00dd;

		public static final int retype = 0x7f0a01dd;

		public static final int root_empty = 0x7f0a0007;

		public static final int rules = 0x7f0a020a;

		public static final int sd_inval = 0x7f0a0040;

		public static final int sdcard = 0x7f0a0059;

		public static final int sdcard_not_exist = 0x7f0a022a;

		public static final int sdcard_unmounted = 0x7f0a0227;

		public static final int search = 0x7f0a0226;

		public static final int search_box_hint_text = 0x7f0a02a0;

		public static final int search_param_error = 0x7f0a0222;

		public static final int search_result_tips = 0x7f0a029e;

		public static final int search_text_too_long = 0x7f0a0221;

		public static final int searching_tips = 0x7f0a029d;

		public static final int secure_setting = 0x7f0a01f3;

		public static final int select = 0x7f0a026e;

		public static final int select_all = 0x7f0a026f;

		public static final int select_doc = 0x7f0a024e;

		public static final int select_file_type_to_upload = 0x7f0a029f;

		public static final int select_folder = 0x7f0a029a;

		public static final int select_pic = 0x7f0a024d;

		public static final int select_public_confirmation = 0x7f0a00d9;

		public static final int select_upload_path = 0x7f0a029c;

		public static final int selecte_default_download_position = 0x7f0a0299;

		public static final int selected_file_to_edit = 0x7f0a0283;

		public static final int selected_items = 0x7f0a00d6;

		public static final int selected_path = 0x7f0a0067;

		public static final int send = 0x7f0a0050;

		public static final int send_link_to_other_failed = 0x7f0a0390;

		public static final int send_sharing = 0x7f0a0152;

		public static final int separator = 0x7f0a0064;

		public static final int setting_album_auto_backup = 0x7f0a033b;

		public static final int setting_copy_failed_toast = 0x7f0a003c;

		public static final int setting_copy_toast = 0x7f0a003b;

		public static final int setting_title_flow = 0x7f0a003e;

		public static final int setting_title_public = 0x7f0a003d;

		public static final int setting_title_space = 0x7f0a003f;

		public static final int settings = 0x7f0a0027;

		public static final int settings_ablout_netdisk = 0x7f0a0047;

		public static final int settings_album_backup = 0x7f0a0045;

		public static final int settings_default_directory = 0x7f0a0028;

		public static final int settings_download_default_dir = 0x7f0a0046;

		public static final int settings_download_flow = 0x7f0a0044;

		public static final int settings_login = 0x7f0a0035;

		public static final int settings_logout = 0x7f0a0049;

		public static final int settings_netdisk_storage = 0x7f0a0042;

		public static final int settings_not_login = 0x7f0a0036;

		public static final int settings_public_root = 0x7f0a0037;

		public static final int settings_summary_free_netdisk = 0x7f0a0033;

		public static final int settings_summary_free_space = 0x7f0a0031;

		public static final int settings_summary_get_netdisk_error = 0x7f0a0034;

		public static final int settings_summary_get_public = 0x7f0a0039;

		public static final int settings_summary_not_login = 0x7f0a003a;

		public static final int settings_summary_public_root = 0x7f0a0038;

		public static final int settings_summary_total_netdisk = 0x7f0a0032;

		public static final int settings_summary_total_space = 0x7f0a0030;

		public static final int settings_upload_flow = 0x7f0a0043;

		public static final int settings_version_num = 0x7f0a0048;

		public static final int sex_tip = 0x7f0a02fc;

		public static final int share_alert = 0x7f0a0143;

		public static final int share_by_copy = 0x7f0a00fc;

		public static final int share_by_email = 0x7f0a00fb;

		public static final int share_by_mms = 0x7f0a00fa;

		public static final int share_desctription = 0x7f0a0327;

		public static final int share_email = 0x7f0a00fe;

		public static final int share_empty = 0x7f0a0011;

		public static final int share_error = 0x7f0a0155;

		public static final int share_error_address_incorrect = 0x7f0a0162;

		public static final int share_error_detail_title = 0x7f0a015c;

		public static final int share_error_msg = 0x7f0a015a;

		public static final int share_error_msg_1 = 0x7f0a015b;

		public static final int share_error_msg_bind_error = 0x7f0a03a7;

		public static final int share_error_msg_wrong_paras = 0x7f0a03a6;

		public static final int share_file_not_exist = 0x7f0a03a5;

		public static final int share_label = 0x7f0a0326;

		public static final int share_link = 0x7f0a038b;

		public static final int share_mms = 0x7f0a00fd;

		public static final int share_other = 0x7f0a03a1;

		public static final int share_other_muti_item_text = 0x7f0a03a2;

		public static final int share_other_one_item_text = 0x7f0a03a3;

		public static final int share_overflow = 0x7f0a0147;

		public static final int share_title_receiver = 0x7f0a038c;

		public static final int share_weibo_text = 0x7f0a03a4;

		public static final int show = 0x7f0a02e6;

		public static final int size = 0x7f0a0054;

		public static final int skip = 0x7f0a0184;

		public static final int sms_retrieve = 0x7f0a01db;

		public static final int smscode = 0x7f0a0311;

		public static final int smscode_error = 0x7f0a0309;

		public static final int smscode_error_too_much = 0x7f0a030d;

		public static final int smscode_expired = 0x7f0a030a;

		public static final int smscode_over_buget = 0x7f0a030c;

		public static final int smscode_resent = 0x7f0a0314;

		public static final int smscode_resent_after_60s = 0x7f0a0315;

		public static final int smscode_sent_again = 0x7f0a0308;

		public static final int smscode_sent_to = 0x7f0a0310;

		public static final int smscode_tip = 0x7f0a0312;

		public static final int smscode_too_much = 0x7f0a030b;

		public static final int sort_by_filename_text = 0x7f0a03ae;

		public static final int sort_by_time_text = 0x7f0a03af;

		public static final int sort_dialog_title = 0x7f0a03ad;

		public static final int source_file_not_found = 0x7f0a028f;

		public static final int start = 0x7f0a00de;

		public static final int start_album_backup = 0x7f0a032d;

		public static final int status_bar_all_file_download_failed = 0x7f0a02ae;

		public static final int status_bar_all_file_upload_failed = 0x7f0a02ad;

		public static final int status_bar_backup_success_text = 0x7f0a0336;

		public static final int status_bar_download_failed_result = 0x7f0a02a8;

		public static final int status_bar_download_success = 0x7f0a02a5;

		public static final int status_bar_download_success_text = 0x7f0a02b1;

		public static final int status_bar_downloading_num = 0x7f0a02a3;

		public static final int status_bar_failed_num = 0x7f0a02a6;

		public static final int status_bar_failed_text = 0x7f0a02b0;

		public static final int status_bar_one_file_download_failed = 0x7f0a02ac;

		public static final int status_bar_one_file_download_success = 0x7f0a02ab;

		public static final int status_bar_one_file_upload_failed = 0x7f0a02aa;

		public static final int status_bar_one_file_upload_success = 0x7f0a02a9;

		public static final int status_bar_remain_num = 0x7f0a02a2;

		public static final int status_bar_upload_failed_result = 0x7f0a02a7;

		public static final int status_bar_upload_success = 0x7f0a02a4;

		public static final int status_bar_upload_success_text = 0x7f0a02af;

		public static final int status_bar_uploading_num = 0x7f0a02a1;

		public static final int status_logon = 0x7f0a0350;

		public static final int status_regist = 0x7f0a0352;

		public static final int status_title = 0x7f0a0347;

		public static final int status_unlogin = 0x7f0a0351;

		public static final int status_unregist = 0x7f0a0353;

		public static final int statusbar_backup_failed = 0x7f0a012f;

		public static final int statusbar_backup_success = 0x7f0a012e;

		public static final int statusbar_download_failed = 0x7f0a012d;

		public static final int statusbar_download_success = 0x7f0a012c;

		public static final int statusbar_downloading_tickerText = 0x7f0a0134;

		public static final int statusbar_icon_download = 0x7f0a0267;

		public static final int statusbar_start_backup_failed_num_text = 0x7f0a013f;

		public static final int statusbar_start_backup_failed_text = 0x7f0a013c;

		public static final int statusbar_start_backuped_num_text = 0x7f0a013b;

		public static final int statusbar_start_backuping_num_text = 0x7f0a013a;

		public static final int statusbar_start_backuping_tickerText = 0x7f0a0132;

		public static final int statusbar_start_download_failed_num_text = 0x7f0a0140;

		public static final int statusbar_start_download_failed_text = 0x7f0a013d;

		public static final int statusbar_start_downloaded_num_text = 0x7f0a0137;

		public static final int statusbar_start_downloading_num_text = 0x7f0a0136;

		public static final int statusbar_start_downloading_tickerText = 0x7f0a0131;

		public static final int statusbar_start_upload_failed_num_text = 0x7f0a0141;

		public static final int statusbar_start_upload_failed_text = 0x7f0a013e;

		public static final int statusbar_start_upload_tickerText = 0x7f0a0130;

		public static final int statusbar_start_uploaded_num_text = 0x7f0a0139;

		public static final int statusbar_start_uploading_num_text = 0x7f0a0138;

		public static final int statusbar_title_tickerText = 0x7f0a0135;

		public static final int statusbar_upload_failed = 0x7f0a012b;

		public static final int statusbar_upload_success = 0x7f0a012a;

		public static final int statusbar_uploading_tickerText = 0x7f0a0133;

		public static final int stoken_title = 0x7f0a034e;

		public static final int storage_dir = 0x7f0a004d;

		public static final int storage_directory = 0x7f0a023b;

		public static final int storege_sdcard = 0x7f0a015f;

		public static final int storege_sdcard2 = 0x7f0a0160;

		public static final int suggest_title = 0x7f0a0355;

		public static final int summary_default_directory = 0x7f0a0029;

		public static final int summary_download_flow = 0x7f0a002f;

		public static final int summary_upload_flow = 0x7f0a002d;

		public static final int sure = 0x7f0a031c;

		public static final int sync_off = 0x7f0a033f;

		public static final int sync_on = 0x7f0a033e;

		public static final int system_error = 0x7f0a01ca;

		public static final int system_error_msg = 0x7f0a01cb;

		public static final int system_error_reload = 0x7f0a01cc;

		public static final int task_failed = 0x7f0a00e0;

		public static final int terabyteShort = 0x7f0a0060;

		public static final int text_info = 0x7f0a0213;

		public static final int this_folder_is_empty = 0x7f0a0056;

		public static final int toast_choose_contacts_failed = 0x7f0a039b;

		public static final int toast_open_auto_sync_address = 0x7f0a02b4;

		public static final int total_free_size = 0x7f0a0212;

		public static final int tpl_not_permit = 0x7f0a0321;

		public static final int transfer_list_empty = 0x7f0a00f6;

		public static final int type = 0x7f0a0053;

		public static final int type_3gp = 0x7f0a007c;

		public static final int type_aif = 0x7f0a00bd;

		public static final int type_all = 0x7f0a0273;

		public static final int type_amr = 0x7f0a008b;

		public static final int type_apk = 0x7f0a0078;

		public static final int type_app = 0x7f0a0005;

		public static final int type_audio = 0x7f0a0002;

		public static final int type_avi = 0x7f0a00b3;

		public static final int type_backup_label_already = 0x7f0a024c;

		public static final int type_backup_label_upload = 0x7f0a0272;

		public static final int type_bmp = 0x7f0a00b4;

		public static final int type_c = 0x7f0a00c3;

		public static final int type_cplusplus = 0x7f0a00c7;

		public static final int type_cpp = 0x7f0a00c8;

		public static final int type_css = 0x7f0a0090;

		public static final int type_csv = 0x7f0a006a;

		public static final int type_cur = 0x7f0a0083;

		public static final int type_cxx = 0x7f0a00c9;

		public static final int type_doc = 0x7f0a0073;

		public static final int type_document = 0x7f0a0004;

		public static final int type_docx = 0x7f0a006e;

		public static final int type_dot = 0x7f0a0097;

		public static final int type_dotx = 0x7f0a0098;

		public static final int type_epub = 0x7f0a00cf;

		public static final int type_folder = 0x7f0a0167;

		public static final int type_gif = 0x7f0a0080;

		public static final int type_gz = 0x7f0a0086;

		public static final int type_h = 0x7f0a00c2;

		public static final int type_hh = 0x7f0a00c5;

		public static final int type_hplusplus = 0x7f0a00c4;

		public static final int type_hs = 0x7f0a00ca;

		public static final int type_htm = 0x7f0a0075;

		public static final int type_html = 0x7f0a0076;

		public static final int type_hxx = 0x7f0a00c6;

		public static final int type_ico = 0x7f0a00bb;

		public static final int type_imy = 0x7f0a00d1;

		public static final int type_iso = 0x7f0a0087;

		public static final int type_jar = 0x7f0a0084;

		public static final int type_java = 0x7f0a00cb;

		public static final int type_jpe = 0x7f0a0081;

		public static final int type_jpeg = 0x7f0a00b5;

		public static final int type_jpg = 0x7f0a00b6;

		public static final int type_mid = 0x7f0a008c;

		public static final int type_midi = 0x7f0a008d;

		public static final int type_mkv = 0x7f0a00d3;

		public static final int type_mov = 0x7f0a00d4;

		public static final int type_mp2 = 0x7f0a0091;

		public static final int type_mp3 = 0x7f0a00be;

		public static final int type_mp4 = 0x7f0a00a8;

		public static final int type_mpe = 0x7f0a00a9;

		public static final int type_mpeg = 0x7f0a007f;

		public static final int type_mpega = 0x7f0a00bf;

		public static final int type_mpg = 0x7f0a00aa;

		public static final int type_mpga = 0x7f0a00ab;

		public static final int type_msi = 0x7f0a0079;

		public static final int type_odb = 0x7f0a0099;

		public static final int type_odf = 0x7f0a009a;

		public static final int type_odg = 0x7f0a009b;

		public static final int type_odi = 0x7f0a009d;

		public static final int type_odm = 0x7f0a009e;

		public static final int type_ods = 0x7f0a009f;

		public static final int type_odt = 0x7f0a00a2;

		public static final int type_ogg = 0x7f0a0093;

		public static final int type_otg = 0x7f0a009c;

		public static final int type_oth = 0x7f0a00a3;

		public static final int type_other = 0x7f0a0006;

		public static final int type_ots = 0x7f0a00a0;

		public static final int type_ott = 0x7f0a00a1;

		public static final int type_pas = 0x7f0a00cc;

		public static final int type_pdf = 0x7f0a00d2;

		public static final int type_php = 0x7f0a0092;

		public static final int type_pic = 0x7f0a0003;

		public static final int type_png = 0x7f0a0082;

		public static final int type_pot = 0x7f0a0070;

		public static final int type_potx = 0x7f0a006c;

		public static final int type_pps = 0x7f0a006f;

		public static final int type_ppsx = 0x7f0a006b;

		public static final int type_ppt = 0x7f0a0071;

		public static final int type_pptx = 0x7f0a006d;

		public static final int type_qt = 0x7f0a00ac;

		public static final int type_ra = 0x7f0a00c0;

		public static final int type_ram = 0x7f0a00c1;

		public static final int type_rar = 0x7f0a0088;

		public static final int type_rm = 0x7f0a00ad;

		public static final int type_rmvb = 0x7f0a00ae;

		public static final int type_rtf = 0x7f0a00a4;

		public static final int type_svg = 0x7f0a00b7;

		public static final int type_svgz = 0x7f0a00b8;

		public static final int type_swf = 0x7f0a00a7;

		public static final int type_tar = 0x7f0a00bc;

		public static final int type_taz = 0x7f0a0089;

		public static final int type_tcl = 0x7f0a00cd;

		public static final int type_tgz = 0x7f0a008a;

		public static final int type_tif = 0x7f0a00b9;

		public static final int type_tiff = 0x7f0a00ba;

		public static final int type_torrent = 0x7f0a00a6;

		public static final int type_txt = 0x7f0a0074;

		public static final int type_umd = 0x7f0a00ce;

		public static final int type_unknown = 0x7f0a00d0;

		public static final int type_vcf = 0x7f0a007b;

		public static final int type_vcs = 0x7f0a007a;

		public static final int type_video = 0x7f0a0001;

		public static final int type_view_title = 0x7f0a0211;

		public static final int type_vsd = 0x7f0a0072;

		public static final int type_wav = 0x7f0a008f;

		public static final int type_wm = 0x7f0a007e;

		public static final int type_wma = 0x7f0a008e;

		public static final int type_wmd = 0x7f0a00b0;

		public static final int type_wmv = 0x7f0a00b1;

		public static final int type_wmx = 0x7f0a007d;

		public static final int type_wmz = 0x7f0a00af;

		public static final int type_wvx = 0x7f0a00b2;

		public static final int type_xhtml = 0x7f0a00a5;

		public static final int type_xls = 0x7f0a0069;

		public static final int type_xlsx = 0x7f0a0094;

		public static final int type_xlt = 0x7f0a0095;

		public static final int type_xltx = 0x7f0a0096;

		public static final int type_xml = 0x7f0a0077;

		public static final int type_zip = 0x7f0a0085;

		public static final int uid_title = 0x7f0a034f;

		public static final int unbind = 0x7f0a01ac;

		public static final int unbind_info = 0x7f0a01b5;

		public static final int unbind_remind = 0x7f0a01b0;

		public static final int unbind_succ = 0x7f0a01b9;

		public static final int unbind_succ_title = 0x7f0a01b8;

		public static final int unknown_error = 0x7f0a02f9;

		public static final int unknown_file_type = 0x7f0a0168;

		public static final int unnamed_file = 0x7f0a0057;

		public static final int unsupported_file_to_open = 0x7f0a03d2;

		public static final int unupload = 0x7f0a0293;

		public static final int upload = 0x7f0a026c;

		public static final int upload_alert_title = 0x7f0a03ce;

		public static final int upload_complete = 0x7f0a0277;

		public static final int upload_complete_normal = 0x7f0a027d;

		public static final int upload_content_replace_all = 0x7f0a03d0;

		public static final int upload_content_replace_many = 0x7f0a03d1;

		public static final int upload_content_replace_one_only = 0x7f0a03cf;

		public static final int upload_download_upon_wifi = 0x7f0a02b2;

		public static final int upload_failed = 0x7f0a0275;

		public static final int upload_failed_no_storage_space = 0x7f0a028c;

		public static final int upload_failed_normal = 0x7f0a027b;

		public static final int upload_file_all_added = 0x7f0a0116;

		public static final int upload_file_all_dir = 0x7f0a011d;

		public static final int upload_file_all_empty = 0x7f0a0117;

		public static final int upload_file_all_large = 0x7f0a0118;

		public static final int upload_file_not_exist = 0x7f0a0112;

		public static final int upload_file_overflow = 0x7f0a0113;

		public static final int upload_file_part_dir = 0x7f0a011e;

		public static final int upload_file_part_empty = 0x7f0a011a;

		public static final int upload_file_part_empty_dir_added = 0x7f0a0121;

		public static final int upload_file_part_empty_dir_noadded = 0x7f0a0122;

		public static final int upload_file_part_large = 0x7f0a0119;

		public static final int upload_file_part_large_dir_added = 0x7f0a011f;

		public static final int upload_file_part_large_dir_noadded = 0x7f0a0120;

		public static final int upload_file_part_large_empty_added = 0x7f0a011b;

		public static final int upload_file_part_large_empty_dir_added = 0x7f0a0123;

		public static final int upload_file_part_large_empty_dir_noadded = 0x7f0a0124;

		public static final int upload_file_part_large_empty_noadded = 0x7f0a011c;

		public static final int upload_flow = 0x7f0a002c;

		public static final int upload_folder = 0x7f0a029b;

		public static final int upload_list = 0x7f0a0281;

		public static final int upload_list_empty = 0x7f0a00f7;

		public static final int upload_num_btn = 0x7f0a0296;

		public static final int upload_pause = 0x7f0a028a;

		public static final int uploaded = 0x7f0a0294;

		public static final int uploading = 0x7f0a0276;

		public static final int uploading_normal = 0x7f0a027c;

		public static final int user_guide_auto_backup_album = 0x7f0a02d1;

		public static final int user_guide_auto_sync_address = 0x7f0a02d0;

		public static final int user_has_username = 0x7f0a02f7;

		public static final int user_not_exist = 0x7f0a01f5;

		public static final int user_not_exist_retrieve = 0x7f0a01f4;

		public static final int user_not_exist_tip = 0x7f0a01f6;

		public static final int username = 0x7f0a01d1;

		public static final int username_cannot_use = 0x7f0a0302;

		public static final int username_center = 0x7f0a01d3;

		public static final int username_email = 0x7f0a02e2;

		public static final int username_exist = 0x7f0a030f;

		public static final int username_format_error = 0x7f0a02ef;

		public static final int username_format_error2 = 0x7f0a02f0;

		public static final int username_hint = 0x7f0a0182;

		public static final int username_limit = 0x7f0a02ff;

		public static final int username_not_allowed = 0x7f0a01e2;

		public static final int username_not_exists = 0x7f0a02ee;

		public static final int username_over_length = 0x7f0a0301;

		public static final int username_reg = 0x7f0a01d2;

		public static final int username_registed = 0x7f0a0300;

		public static final int username_rules = 0x7f0a01e1;

		public static final int username_sugg = 0x7f0a01f0;

		public static final int username_tip = 0x7f0a02dd;

		public static final int username_tip2 = 0x7f0a02dc;

		public static final int username_title = 0x7f0a0348;

		public static final int verify = 0x7f0a01c1;

		public static final int verify_background = 0x7f0a01c9;

		public static final int verify_code = 0x7f0a01c5;

		public static final int verify_code_err = 0x7f0a01c8;

		public static final int verify_code_title = 0x7f0a020d;

		public static final int verify_failed = 0x7f0a01c2;

		public static final int verify_failed_info = 0x7f0a01c4;

		public static final int verify_user_failed_info = 0x7f0a01c6;

		public static final int verifycode = 0x7f0a016d;

		public static final int verifycode_hint = 0x7f0a02e4;

		public static final int verifycode_input_error = 0x7f0a02f2;

		public static final int verifycode_input_error2 = 0x7f0a02f3;

		public static final int verifycode_tip = 0x7f0a02e0;

		public static final int version_info = 0x7f0a022e;

		public static final int version_too_old = 0x7f0a0322;

		public static final int video = 0x7f0a033d;

		public static final int wait_for_wifi = 0x7f0a02b9;

		public static final int waiting = 0x7f0a010f;

		public static final int waiting_for_net = 0x7f0a0291;

		public static final int waiting_for_wifi = 0x7f0a0290;

		public static final int warning_summary = 0x7f0a002b;

		public static final int weak_pass_tip_btn = 0x7f0a0201;

		public static final int weak_pass_tip_on_login = 0x7f0a0200;

		public static final int weak_pass_tip_title = 0x7f0a01ff;

		public static final int weak_passwd = 0x7f0a018e;

		public static final int weak_passwd_info = 0x7f0a0192;

		public static final int weak_passwd_msg = 0x7f0a0193;

		public static final int weak_passwd_tip = 0x7f0a0195;

		public static final int weak_passwd_title = 0x7f0a0194;

		public static final int weak_password = 0x7f0a0305;

		public static final int webview_error_back_button = 0x7f0a03d4;

		public static final int webview_error_fail_connection = 0x7f0a03d6;

		public static final int webview_error_file_not_found = 0x7f0a03d5;

		public static final int webview_error_retry_button = 0x7f0a03d3;

		public static final int welcome = 0x7f0a0012;

		public static final int wifi_dialog_cancel = 0x7f0a02bc;

		public static final int wifi_dialog_confirm = 0x7f0a02bd;

		public static final int wifi_dialog_contents = 0x7f0a02bb;

		public static final int wifi_dialog_contents_2g3g = 0x7f0a02c2;

		public static final int wifi_dialog_continue = 0x7f0a02c0;

		public static final int wifi_dialog_start_wifi_only = 0x7f0a02c1;

		public static final int wifi_dialog_stop = 0x7f0a02bf;

		public static final int wifi_dialog_tips = 0x7f0a02ba;

		public static final int wifi_dialog_users_guide = 0x7f0a02be;

		public static final int wifi_download_only_no_wifi_toast = 0x7f0a02c5;

		public static final int wifi_download_only_no_wifi_toast_large = 0x7f0a02c6;

		public static final int wifi_download_upload_only_close_toast = 0x7f0a02c3;

		public static final int wifi_download_upload_only_open_toast = 0x7f0a02c8;

		public static final int wifi_is_ready = 0x7f0a02b8;

		public static final int wifi_upload_only_no_wifi_toast = 0x7f0a02c4;

		public static final int wifi_warning = 0x7f0a002a;

		public static final int yes = 0x7f0a016b;
	}

	public static final class style {

		public static final int BaiduNetDiskDialogBackgroundstyle = 0x7f0c0055;

		public static final int BaiduNetDiskDialogTheme = 0x7f0c0054;

		public static final int BottomBar = 0x7f0c0036;

		public static final int ChooseAppDialogStyle = 0x7f0c0058;

		public static final int CustomWindowTitleText = 0x7f0c004d;

		public static final int DialogWindowTitle = 0x7f0c0041;

		public static final int EditCheckboxStyle = 0x7f0c0050;

		public static final int ImagePreViewLoadingDialogBackgroundstyle = 0x7f0c0057;

		public static final int NetDisk = 0x7f0c0059;

		public static final int NetDisk_TextAppearance = 0x7f0c005b;

		public static final int NetDisk_TextAppearance_ChooseAppTitle = 0x7f0c0063;

		public static final int NetDisk_TextAppearance_Content = 0x7f0c006d;

		public static final int NetDisk_TextAppearance_Content_BlackWhiteReverse = 0x7f0c0070;

		public static final int NetDisk_TextAppearance_Content_BlueWhiteReverse = 0x7f0c0072;

		public static final int NetDisk_TextAppearance_Content_Gray = 0x7f0c006e;

		public static final int NetDisk_TextAppearance_Content_GrayWhiteReverse = 0x7f0c0071;

		public static final int NetDisk_TextAppearance_Content_White = 0x7f0c006f;

		public static final int NetDisk_TextAppearance_Large = 0x7f0c005c;

		public static final int NetDisk_TextAppearance_Large_BlackWhiteReverse = 0x7f0c005f;

		public static final int NetDisk_TextAppearance_Large_Gray = 0x7f0c005d;

		public static final int NetDisk_TextAppearance_Large_GrayWhiteReverse = 0x7f0c0060;

		public static final int NetDisk_TextAppearance_Large_White = 0x7f0c005e;

		public static final int NetDisk_TextAppearance_Middle = 0x7f0c0061;

		public static final int NetDisk_TextAppearance_Middle_BlackWhiteReverse = 0x7f0c0065;

		public static final int NetDisk_TextAppearance_Middle_Gray = 0x7f0c0062;

		public static final int NetDisk_TextAppearance_Middle_GrayWhiteReverse = 0x7f0c0066;

		public static final int NetDisk_TextAppearance_Middle_White = 0x7f0c0064;

		public static final int NetDisk_TextAppearance_Small = 0x7f0c0067;

		public static final int NetDisk_TextAppearance_Small_BlackWhiteReverse = 0x7f0c006b;

		public static final int NetDisk_TextAppearance_Small_Gray = 0x7f0c0069;

		public static final int NetDisk_TextAppearance_Small_GrayWhiteReverse = 0x7f0c006c;

		public static final int NetDisk_TextAppearance_Small_Red = 0x7f0c0068;

		public static final int NetDisk_TextAppearance_Small_White = 0x7f0c006a;

		public static final int NetDisk_Theme = 0x7f0c005a;

		public static final int NetdiskWindowTitleBaidu = 0x7f0c001b;

		public static final int NewWindowTitleBackground = 0x7f0c0019;

		public static final int NoPreviewRiceThemeTrans = 0x7f0c0000;

		public static final int PreViewDialogBackgroundstyle = 0x7f0c0056;

		public static final int SapiTheme = 0x7f0c0073;

		public static final int SettingsEditCheckboxStyle = 0x7f0c0051;

		public static final int SortCheckboxStyle = 0x7f0c0053;

		public static final int StatusBarBackground = 0x7f0c004b;

		public static final int StatusBarProgressBar = 0x7f0c0074;

		public static final int TextAppearanceStatusBarContent = 0x7f0c004f;

		public static final int TextAppearanceStatusBarTitle = 0x7f0c004e;

		public static final int TextAppearance_BaiduTitleButton = 0x7f0c0037;

		public static final int TextAppearance_DialogWindowTitle = 0x7f0c0040;

		public static final int TitleTheme = 0x7f0c0049;

		public static final int TitleThemeBg = 0x7f0c004a;

		public static final int Type_TextView = 0x7f0c0032;

		public static final int Type_TextView_Large = 0x7f0c0033;

		public static final int Type_TextView_Small = 0x7f0c0034;

		public static final int UserGuidCheckboxStyle = 0x7f0c0052;

		public static final int WindowTitleBackground = 0x7f0c0018;

		public static final int WindowTitleBaidu = 0x7f0c001a;

		public static final int Yi = 0x7f0c0001;

		public static final int Yi_Animation = 0x7f0c003a;

		public static final int Yi_Animation_PopupMenu = 0x7f0c003b;

		public static final int Yi_Animation_PopupSubMenu = 0x7f0c003c;

		public static final int Yi_ListItem = 0x7f0c002d;

		public static final int Yi_ListItem_TextAppearance = 0x7f0c002e;

		public static final int Yi_ListItem_TextAppearance_Large = 0x7f0c002f;

		public static final int Yi_ListItem_TextAppearance_Medium = 0x7f0c0030;

		public static final int Yi_ListItem_TextAppearance_Medium_normal = 0x7f0c0031;

		public static final int Yi_ListItem_TextAppearance_Small = 0x7f0c0035;

		public static final int Yi_Preference = 0x7f0c0038;

		public static final int Yi_Preference_Category = 0x7f0c0039;

		public static final int Yi_TextAppearance = 0x7f0c001c;

		public static final int Yi_TextAppearance_Big = 0x7f0c001d;

		public static final int Yi_TextAppearance_Info_Large = 0x7f0c0027;

		public static final int Yi_TextAppearance_Large = 0x7f0c001f;

		public static final int Yi_TextAppearance_Large_Inverse = 0x7f0c0021;

		public static final int Yi_TextAppearance_Large_bind = 0x7f0c0020;

		public static final int Yi_TextAppearance_Medium = 0x7f0c0022;

		public static final int Yi_TextAppearance_Medium_Inverse = 0x7f0c0023;

		public static final int Yi_TextAppearance_Normal = 0x7f0c001e;

		public static final int Yi_TextAppearance_Setting_Large = 0x7f0c0026;

		public static final int Yi_TextAppearance_Setting_Small = 0x7f0c0025;

		public static final int Yi_TextAppearance_Small = 0x7f0c0024;

		public static final int Yi_TextAppearance_Small_Inverse = 0x7f0c0028;

		public static final int Yi_TextAppearance_Small_Inverse_Shadow = 0x7f0c002c;

		public static final int Yi_TextAppearance_Widget = 0x7f0c0029;

		public static final int Yi_TextAppearance_Widget_ButtonGroup = 0x7f0c002b;

		public static final int Yi_TextAppearance_Widget_TabWidget = 0x7f0c002a;

		public static final int Yi_Theme = 0x7f0c0002;

		public static final int Yi_Theme_Dialog = 0x7f0c0042;

		public static final int Yi_Theme_Dialog_DateTimePicker = 0x7f0c0043;

		public static final int Yi_Theme_NoTitleBar = 0x7f0c0004;

		public static final int Yi_Theme_NoTitleBar_Fullscreen = 0x7f0c0005;

		public static final int Yi_Theme_Translucent = 0x7f0c0003;

		public static final int Yi_Theme_Translucent_NoTitleBar = 0x7f0c0048;

		public static final int Yi_Widget = 0x7f0c0006;

		public static final int Yi_Widget_AbsListView = 0x7f0c0007;

		public static final int Yi_Widget_Button = 0x7f0c0009;

		public static final int Yi_Widget_Button_ClearList = 0x7f0c000b;

		public static final int Yi_Widget_Button_Green = 0x7f0c000c;

		public static final int Yi_Widget_Button_List = 0x7f0c000a;

		public static final int Yi_Widget_Button_Red = 0x7f0c003e;

		public static final int Yi_Widget_Button_Search = 0x7f0c0044;

		public static final int Yi_Widget_Button_Sub = 0x7f0c003f;

		public static final int Yi_Widget_EditText = 0x7f0c0045;

		public static final int Yi_Widget_EditText_Baidu = 0x7f0c0046;

		public static final int Yi_Widget_EditText_Baidu_Search = 0x7f0c0047;

		public static final int Yi_Widget_FunctionBar = 0x7f0c000d;

		public static final int Yi_Widget_FunctionBarItem = 0x7f0c000e;

		public static final int Yi_Widget_FunctionBarItem_Red = 0x7f0c000f;

		public static final int Yi_Widget_ListView = 0x7f0c0008;

		public static final int Yi_Widget_PopupMenu = 0x7f0c003d;

		public static final int Yi_Widget_ProgressBar = 0x7f0c0010;

		public static final int Yi_Widget_ProgressBar_Horizontal = 0x7f0c0013;

		public static final int Yi_Widget_ProgressBar_Large = 0x7f0c0012;

		public static final int Yi_Widget_ProgressBar_Small = 0x7f0c0011;

		public static final int Yi_Widget_TabWidget = 0x7f0c0014;

		public static final int Yi_Widget_TextView = 0x7f0c0015;

		public static final int Yi_Widget_TextView_ListSeparator = 0x7f0c0016;

		public static final int Yi_Widget_TextView_ListSeparator_PreferenceCategory = 0x7f0c0017;

		public static final int album_backup_dialog = 0x7f0c0075;

		public static final int notitledialog = 0x7f0c004c;
	}

	public static final class styleable {

		public static final int ButtonGroup_buttonLength = 1;

		public static final int ButtonGroup_buttonNumber = 0;

		public static final int PopupMenu_itemMargin = 4;

		public static final int PopupMenu_paddingBottom = 3;

		public static final int PopupMenu_paddingLeft = 0;

		public static final int PopupMenu_paddingRight = 1;

		public static final int PopupMenu_paddingTop = 2;

		public static final int Yi_Theme_buttonStyleGreen = 6;

		public static final int Yi_Theme_buttonStyleRed = 12;

		public static final int Yi_Theme_buttonStyleSub = 13;

		public static final int Yi_Theme_clearButtonStyle = 8;

		public static final int Yi_Theme_contentAreaTopImage = 9;

		public static final int Yi_Theme_editTextStyle = 14;

		public static final int Yi_Theme_functionBarItemBlueStyle = 5;

		public static final int Yi_Theme_functionBarItemGreenStyle = 4;

		public static final int Yi_Theme_functionBarItemRedStyle = 3;

		public static final int Yi_Theme_functionBarItemStyle = 2;

		public static final int Yi_Theme_functionBarStyle = 1;

		public static final int Yi_Theme_indicatorStylePlay = 16;

		public static final int Yi_Theme_listButtonStyle = 7;

		public static final int Yi_Theme_popupMenuStyle = 11;

		public static final int Yi_Theme_searchEditTextStyle = 15;

		public static final int Yi_Theme_windowTitleBackground = 0;

		public static final int Yi_Theme_windowTitleButton = 10;

		public static final int[] ButtonGroup = { 0x7f010016, 0x7f010017 };

		public static final int[] PopupMenu = { 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015 };

		public static final int[] Yi_Theme = { 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004,
				0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c,
				0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010 };
	}

	public static final class xml {

		public static final int mimetypes = 0x7f050000;

		public static final int settings = 0x7f050001;

		public static final int windowsfiletypes = 0x7f050002;
	}
}
