package com.example.aaafilebroswer;

/**
 * <p> 编译时自动生成的R文件，用于获取资源文件信息。请勿编辑</p>
 */
public final class R {

	public static final class drawable {
		public static final int back = 0x7f020000;
		public static final int btn_select_noshape = 0x7f020001;
		public static final int butten_pressed = 0x7f020002;
		public static final int butten_unpress = 0x7f020003;
		public static final int button_shape = 0x7f020004;
		public static final int button_shape_corners_5 = 0x7f020005;
		public static final int button_shape_corners_5_fill = 0x7f020006;
		public static final int button_shape_corners_5_r = 0x7f020007;
		public static final int check_no = 0x7f020008;
		public static final int check_ok = 0x7f020009;
		public static final int checkbox_select = 0x7f02000a;
		public static final int checkbox_shape_false = 0x7f02000b;
		public static final int checkbox_shape_selecter = 0x7f02000c;
		public static final int checkbox_shape_true = 0x7f02000d;
		public static final int choose_head_image = 0x7f02000e;
		public static final int dailog_shape = 0x7f02000f;
		public static final int dark_dot = 0x7f020010;
		public static final int defaut_user_head_img = 0x7f020011;
		public static final int dot = 0x7f020012;
		public static final int guide_350_01 = 0x7f020013;
		public static final int guide_350_02 = 0x7f020014;
		public static final int guide_350_03 = 0x7f020015;
		public static final int guide_350_04 = 0x7f020016;
		public static final int ic_laucher_fileder = 0x7f020017;
		public static final int ic_launcher = 0x7f020018;
		public static final int icon_android = 0x7f020019;
		public static final int icon_excel = 0x7f02001a;
		public static final int icon_fouder = 0x7f02001b;
		public static final int icon_html = 0x7f02001c;
		public static final int icon_move = 0x7f02001d;
		public static final int icon_music = 0x7f02001e;
		public static final int icon_txt = 0x7f02001f;
		public static final int icon_unknow = 0x7f020020;
		public static final int icon_word = 0x7f020021;
		public static final int load_bg = 0x7f020022;
		public static final int load_btn_select_ok = 0x7f020023;
		public static final int load_password = 0x7f020024;
		public static final int load_user = 0x7f020025;
		public static final int loading = 0x7f020026;
		public static final int logo = 0x7f020027;
		public static final int menu_3_cancel = 0x7f020028;
		public static final int menu_3_new = 0x7f020029;
		public static final int menu_3_ok = 0x7f02002a;
		public static final int menu_bg = 0x7f02002b;
		public static final int menu_cloud = 0x7f02002c;
		public static final int menu_delete = 0x7f02002d;
		public static final int menu_down = 0x7f02002e;
		public static final int menu_move = 0x7f02002f;
		public static final int menu_new = 0x7f020030;
		public static final int menu_ok = 0x7f020031;
		public static final int menu_refresh = 0x7f020032;
		public static final int menu_rename = 0x7f020033;
		public static final int menu_search = 0x7f020034;
		public static final int menu_setting = 0x7f020035;
		public static final int menu_share = 0x7f020036;
		public static final int menu_sort = 0x7f020037;
		public static final int menu_trash = 0x7f020038;
		public static final int menu_trash_s = 0x7f020039;
		public static final int ok = 0x7f02003a;
		public static final int please_login = 0x7f02003b;
		public static final int register_bg = 0x7f02003c;
		public static final int right = 0x7f02003d;
		public static final int secend = 0x7f02003e;
		public static final int sort_small_bg = 0x7f02003f;
		public static final int sorted_apk = 0x7f020040;
		public static final int sorted_cloud = 0x7f020041;
		public static final int sorted_doc = 0x7f020042;
		public static final int sorted_down = 0x7f020043;
		public static final int sorted_menu_button_select_scend = 0x7f020044;
		public static final int sorted_menu_button_shape_scend = 0x7f020045;
		public static final int sorted_movie = 0x7f020046;
		public static final int sorted_music = 0x7f020047;
		public static final int sorted_picture = 0x7f020048;
		public static final int sorted_small_item_bg = 0x7f020049;
		public static final int storage_menu_button_select = 0x7f02004a;
		public static final int storage_menu_button_shape = 0x7f02004b;
		public static final int storage_setting_select = 0x7f02004c;
		public static final int storage_setting_shape_for_select = 0x7f02004d;
		public static final int storage_top_path_bg = 0x7f02004e;
		public static final int switch_groove_copy = 0x7f02004f;
		public static final int switch_off = 0x7f020050;
		public static final int switch_on = 0x7f020051;
		public static final int switch_toggle_copy2 = 0x7f020052;
		public static final int text_shape = 0x7f020053;
		public static final int welcome_android = 0x7f020054;
		public static final int whats_new_start_btn = 0x7f020055;
		public static final int white_dot = 0x7f020056;

	}

