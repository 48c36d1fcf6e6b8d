package cn.fennoren.hehe;

public final class R {
	public static final class anim {
		public static final int push_down_out = 0x7f040000;
		public static final int push_up_in = 0x7f040001;
	}

	public static final class attr {
		public static final int maxHeight = 0x7f010000;
	}

	public static final class color {
		public static final int app_main_color = 0x7f05000a;
		public static final int avoscloud_feedback_back_background = 0x7f050002;
		public static final int avoscloud_feedback_input_wrap_background = 0x7f050006;
		public static final int avoscloud_feedback_text_gray = 0x7f050005;
		public static final int avoscloud_feedback_thread_actionbar_blue = 0x7f050004;
		public static final int avoscloud_feedback_thread_header_background = 0x7f050003;
		public static final int avoscloud_feedback_white = 0x7f050001;
		public static final int avoscloud_timestamp_gray = 0x7f050000;
		public static final int border = 0x7f050010;
		public static final int contact_list_item_bg_click = 0x7f050016;
		public static final int contact_list_item_bg_nor = 0x7f050015;
		public static final int content_list_divider = 0x7f050011;
		public static final int content_picture_mask = 0x7f050012;
		public static final int dialog_bg = 0x7f050013;
		public static final int dialog_divider_color = 0x7f050014;
		public static final int dialog_edittext_border_focused = 0x7f050019;
		public static final int dialog_edittext_border_normal = 0x7f050018;
		public static final int list_item_background_pressed = 0x7f050017;
		public static final int menu_devider_color = 0x7f05001a;
		public static final int menu_normal_color = 0x7f05001c;
		public static final int menu_pressed_color = 0x7f05001b;
		public static final int preview_bg = 0x7f05001d;
		public static final int text_black = 0x7f05000c;
		public static final int text_blue = 0x7f05000e;
		public static final int text_gray = 0x7f05000d;
		public static final int text_red = 0x7f05000f;
		public static final int text_white = 0x7f05000b;
		public static final int topbar_border = 0x7f05001e;
		public static final int transparent = 0x7f050008;
		public static final int white = 0x7f050007;
		public static final int window_background = 0x7f050009;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f07000c;
		public static final int activity_vertical_margin = 0x7f07000d;
		public static final int article_item_height = 0x7f070005;
		public static final int article_text_padding_bottom = 0x7f07000a;
		public static final int article_text_padding_left = 0x7f070007;
		public static final int article_text_padding_right = 0x7f070009;
		public static final int article_text_padding_top = 0x7f070008;
		public static final int article_text_size = 0x7f070006;
		public static final int border_width = 0x7f070000;
		public static final int common_dialog_bottom_height = 0x7f070019;
		public static final int common_dialog_bottom_margin_left_right = 0x7f070021;
		public static final int common_dialog_bottom_size = 0x7f07001c;
		public static final int common_dialog_date_pick_down_arrow_margin_bottom = 0x7f07001a;
		public static final int common_dialog_list_item_text_size = 0x7f07001e;
		public static final int common_dialog_list_margin_bottom = 0x7f07001f;
		public static final int common_dialog_message_size = 0x7f070020;
		public static final int common_dialog_single_list_item_height = 0x7f07001d;
		public static final int common_dialog_title_height = 0x7f070018;
		public static final int common_dialog_title_size = 0x7f07001b;
		public static final int custom_dialog_bottom_button_height = 0x7f07000e;
		public static final int custom_dialog_content_padding = 0x7f07000f;
		public static final int custom_dialog_input_item_height = 0x7f070013;
		public static final int custom_dialog_input_item_left_edge_margin = 0x7f070014;
		public static final int custom_dialog_input_item_left_edge_padding = 0x7f070016;
		public static final int custom_dialog_input_item_top_edge_padding = 0x7f070017;
		public static final int custom_dialog_input_item_top_margin = 0x7f070015;
		public static final int custom_dialog_multi_choice_item_height = 0x7f070011;
		public static final int custom_dialog_single_choice_item_height = 0x7f070010;
		public static final int custom_input_dialog_min_height = 0x7f070012;
		public static final int progress_bar_size = 0x7f07000b;
		public static final int refresh_bar_height = 0x7f070004;
		public static final int text_size_large = 0x7f070003;
		public static final int text_size_normal = 0x7f070002;
		public static final int text_size_small = 0x7f070001;
		public static final int topbar_button_padding = 0x7f070024;
		public static final int topbar_button_width_min = 0x7f070023;
		public static final int topbar_height = 0x7f070022;
		public static final int topbar_message_height = 0x7f070025;
		public static final int topbar_message_left = 0x7f070027;
		public static final int topbar_message_padding = 0x7f070029;
		public static final int topbar_message_textsize = 0x7f07002a;
		public static final int topbar_message_top = 0x7f070028;
		public static final int topbar_message_width = 0x7f070026;
	}