	public static final class id {
		public static final int GridView = 0x7f090057;
		public static final int Storage_FrameLayout_menu = 0x7f090077;
		public static final int Storage_FrameLayout_menu_linear = 0x7f09005d;
		public static final int Storage_relative_layout = 0x7f090067;
		public static final int about = 0x7f09003f;
		public static final int about_textView = 0x7f090000;
		public static final int apk_count_textView = 0x7f090014;
		public static final int but_left = 0x7f090022;
		public static final int but_right = 0x7f090001;
		public static final int choose_sort_type_radioGrop = 0x7f09000c;
		public static final int cloud_imageBtn_back = 0x7f090015;
		public static final int cloud_listview = 0x7f090016;
		public static final int cloud_menu = 0x7f090017;
		public static final int cloud_menu_delete = 0x7f090018;
		public static final int cloud_menu_down = 0x7f090019;
		public static final int cloud_menu_refresh = 0x7f09001a;
		public static final int container = 0x7f090003;
		public static final int delet_menu = 0x7f09007f;
		public static final int detail_menu = 0x7f090081;
		public static final int drawer_layout = 0x7f090002;
		public static final int grid_item_checkbox = 0x7f090027;
		public static final int grid_item_imageview = 0x7f090026;
		public static final int image_count_textView = 0x7f090013;
		public static final int include_progress = 0x7f090052;
		public static final int iv_start_weibo = 0x7f09007e;
		public static final int list = 0x7f090076;
		public static final int list_item_checkbox = 0x7f09001e;
		public static final int list_item_creatTime = 0x7f09001d;
		public static final int list_item_icon = 0x7f09001b;
		public static final int list_item_lastTime = 0x7f09002b;
		public static final int list_item_name = 0x7f09001c;
		public static final int list_item_path = 0x7f09002a;
		public static final int list_parent_text = 0x7f090020;
		public static final int ll = 0x7f090029;
		public static final int load_login_btn = 0x7f09002e;
		public static final int load_password_text = 0x7f09002d;
		public static final int load_regist_btn = 0x7f09002f;
		public static final int load_username_text = 0x7f09002c;
		public static final int main_topwidget = 0x7f090009;
		public static final int menu_item_1 = 0x7f090078;
		public static final int menu_item_1_image = 0x7f090079;
		public static final int menu_item_1_text = 0x7f09007a;
		public static final int menu_item_2 = 0x7f09007b;
		public static final int menu_item_2_image = 0x7f09005f;
		public static final int menu_item_2_text = 0x7f090060;
		public static final int menu_item_3 = 0x7f09007c;
		public static final int menu_item_3_image = 0x7f090062;
		public static final int menu_item_3_text = 0x7f090063;
		public static final int menu_item_4 = 0x7f09007d;
		public static final int menu_item_4_image = 0x7f090065;
		public static final int menu_item_4_text = 0x7f090066;
		public static final int menu_item_refresh = 0x7f090061;
		public static final int menu_item_search = 0x7f09005e;
		public static final int menu_item_setting = 0x7f090064;
		public static final int move_menu = 0x7f090080;
		public static final int movie_count_textView = 0x7f090012;
		public static final int music_count_textView = 0x7f090011;
		public static final int music_count_textView_layout = 0x7f090010;
		public static final int no_id = 0x7f09001f;
		public static final int pager = 0x7f09000a;
		public static final int path_1 = 0x7f090069;
		public static final int path_1_text = 0x7f09006a;
		public static final int path_2 = 0x7f09006c;
		public static final int path_2_text = 0x7f09006d;
		public static final int path_3 = 0x7f09006f;
		public static final int path_3_text = 0x7f090070;
		public static final int path_4 = 0x7f090072;
		public static final int path_4_text = 0x7f090073;
		public static final int register_choose_head_img = 0x7f090031;
		public static final int register_choose_head_img_text = 0x7f09003b;
		public static final int register_head_image = 0x7f090032;
		public static final int register_honey_name_text = 0x7f090030;
		public static final int register_password_2_layout = 0x7f090035;
		public static final int register_password_text_1 = 0x7f090034;
		public static final int register_password_text_2 = 0x7f090036;
		public static final int register_summit_btn = 0x7f090037;
		public static final int register_username_text = 0x7f090033;
		public static final int search_count_textView = 0x7f09005a;
		public static final int search_editText = 0x7f090059;
		public static final int search_listView = 0x7f09005b;
		public static final int see_image_imageview = 0x7f090038;
		public static final int side_fragment = 0x7f09000b;
		public static final int sortType_byName = 0x7f09000d;
		public static final int sortType_bySize = 0x7f09000e;
		public static final int sortType_byTime = 0x7f09000f;
		public static final int sorted_apk_but = 0x7f09004c;
		public static final int sorted_button = 0x7f090005;
		public static final int sorted_button_text = 0x7f090006;
		public static final int sorted_circelProgress = 0x7f090053;
		public static final int sorted_cloud_but = 0x7f090050;
		public static final int sorted_details_listView = 0x7f090025;
		public static final int sorted_doc_but = 0x7f09004e;
		public static final int sorted_down_but = 0x7f090044;
		public static final int sorted_linaer_all = 0x7f090043;
		public static final int sorted_linear_GridView = 0x7f090056;
		public static final int sorted_linear_details = 0x7f090055;
		public static final int sorted_linear_details_include = 0x7f090054;
		public static final int sorted_linear_search = 0x7f090058;
		public static final int sorted_menu_layout = 0x7f09005c;
		public static final int sorted_movie_but = 0x7f09004a;
		public static final int sorted_music_but = 0x7f090048;
		public static final int sorted_picture_but = 0x7f090046;
		public static final int storage_button = 0x7f090007;
		public static final int storage_button_text = 0x7f090008;
		public static final int storage_fragment_creatnewfile_edit = 0x7f090021;
		public static final int storage_fragment_renamefile_edit = 0x7f090024;
		public static final int storage_fragment_renamefile_title = 0x7f090023;
		public static final int storage_setting_about_but = 0x7f090040;
		public static final int storage_setting_back = 0x7f090039;
		public static final int storage_setting_clearCash = 0x7f090041;
		public static final int storage_setting_logout = 0x7f090042;
		public static final int storage_setting_ok = 0x7f09003a;
		public static final int storage_setting_switch_1 = 0x7f09003c;
		public static final int storage_setting_switch_2 = 0x7f09003d;
		public static final int storage_setting_switch_3 = 0x7f09003e;
		public static final int title = 0x7f090004;
		public static final int useless_RelativeLayout_1 = 0x7f090045;
		public static final int useless_RelativeLayout_2 = 0x7f090047;
		public static final int useless_RelativeLayout_3 = 0x7f090049;
		public static final int useless_RelativeLayout_4 = 0x7f09004b;
		public static final int useless_RelativeLayout_5 = 0x7f09004d;
		public static final int useless_RelativeLayout_6 = 0x7f09004f;
		public static final int useless_RelativeLayout_7 = 0x7f090051;
		public static final int useless_image_1 = 0x7f09006b;
		public static final int useless_image_2 = 0x7f09006e;
		public static final int useless_image_3 = 0x7f090071;
		public static final int useless_image_4 = 0x7f090074;
		public static final int useless_linear_1_storage = 0x7f090068;
		public static final int useless_linear_2_storage = 0x7f090075;
		public static final int viewpager = 0x7f090028;

	}