	public static final class drawable {
		public static final int alert_btn_bg = 0x7f020000;
		public static final int avoscloud_feedback_dev_reply_background = 0x7f020001;
		public static final int avoscloud_feedback_thread_actionbar_back = 0x7f020002;
		public static final int avoscloud_feedback_user_reply_background = 0x7f020003;
		public static final int btn_comment = 0x7f020004;
		public static final int btn_comment_normal = 0x7f020005;
		public static final int btn_comment_pressed = 0x7f020006;
		public static final int contact_list_item_bg = 0x7f020007;
		public static final int cursor_bg = 0x7f020008;
		public static final int dialog_bg = 0x7f020009;
		public static final int dialog_bottom_bg = 0x7f02000a;
		public static final int dialog_button_left_normal = 0x7f02000b;
		public static final int dialog_button_left_pressed = 0x7f02000c;
		public static final int dialog_button_right_normal = 0x7f02000d;
		public static final int dialog_button_right_pressed = 0x7f02000e;
		public static final int dialog_button_single_click = 0x7f02000f;
		public static final int dialog_button_single_nor = 0x7f020010;
		public static final int dialog_button_single_normal = 0x7f020011;
		public static final int dialog_button_single_pressed = 0x7f020012;
		public static final int dialog_edittext_bg = 0x7f020013;
		public static final int dialog_edittext_bg_focused = 0x7f020014;
		public static final int dialog_edittext_bg_normal = 0x7f020015;
		public static final int dialog_list_item_bottom_bg_pressed = 0x7f020016;
		public static final int dialog_middle_bg = 0x7f020017;
		public static final int dialog_top_bg = 0x7f020018;
		public static final int dialog_top_white_bg = 0x7f020019;
		public static final int eye = 0x7f02001a;
		public static final int eyebrows = 0x7f02001b;
		public static final int ic_add_image = 0x7f02001c;
		public static final int ic_auth_weibo = 0x7f02001d;
		public static final int ic_auth_weixin = 0x7f02001e;
		public static final int ic_fans = 0x7f02001f;
		public static final int ic_launcher = 0x7f020020;
		public static final int ic_level = 0x7f020021;
		public static final int ic_topbar_add = 0x7f020022;
		public static final int ic_topbar_close = 0x7f020023;
		public static final int ic_topbar_confirm = 0x7f020024;
		public static final int ic_topbar_more = 0x7f020025;
		public static final int ic_topbar_profile = 0x7f020026;
		public static final int ic_topbar_title = 0x7f020027;
		public static final int icon_radio = 0x7f020028;
		public static final int icon_radio_checked = 0x7f020029;
		public static final int icon_radio_off = 0x7f02002a;
		public static final int icon_radio_on = 0x7f02002b;
		public static final int s_dialog_button_left = 0x7f02002c;
		public static final int s_dialog_button_right = 0x7f02002d;
		public static final int s_dialog_button_single = 0x7f02002e;
		public static final int s_dialog_list_item_bg = 0x7f02002f;
		public static final int s_dialog_list_item_bottom_bg = 0x7f020030;
		public static final int s_icon_radiobutton = 0x7f020031;
		public static final int splash = 0x7f020032;
		public static final int splash_background = 0x7f020033;
		public static final int topbar_bg = 0x7f020034;
		public static final int topbar_message = 0x7f020035;
	}

	public static final class id {
		public static final int RadioCheck = 0x7f090033;
		public static final int TextView_Name = 0x7f090032;
		public static final int add_picture = 0x7f09000b;
		public static final int author = 0x7f090004;
		public static final int author_detail = 0x7f090013;
		public static final int avatar = 0x7f090014;
		public static final int avoscloud_feedback_actionbar_back = 0x7f090023;
		public static final int avoscloud_feedback_actionbar_title = 0x7f090024;
		public static final int avoscloud_feedback_add_image = 0x7f09001b;
		public static final int avoscloud_feedback_contact = 0x7f09001e;
		public static final int avoscloud_feedback_content = 0x7f090020;
		public static final int avoscloud_feedback_functional_wrap = 0x7f09001a;
		public static final int avoscloud_feedback_image = 0x7f090021;
		public static final int avoscloud_feedback_input = 0x7f09001d;
		public static final int avoscloud_feedback_input_wrapper = 0x7f090019;
		public static final int avoscloud_feedback_send = 0x7f09001c;
		public static final int avoscloud_feedback_thread_list = 0x7f09001f;
		public static final int avoscloud_feedback_timestamp = 0x7f090022;
		public static final int btn_comment = 0x7f090036;
		public static final int btn_negative = 0x7f09002e;
		public static final int btn_neutral = 0x7f09002f;
		public static final int btn_positive = 0x7f090030;
		public static final int btn_signup = 0x7f09003a;
		public static final int comment = 0x7f090006;
		public static final int comment_count = 0x7f090005;
		public static final int common_list_view = 0x7f09002a;
		public static final int container = 0x7f090002;
		public static final int content = 0x7f090003;
		public static final int contentPicture = 0x7f09000f;
		public static final int contentText = 0x7f090010;
		public static final int content_list = 0x7f090008;
		public static final int content_tips = 0x7f09000c;
		public static final int dialog_bottom = 0x7f09002d;
		public static final int dialog_content = 0x7f090029;
		public static final int dialog_frame = 0x7f090025;
		public static final int dialog_msg = 0x7f09002c;
		public static final int dialog_msg_panel = 0x7f09002b;
		public static final int dialog_title = 0x7f090027;
		public static final int dialog_title_layout = 0x7f090026;
		public static final int level = 0x7f090016;
		public static final int list = 0x7f090018;
		public static final int list_header = 0x7f090017;
		public static final int loading = 0x7f090011;
		public static final int login_by_weibo = 0x7f090038;
		public static final int login_by_weixin = 0x7f090037;
		public static final int password = 0x7f090039;
		public static final int picture = 0x7f09000d;
		public static final int picture_mask = 0x7f09000e;
		public static final int progress = 0x7f090009;
		public static final int text1 = 0x7f090031;
		public static final int tip = 0x7f090035;
		public static final int title = 0x7f090034;
		public static final int title_divider = 0x7f090028;
		public static final int toolbar = 0x7f09000a;
		public static final int top_space = 0x7f090012;
		public static final int topbar = 0x7f090007;
		public static final int topbar_left = 0x7f090000;
		public static final int topbar_right = 0x7f090001;
		public static final int tui_dialog_content_edittext = 0x7f09003c;
		public static final int tui_dialog_content_textview = 0x7f09003b;
		public static final int tui_dialog_progress_msg = 0x7f09003e;
		public static final int tui_dialog_progressbar = 0x7f09003d;
		public static final int username = 0x7f090015;
	}

	public static final class layout {
		public static final int activity_detail = 0x7f030000;
		public static final int activity_home = 0x7f030001;
		public static final int activity_post = 0x7f030002;
		public static final int activity_preview = 0x7f030003;
		public static final int activity_profile = 0x7f030004;
		public static final int activity_show_comment = 0x7f030005;
		public static final int activity_wx_callback = 0x7f030006;
		public static final int avoscloud_feedback_activity_conversation = 0x7f030007;
		public static final int avoscloud_feedback_dev_reply = 0x7f030008;
		public static final int avoscloud_feedback_thread_actionbar = 0x7f030009;
		public static final int avoscloud_feedback_user_reply = 0x7f03000a;
		public static final int comment_item = 0x7f03000b;
		public static final int comment_item_simple = 0x7f03000c;
		public static final int common_custom_dialog = 0x7f03000d;
		public static final int common_dialog_list_item = 0x7f03000e;
		public static final int common_dialog_list_item_choice = 0x7f03000f;
		public static final int common_dialog_list_item_singlelist = 0x7f030010;
		public static final int common_dialog_list_item_tiplist = 0x7f030011;
		public static final int content_list_item = 0x7f030012;
		public static final int dialog_login = 0x7f030013;
		public static final int dialog_signup = 0x7f030014;
		public static final int profile_list_header = 0x7f030015;
		public static final int tui_dialog_content_input = 0x7f030016;
		public static final int tui_dialog_progress = 0x7f030017;
	}