	public static final class layout {
		public static final int about_dailog_layout = 0x7f030000;
		public static final int activity_main = 0x7f030001;
		public static final int activity_main_r = 0x7f030002;
		public static final int choose_sorttype_dailog = 0x7f030003;
		public static final int circel_include_layout = 0x7f030004;
		public static final int cloud_activity_layout = 0x7f030005;
		public static final int cloud_list_child_item_layout = 0x7f030006;
		public static final int cloud_list_parent_item_layout = 0x7f030007;
		public static final int create_newfile_layout = 0x7f030008;
		public static final int dailog_rename_file_layout = 0x7f030009;
		public static final int details_include_layout = 0x7f03000a;
		public static final int grid_view_item = 0x7f03000b;
		public static final int guide = 0x7f03000c;
		public static final int image_dir_list_item = 0x7f03000d;
		public static final int list_item = 0x7f03000e;
		public static final int load_activity_layout = 0x7f03000f;
		public static final int register_activity_layout = 0x7f030010;
		public static final int see_image_layout = 0x7f030011;
		public static final int setting_activity_layout = 0x7f030012;
		public static final int setting_activity_layout_side = 0x7f030013;
		public static final int sorted_fragment = 0x7f030014;
		public static final int sorted_menu = 0x7f030015;
		public static final int splash = 0x7f030016;
		public static final int storage_fragment = 0x7f030017;
		public static final int storage_menu = 0x7f030018;
		public static final int what_new_four = 0x7f030019;
		public static final int what_new_one = 0x7f03001a;
		public static final int what_new_three = 0x7f03001b;
		public static final int what_new_two = 0x7f03001c;
	}

	public static final class menu {
		public static final int list_item = 0x7f080000;
	}

	public static final class string {
		public static final int about = 0x7f060007;
		public static final int action_settings = 0x7f060003;
		public static final int app_name = 0x7f060000;
		public static final int btn_text_back = 0x7f060029;
		public static final int btn_text_cancle = 0x7f060028;
		public static final int btn_text_sure = 0x7f060027;
		public static final int choose_aorttypr_daolog_text = 0x7f060014;
		public static final int cloud_menu_delete = 0x7f060045;
		public static final int cloud_menu_down = 0x7f060046;
		public static final int cloud_menu_refresh = 0x7f060047;
		public static final int cloud_menu_setting = 0x7f060048;
		public static final int cloud_tital = 0x7f060044;
		public static final int creat_newFile_dailog_eidt_hint = 0x7f060019;
		public static final int creat_newFile_dailog_title = 0x7f060018;
		public static final int exit_hint = 0x7f060006;
		public static final int exit_hint_user_not_login = 0x7f060005;
		public static final int hello_world = 0x7f060004;
		public static final int loadAcivity_btn_login = 0x7f06001c;
		public static final int loadAcivity_btn_register = 0x7f06001d;
		public static final int menu_item_allSelected = 0x7f060010;
		public static final int menu_item_cancle = 0x7f060012;
		public static final int menu_item_delete = 0x7f06000f;
		public static final int menu_item_move = 0x7f06000e;
		public static final int menu_item_newFile = 0x7f060008;
		public static final int menu_item_refresh = 0x7f06000a;
		public static final int menu_item_rename = 0x7f06000d;
		public static final int menu_item_search = 0x7f060009;
		public static final int menu_item_setting = 0x7f06000c;
		public static final int menu_item_share = 0x7f060013;
		public static final int menu_item_sort = 0x7f06000b;
		public static final int menu_item_upLoad = 0x7f060011;
		public static final int registerActivity_tile = 0x7f06001e;
		public static final int register_btn_choose_headimg = 0x7f060022;
		public static final int register_btn_summit = 0x7f060023;
		public static final int register_edit_password_hint_1 = 0x7f060025;
		public static final int register_edit_password_hint_2 = 0x7f060026;
		public static final int register_edit_username_hint = 0x7f060024;
		public static final int register_textview_choose_headimg = 0x7f060021;
		public static final int register_textview_honeyname = 0x7f06001f;
		public static final int register_textview_honeyname_hint = 0x7f060020;
		public static final int rename_File_dailog_eidt_hint = 0x7f06001b;
		public static final int rename_File_dailog_title = 0x7f06001a;
		public static final int settingActivity_account = 0x7f06003d;
		public static final int settingActivity_account_hint = 0x7f06003e;
		public static final int settingActivity_item_about = 0x7f060042;
		public static final int settingActivity_item_exit_acount = 0x7f060043;
		public static final int settingActivity_item_showHindFile = 0x7f06003f;
		public static final int settingActivity_item_showSmallFile = 0x7f060041;
		public static final int settingActivity_item_showSysFile = 0x7f060040;
		public static final int settingActivity_name = 0x7f06003b;
		public static final int settingActivity_name_hint = 0x7f06003c;
		public static final int settingActivity_title = 0x7f06003a;
		public static final int sort_type_by_lenght = 0x7f060017;
		public static final int sort_type_by_name = 0x7f060015;
		public static final int sort_type_by_time = 0x7f060016;
		public static final int sorted_but_apk = 0x7f06002f;
		public static final int sorted_but_cloud = 0x7f06002d;
		public static final int sorted_but_doc = 0x7f060030;
		public static final int sorted_but_down = 0x7f06002a;
		public static final int sorted_but_movie = 0x7f06002c;
		public static final int sorted_but_music = 0x7f06002b;
		public static final int sorted_but_picture = 0x7f06002e;
		public static final int sorted_serch_edit_hint = 0x7f060036;
		public static final int sorted_serch_text_defaut = 0x7f060037;
		public static final int sorted_serch_text_first = 0x7f060038;
		public static final int sorted_serch_text_last = 0x7f060039;
		public static final int sorted_small_apk = 0x7f060034;
		public static final int sorted_small_count = 0x7f060031;
		public static final int sorted_small_img = 0x7f060035;
		public static final int sorted_small_movie = 0x7f060033;
		public static final int sorted_small_music = 0x7f060032;
		public static final int title_section1 = 0x7f060001;
		public static final int title_section2 = 0x7f060002;
		public static final int weight_circle_ExternalStorage = 0x7f060049;
		public static final int weight_circle_SDCard = 0x7f06004a;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f050000;
		public static final int activity_vertical_margin = 0x7f050001;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f070000;
		public static final int AppTheme = 0x7f070002;
		public static final int button = 0x7f070001;
		public static final int sorted_item_imageview = 0x7f070003;

	}

	public static final class color {
		public static final int bg_blue = 0x7f040000;

	}

	public static final class attr {
	}
}