	public static final class string {
		public static final int action_settings = 0x7f060008;
		public static final int add_picture = 0x7f060032;
		public static final int app_name = 0x7f060006;
		public static final int app_outdate = 0x7f06000a;
		public static final int article_copy = 0x7f060023;
		public static final int article_copy_successed = 0x7f060024;
		public static final int article_copy_tail = 0x7f060025;
		public static final int article_delete = 0x7f060026;
		public static final int article_delete_confirm = 0x7f060027;
		public static final int article_report = 0x7f060028;
		public static final int article_report_confirm = 0x7f060029;
		public static final int article_share_wx_friends = 0x7f06002a;
		public static final int article_share_wx_timeline = 0x7f06002b;
		public static final int article_title_picture = 0x7f060022;
		public static final int avosclou_feedback_just_now = 0x7f060005;
		public static final int avoscloud_feedback_contact_hint = 0x7f060004;
		public static final int avoscloud_feedback_input_hint = 0x7f060003;
		public static final int avoscloud_feedback_new_item = 0x7f060002;
		public static final int avoscloud_feedback_send_text = 0x7f060001;
		public static final int avoscloud_feedback_thread_activity_title = 0x7f060000;
		public static final int btn_negative = 0x7f06000d;
		public static final int btn_positive = 0x7f06000c;
		public static final int clear_cache = 0x7f06003c;
		public static final int comment = 0x7f060038;
		public static final int comment_count = 0x7f060039;
		public static final int comment_success = 0x7f06003a;
		public static final int dialog_signup_confirm = 0x7f060014;
		public static final int dialog_signup_password = 0x7f060013;
		public static final int dialog_signup_title = 0x7f060011;
		public static final int dialog_signup_username = 0x7f060012;
		public static final int exit_app = 0x7f06003d;
		public static final int feedback = 0x7f06003e;
		public static final int hello_world = 0x7f060007;
		public static final int init_error = 0x7f060009;
		public static final int load_list_fail = 0x7f06001f;
		public static final int load_list_new_count = 0x7f060021;
		public static final int load_list_nomore = 0x7f060020;
		public static final int login_by_sns = 0x7f06000e;
		public static final int login_by_weibo = 0x7f060010;
		public static final int login_by_weixin = 0x7f06000f;
		public static final int logout = 0x7f06003b;
		public static final int ok = 0x7f060030;
		public static final int post = 0x7f06002e;
		public static final int post_fail = 0x7f060035;
		public static final int post_hint = 0x7f060031;
		public static final int post_success = 0x7f060034;
		public static final int posting = 0x7f060033;
		public static final int profile = 0x7f06002f;
		public static final int sd_card_not_available = 0x7f06000b;
		public static final int share_failed = 0x7f06002d;
		public static final int share_successed = 0x7f06002c;
		public static final int signin_success = 0x7f060019;
		public static final int signin_username_password_mismatch = 0x7f06001a;
		public static final int signup_empty = 0x7f060018;
		public static final int signup_fail = 0x7f060017;
		public static final int signup_loading = 0x7f060015;
		public static final int signup_success = 0x7f060016;
		public static final int sns_auth_cancel = 0x7f06001c;
		public static final int sns_auth_denied = 0x7f06001d;
		public static final int sns_auth_ok = 0x7f06001b;
		public static final int sns_auth_unknow = 0x7f06001e;
		public static final int tips_content_empty = 0x7f060036;
		public static final int tips_content_too_much = 0x7f060037;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f080000;
		public static final int AppTheme = 0x7f080007;
		public static final int PopAnim = 0x7f08000b;
		public static final int Theme_Start = 0x7f080008;
		public static final int commentDetailDialog = 0x7f080009;
		public static final int dialog_button = 0x7f080003;
		public static final int dialog_edittext = 0x7f080002;
		public static final int dialog_title = 0x7f080001;
		public static final int list_item = 0x7f080005;
		public static final int mmdialog = 0x7f08000c;
		public static final int pb_radiobutton = 0x7f080004;
		public static final int previewTheme = 0x7f08000a;
		public static final int topbar = 0x7f080006;
	}

	public static final class styleable {
		public static final int[] MaxHeightLayout = { 0x7f010000 };
		public static final int MaxHeightLayout_maxHeight = 0;
	}
}
