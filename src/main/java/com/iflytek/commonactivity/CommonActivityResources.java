/*
 * Holds named int identifiers in three nested groups: view ids, animations and layouts. Other code
 * can use a Java name for each instead of a literal. Each group is a static final class of public
 * static final int fields. Most fields are assigned where they are declared; the rest are blank
 * finals that a static initializer at the end of the group assigns. The two kinds differ at build
 * and run time. Initialized fields are constants copied into every class that reads them, while
 * blank finals are read from this class at run time, and that read runs the group's static
 * initializer first.
 */
package com.iflytek.commonactivity;

/**
 * Declared final, so it cannot be subclassed. It has no fields of its own and only encloses the
 * three groups, so callers write names such as CommonActivityResources.IdResources.title.
 */
public final class CommonActivityResources {

	/**
	 * View id group. Every value here has the upper half 0x7f0c, while animation values use 0x7f05
	 * and layout values 0x7f04, so a number from one group can never equal a number from another.
	 */
	public static final class IdResources {
		/**
		 * Fields are sorted by name, with uppercase names first, not by value, so the values jump
		 * around. The Ball, Cube, Line and similar entries start at 0x7f0c0013, while several
		 * lowercase entries further down hold the lowest values of the group.
		 */
		public static final int BallBeat = 0x7f0c0013;
		public static final int BallClipRotate = 0x7f0c0014;
		public static final int BallClipRotateMultiple = 0x7f0c0015;
		public static final int BallClipRotatePulse = 0x7f0c0016;
		public static final int BallGridBeat = 0x7f0c0017;
		public static final int BallGridPulse = 0x7f0c0018;
		public static final int BallPulse = 0x7f0c0019;
		public static final int BallPulseRise = 0x7f0c001a;
		public static final int BallPulseSync = 0x7f0c001b;
		public static final int BallRotate = 0x7f0c001c;
		public static final int BallScale = 0x7f0c001d;
		public static final int BallScaleMultiple = 0x7f0c001e;
		public static final int BallScaleRipple = 0x7f0c001f;
		public static final int BallScaleRippleMultiple = 0x7f0c0020;
		public static final int BallSpinFadeLoader = 0x7f0c0021;
		public static final int BallTrianglePath = 0x7f0c0022;
		public static final int BallZigZag = 0x7f0c0023;
		public static final int BallZigZagDeflect = 0x7f0c0024;
		public static final int CubeTransition = 0x7f0c0025;
		/**
		 * FILL (0x7f0c0038) and STROKE (0x7f0c0039) are neighbours by value but sit far apart in
		 * the list, because uppercase names sort before lowercase ones. The lowercase fill below
		 * is a separate field with value 0x7f0c003f, since Java names are case sensitive.
		 */
		public static final int FILL = 0x7f0c0038;
		public static final int LineScale = 0x7f0c0026;
		public static final int LineScaleParty = 0x7f0c0027;
		public static final int LineScalePulseOut = 0x7f0c0028;
		public static final int LineScalePulseOutRapid = 0x7f0c0029;
		public static final int LineSpinFadeLoader = 0x7f0c002a;
		public static final int Pacman = 0x7f0c002b;
		public static final int STROKE = 0x7f0c0039;
		public static final int SemiCircleSpin = 0x7f0c002c;
		public static final int SquareSpin = 0x7f0c002d;
		public static final int TriangleSkewSpin = 0x7f0c002e;
		/**
		 * The adapter_, banner_, dialog_, ic__, item_touch_helper_, ring_manager_ and
		 * ring_type_tag_id entries hold the lowest values of the group, 0x7f0c0000 through
		 * 0x7f0c0012, in that order of value, just below BallBeat at 0x7f0c0013.
		 */
		public static final int adapter_clike_listener_tag = 0x7f0c0000;
		public static final int adapter_item1 = 0x7f0c0001;
		public static final int adapter_item2 = 0x7f0c0002;
		public static final int adapter_item_image_key = 0x7f0c0003;
		public static final int adapter_item_image_position = 0x7f0c0004;
		public static final int adapter_item_image_position1 = 0x7f0c0005;
		public static final int adapter_item_image_url = 0x7f0c0006;
		public static final int adapter_item_position = 0x7f0c0007;
		/**
		 * A blank final with no initializer, so it is not a compile-time constant. It cannot be a
		 * case label in a switch, and readers fetch it from this class when they run instead of
		 * copying the value into their own class files. The compiler requires exactly one
		 * assignment, which the static block at the end of this group makes; removing that
		 * assignment, or adding a second one, stops compilation.
		 */
		public static final int back_to_app;
		public static final int back_to_app_tv;
		public static final int banner_colres_tag = 0x7f0c0008;
		public static final int banner_view_tag = 0x7f0c0009;
		public static final int bg = 0x7f0c01c9;
		public static final int bottom = 0x7f0c003a;
		public static final int bottom_line = 0x7f0c00eb;
		/**
		 * btn_ok (0x7f0c01f0), dlg_ok (0x7f0c007b) and ok_btn (0x7f0c01d6) are three separate ids
		 * with different values, so one cannot stand in for another.
		 */
		public static final int btn_ok = 0x7f0c01f0;
		public static final int center = 0x7f0c002f;
		public static final int centerCrop = 0x7f0c0030;
		public static final int centerInside = 0x7f0c0031;
		public static final int center_horizontal = 0x7f0c003b;
		public static final int center_vertical = 0x7f0c003c;
		public static final int clip_horizontal = 0x7f0c003d;
		public static final int clip_vertical = 0x7f0c003e;
		public static final int container = 0x7f0c0156;
		public static final int content = 0x7f0c006a;
		public static final int corp_iamge = 0x7f0c0056;
		public static final int create_mv = 0x7f0c01d3;
		public static final int cropGroup = 0x7f0c0055;
		public static final int cropRoot = 0x7f0c0050;
		public static final int cur_play_flag = 0x7f0c01be;
		public static final int delete = 0x7f0c00b3;
		public static final int dialog_message = 0x7f0c000a;
		public static final int dialog_progress = 0x7f0c000b;
		public static final int dialog_title = 0x7f0c000c;
		public static final int dlg_cancel = 0x7f0c007a;
		public static final int dlg_layout = 0x7f0c007d;
		public static final int dlg_ok = 0x7f0c007b;
		public static final int editfeedbackaddress = 0x7f0c00d3;
		public static final int editfeedbackcontent = 0x7f0c00d1;
		public static final int empty_image = 0x7f0c00c9;
		public static final int empty_layout = 0x7f0c0070;
		public static final int feedbackaddress = 0x7f0c00d2;
		public static final int feedbackcommit = 0x7f0c00d5;
		public static final int fill = 0x7f0c003f;
		public static final int fill_horizontal = 0x7f0c0040;
		public static final int fill_vertical = 0x7f0c0041;
		public static final int fitCenter = 0x7f0c0032;
		public static final int fitEnd = 0x7f0c0033;
		public static final int fitStart = 0x7f0c0034;
		public static final int fitXY = 0x7f0c0035;
		public static final int focusCrop = 0x7f0c0036;
		/**
		 * Another blank final; the static block below sets it to 0x7f0c007f. Like the other blank
		 * finals it cannot appear as a switch case label.
		 */
		public static final int fragment_container;
		public static final int go_back;
		public static final int gobgbtn = 0x7f0c0148;
		public static final int guide_last_page_iv = 0x7f0c0200;
		public static final int guide_start_btn = 0x7f0c0201;
		public static final int head_arrowImageView = 0x7f0c0186;
		public static final int head_contentLayout = 0x7f0c0185;
		public static final int head_lastUpdatedTextView = 0x7f0c0189;
		public static final int head_progressBar = 0x7f0c0187;
		public static final int head_tipsTextView = 0x7f0c0188;
		public static final int hot_tip = 0x7f0c01d1;
		public static final int hour_picker = 0x7f0c01ee;
		public static final int ic__load_id = 0x7f0c000d;
		public static final int ic__uri = 0x7f0c000e;
		public static final int image = 0x7f0c00f2;
		public static final int index_play_layout = 0x7f0c01b4;
		public static final int item_layout = 0x7f0c01d7;
		public static final int item_touch_helper_previous_elevation = 0x7f0c000f;
		public static final int iv_dlg_close = 0x7f0c00c5;
		public static final int iv_saved = 0x7f0c00c0;
		public static final int iv_wx = 0x7f0c00c4;
		public static final int kaixin_sdk_login_confirm_button = 0x7f0c0106;
		public static final int kaixin_sdk_login_entry_password = 0x7f0c0105;
		public static final int kaixin_sdk_login_entry_username = 0x7f0c0104;
		public static final int lastTv = 0x7f0c0184;
		public static final int last_refresh_time = 0x7f0c0117;
		public static final int left = 0x7f0c0042;
		public static final int leftRotateBtn = 0x7f0c0057;
		public static final int left_nav;
		public static final int line = 0x7f0c0147;
		public static final int listview = 0x7f0c0183;
		public static final int listview_foot_more = 0x7f0c0113;
		public static final int listview_foot_progress = 0x7f0c0112;
		public static final int listview_header_arrow = 0x7f0c0118;
		public static final int listview_header_content = 0x7f0c0114;
		public static final int listview_header_progressbar = 0x7f0c0119;
		public static final int listview_header_text = 0x7f0c0115;
		public static final int ll_opt = 0x7f0c00cb;
		public static final int loading_bar = 0x7f0c00f3;
		public static final int local_ring_path_tag = 0x7f0c0108;
		public static final int menu_act_title = 0x7f0c0054;
		public static final int menu_act_title_layout = 0x7f0c0051;
		public static final int menu_layout = 0x7f0c0078;
		public static final int menuact_content = 0x7f0c0085;
		public static final int menuact_rootlayout = 0x7f0c0084;
		public static final int min_picker = 0x7f0c01ef;
		public static final int mp_back = 0x7f0c0071;
		public static final int mp_title = 0x7f0c0073;
		public static final int mp_title_layout;
		public static final int none = 0x7f0c0037;
		public static final int ok_btn = 0x7f0c01d6;
		public static final int only_me_visible = 0x7f0c01bb;
		public static final int percent1 = 0x7f0c0145;
		public static final int percent2 = 0x7f0c0146;
		public static final int play_ctrl = 0x7f0c01d9;
		public static final int play_times = 0x7f0c01b7;
		public static final int player_layout = 0x7f0c01ec;
		public static final int pop_iv_left = 0x7f0c0180;
		public static final int pop_iv_right = 0x7f0c0182;
		public static final int pop_tv = 0x7f0c0181;
		public static final int pop_window_item_bg = 0x7f0c017f;
		public static final int preview_btn = 0x7f0c01eb;
		public static final int progress = 0x7f0c0144;
		public static final int progress_layout = 0x7f0c01fe;
		public static final int progress_tv = 0x7f0c01ff;
		public static final int progressbar = 0x7f0c0076;
		public static final int ptr_classic_header_rotate_view = 0x7f0c00ab;
		public static final int ptr_classic_header_rotate_view_header_last_update = 0x7f0c00ae;
		public static final int ptr_classic_header_rotate_view_header_text = 0x7f0c00aa;
		public static final int ptr_classic_header_rotate_view_header_title = 0x7f0c00ad;
		public static final int ptr_classic_header_rotate_view_progressbar = 0x7f0c00ac;
		public static final int refresh_status_textview = 0x7f0c0116;
		public static final int reward_bg_layout = 0x7f0c01b3;
		public static final int right = 0x7f0c0043;
		public static final int rightRotateBtn = 0x7f0c0058;
		public static final int right_btn;
		public static final int right_nav = 0x7f0c01f8;
		public static final int right_nav_area = 0x7f0c0072;
		public static final int right_nav_icon;
		public static final int right_nav_label;
		public static final int right_tv;
		public static final int ring_item_layout = 0x7f0c01da;
		public static final int ring_layout = 0x7f0c01b8;
		public static final int ring_manager_queryfailed_tag = 0x7f0c0010;
		public static final int ring_manager_tabview_tag = 0x7f0c0011;
		public static final int ring_name = 0x7f0c01db;
		public static final int ring_type_tag_id = 0x7f0c0012;
		public static final int ringitem_duration = 0x7f0c01bc;
		public static final int ringitem_index = 0x7f0c01b5;
		public static final int ringitem_play_btn = 0x7f0c01b6;
		public static final int ringitem_singer = 0x7f0c01ba;
		public static final int ringitem_title = 0x7f0c01b9;
		public static final int ringitem_title_layout = 0x7f0c0136;
		public static final int ringtitle_layout = 0x7f0c01bd;
		public static final int ringtone_Seting_true_layout = 0x7f0c01cf;
		public static final int ringtone_setting_true_name = 0x7f0c01d0;
		public static final int rl_container = 0x7f0c00da;
		public static final int rl_content = 0x7f0c00bf;
		public static final int rl_download = 0x7f0c00ce;
		public static final int rl_open_wx = 0x7f0c00c3;
		public static final int rl_player = 0x7f0c00ca;
		public static final int rl_share = 0x7f0c00cd;
		/**
		 * root (0x7f0c01c8) and root_layout (0x7f0c00e1, from the static block) are different ids.
		 * LayoutResources also has a root_layout with value 0x7f04006a, so the qualifying class
		 * decides which number a caller gets.
		 */
		public static final int root = 0x7f0c01c8;
		public static final int root_layout;
		public static final int select = 0x7f0c01ca;
		public static final int select_camara = 0x7f0c01cb;
		public static final int select_cancel = 0x7f0c01cd;
		public static final int select_layout = 0x7f0c01d8;
		public static final int select_pic_browser = 0x7f0c01cc;
		public static final int sep = 0x7f0c007c;
		public static final int set_alarm_img = 0x7f0c010c;
		public static final int set_alarm_layout = 0x7f0c010b;
		public static final int set_contact_check = 0x7f0c0111;
		public static final int set_contact_img = 0x7f0c0110;
		public static final int set_contact_layout = 0x7f0c010f;
		public static final int set_ring_img = 0x7f0c010a;
		public static final int set_ring_layout = 0x7f0c0109;
		public static final int set_ring_layout2 = 0x7f0c0107;
		public static final int set_sms_img = 0x7f0c010e;
		public static final int set_sms_layout = 0x7f0c010d;
		public static final int share_btn = 0x7f0c01d4;
		public static final int share_btn_view = 0x7f0c01d2;
		public static final int share_tip = 0x7f0c01d5;
		public static final int sub_title;
		public static final int sucess_text = 0x7f0c007e;
		public static final int sucess_title = 0x7f0c01ce;
		public static final int survey = 0x7f0c00d4;
		public static final int time = 0x7f0c01aa;
		public static final int time_divider = 0x7f0c01ed;
		public static final int tip = 0x7f0c01fd;
		public static final int tipdlgok = 0x7f0c01f3;
		public static final int tipdlgtip = 0x7f0c01f2;
		public static final int tipdlgtitle = 0x7f0c01f1;
		/**
		 * title is blank here and set to 0x7f0c0069 below. dialog_title (0x7f0c000c), sub_title
		 * and title_content are separate fields with their own values.
		 */
		public static final int title;
		public static final int title_content;
		public static final int title_goback = 0x7f0c0052;
		/**
		 * Set to 0x7f0c0080 in the static block, while LayoutResources.title_layout becomes
		 * 0x7f04007c. A caller must name the group to get the intended one.
		 */
		public static final int title_layout;
		public static final int title_line = 0x7f0c0083;
		public static final int title_tv;
		public static final int toast_text = 0x7f0c01ad;
		public static final int top = 0x7f0c0044;
		public static final int tvPop = 0x7f0c017e;
		public static final int tv_desc = 0x7f0c00be;
		public static final int tv_download = 0x7f0c00d0;
		public static final int tv_output = 0x7f0c00cc;
		public static final int tv_tips = 0x7f0c00c2;
		public static final int tv_tips_title = 0x7f0c00c1;
		public static final int ver_sep_line = 0x7f0c0079;
		public static final int view_line = 0x7f0c00cf;
		public static final int work_business_layout = 0x7f0c0137;
		public static final int work_download_control = 0x7f0c0140;
		public static final int work_download_layout = 0x7f0c013f;
		public static final int work_download_layout_parent = 0x7f0c01dc;
		public static final int work_download_progress_text = 0x7f0c0142;
		public static final int work_download_progressdlg_pb = 0x7f0c0143;
		public static final int work_downloadprogress_layout = 0x7f0c0141;
		public static final int work_menu_layout = 0x7f0c0138;
		public static final int work_set_colorring = 0x7f0c0139;
		public static final int work_set_delete = 0x7f0c013d;
		public static final int work_set_download = 0x7f0c013b;
		public static final int work_set_download_ring = 0x7f0c013a;
		public static final int work_set_share = 0x7f0c013c;
		public static final int work_show_more = 0x7f0c013e;
		/**
		 * Holds the highest value in this group, 0x7f0c0235. The largest values above it in the
		 * list are in the 0x7f0c01xx and 0x7f0c020x range.
		 */
		public static final int zone_image_view = 0x7f0c0235;

		// assigned here so these ids are not inlined as compile-time constants
		static {
			// Runs once, when the JVM first initializes IdResources, for example on the first read
			// of IdResources.title by other code. A read of an initialized field such as
			// IdResources.bg does not run it, because access to a constant variable does not
			// initialize the class. Outside code never sees these fields as 0, since reading one
			// first completes this block.
			back_to_app = 0x7f0c01f4;
			back_to_app_tv = 0x7f0c01f5;
			fragment_container = 0x7f0c007f;
			go_back = 0x7f0c0081;
			left_nav = 0x7f0c01f7;
			mp_title_layout = 0x7f0c01f6;
			right_btn = 0x7f0c0053;
			right_nav_icon = 0x7f0c008d;
			right_nav_label = 0x7f0c01f9;
			// right_tv and right_btn (0x7f0c0053) are separate ids. right_nav has an initializer
			// (0x7f0c01f8), while right_nav_icon and right_nav_label are set here, so among the
			// right_nav fields only the first is inlined into callers.
			right_tv = 0x7f0c0082;
			root_layout = 0x7f0c00e1;
			sub_title = 0x7f0c01fc;
			title = 0x7f0c0069;
			title_content = 0x7f0c01fa;
			title_layout = 0x7f0c0080;
			title_tv = 0x7f0c01fb;
		}
	}

	/**
	 * Animation group. Its values run without gaps in declaration order, from 0x7f050000 for
	 * alpha_in to 0x7f050055 for wifi_tip_pop_down, so each of its 86 fields has a distinct value.
	 */
	public static final class AnimResources {
		public static final int alpha_in = 0x7f050000;
		public static final int alpha_out = 0x7f050001;
		/**
		 * Blank final that fills the step at 0x7f050002, between alpha_out (0x7f050001) and
		 * ani_theme_pop_down (0x7f050003). Its value is set by this group's static block.
		 */
		public static final int ani_none;
		public static final int ani_theme_pop_down = 0x7f050003;
		public static final int ani_theme_pop_up = 0x7f050004;
		public static final int anim_post_in = 0x7f050005;
		public static final int anim_post_out = 0x7f050006;
		public static final int anim_rotate_anticlockwise = 0x7f050007;
		public static final int anim_rotate_clockwise = 0x7f050008;
		public static final int anim_scale = 0x7f050009;
		public static final int anim_scale_expand = 0x7f05000a;
		public static final int anim_scale_expand_reduce = 0x7f05000b;
		public static final int anim_scale_reduce = 0x7f05000c;
		public static final int com_cycle = 0x7f05000d;
		public static final int com_rotate = 0x7f05000e;
		public static final int com_shake = 0x7f05000f;
		public static final int cycle = 0x7f050010;
		public static final int diy_guide_tip_anim = 0x7f050011;
		public static final int edit_text_tip_anim = 0x7f050012;
		public static final int edit_text_tip_hide_anim = 0x7f050013;
		public static final int fade_in = 0x7f050014;
		public static final int fade_in_from_center = 0x7f050015;
		public static final int fade_in_from_right = 0x7f050016;
		public static final int fade_in_from_rotate = 0x7f050017;
		public static final int fade_in_post = 0x7f050018;
		public static final int fade_out = 0x7f050019;
		public static final int fade_out_center = 0x7f05001a;
		public static final int fade_out_post = 0x7f05001b;
		public static final int fade_out_rotate = 0x7f05001c;
		public static final int fade_out_to_left = 0x7f05001d;
		public static final int fade_out_to_right_top = 0x7f05001e;
		public static final int fade_out_to_top = 0x7f05001f;
		public static final int fall_down = 0x7f050020;
		public static final int fall_out = 0x7f050021;
		public static final int guide_1_rotate = 0x7f050022;
		public static final int guide_1_scale = 0x7f050023;
		public static final int guide_3_rotate = 0x7f050024;
		public static final int guide_4_shake = 0x7f050025;
		public static final int guide_4_shake_cycle = 0x7f050026;
		public static final int guide_5_translate = 0x7f050027;
		public static final int guide_5_translate2 = 0x7f050028;
		public static final int guide_5_translate3 = 0x7f050029;
		public static final int guide_6_rotate = 0x7f05002a;
		public static final int guide_6_translate_in = 0x7f05002b;
		public static final int guide_6_translate_out = 0x7f05002c;
		public static final int hide_addclip_layout_anim = 0x7f05002d;
		public static final int hide_play_btn_anim = 0x7f05002e;
		public static final int hide_record_exple_layout = 0x7f05002f;
		public static final int image_expand_dialog_exand = 0x7f050030;
		public static final int image_expand_dialog_shrink = 0x7f050031;
		public static final int input_caller_anim = 0x7f050032;
		public static final int popup_enter = 0x7f050033;
		public static final int popup_exit = 0x7f050034;
		public static final int push_commentview_down_in = 0x7f050035;
		public static final int push_down_in = 0x7f050036;
		/**
		 * Assigned below to 0x7f050037, and push_right_out to 0x7f05003a. This keeps the push_
		 * entries consecutive, from push_commentview_down_in at 0x7f050035 to push_up_out at
		 * 0x7f05003b.
		 */
		public static final int push_left_in;
		public static final int push_left_out = 0x7f050038;
		public static final int push_right_in = 0x7f050039;
		public static final int push_right_out;
		public static final int push_up_out = 0x7f05003b;
		public static final int ringshow_tip_in = 0x7f05003c;
		public static final int ringshow_tip_out = 0x7f05003d;
		public static final int rotate = 0x7f05003e;
		public static final int rotate_to_bottom = 0x7f05003f;
		public static final int rotate_to_top = 0x7f050040;
		public static final int shake = 0x7f050041;
		public static final int show_addclip_layout_anim = 0x7f050042;
		public static final int show_play_btn_anim = 0x7f050043;
		public static final int show_record_exple_layout = 0x7f050044;
		public static final int springfestival_redenvelope_in = 0x7f050045;
		public static final int springfestival_redenvelope_out = 0x7f050046;
		public static final int taoring_showmore_in = 0x7f050047;
		public static final int taoring_showmore_out = 0x7f050048;
		public static final int translate_in_from_bottom = 0x7f050049;
		public static final int translate_in_from_top = 0x7f05004a;
		public static final int translate_left_right = 0x7f05004b;
		public static final int translate_out_from_bottom = 0x7f05004c;
		public static final int translate_out_from_top = 0x7f05004d;
		public static final int translate_out_frombottom_anim = 0x7f05004e;
		public static final int translate_right_left = 0x7f05004f;
		public static final int translate_up_down = 0x7f050050;
		public static final int unzoom_in = 0x7f050051;
		public static final int unzoom_out = 0x7f050052;
		public static final int up_in = 0x7f050053;
		public static final int up_out = 0x7f050054;
		public static final int wifi_tip_pop_down = 0x7f050055;

		// assigned here so these ids are not inlined as compile-time constants
		static {
			// Follows the same pattern as in IdResources. It runs when AnimResources is first
			// initialized, which a read of ani_none, push_left_in or push_right_out from other
			// code triggers; a read of a constant such as fade_in does not.
			ani_none = 0x7f050002;
			push_left_in = 0x7f050037;
			push_right_out = 0x7f05003a;
		}
	}

	/**
	 * Layout group, with upper half 0x7f04. Unlike the animation group, the values are not
	 * consecutive: the list starts 0x7f040001, 0x7f040004, 0x7f040008. They do rise in declaration
	 * order, including the blank finals once their assigned values are counted.
	 */
	public static final class LayoutResources {
		public static final int activity_crop_image = 0x7f040001;
		public static final int activity_touch_clip_img = 0x7f040004;
		public static final int ask_dlg = 0x7f040008;
		public static final int base_title_layout_v6 = 0x7f04000a;
		public static final int cancel_ok_btns = 0x7f040010;
		public static final int combizhelper_like_ring_sucess_layout = 0x7f040011;
		/**
		 * Both common_activity_fragment_ layouts are blank finals, assigned 0x7f040012 and
		 * 0x7f040013 below. That places them just before common_activity_menuact_baselayout at
		 * 0x7f040014.
		 */
		public static final int common_activity_fragment_activity;
		public static final int common_activity_fragment_title_activity;
		public static final int common_activity_menuact_baselayout = 0x7f040014;
		public static final int cube_ptr_classic_custom_header = 0x7f04001a;
		public static final int cube_ptr_classic_default_header = 0x7f04001b;
		public static final int cube_ptr_simple_loading = 0x7f04001c;
		public static final int custombottom_dialog_layout = 0x7f04001e;
		public static final int dlg_sharevideo_circle = 0x7f040021;
		public static final int empty_image_layout = 0x7f040025;
		public static final int empty_image_view = 0x7f040026;
		public static final int entity_videowork_detail = 0x7f040027;
		public static final int feedback = 0x7f040028;
		/**
		 * fragment_activity (0x7f04002a) is a different layout from
		 * common_activity_fragment_activity. Its value is inlined into callers, while the other's
		 * is read at run time.
		 */
		public static final int fragment_activity = 0x7f04002a;
		public static final int image_expand_layout = 0x7f04002f;
		public static final int kaixinloginwithoutwebview = 0x7f040033;
		public static final int kyres_set_local_ring_dialog = 0x7f040034;
		public static final int list_position = 0x7f040035;
		public static final int listview_footer = 0x7f040036;
		public static final int listview_header = 0x7f040037;
		public static final int my_work_item_layout = 0x7f040040;
		public static final int my_work_item_layout2 = 0x7f040041;
		public static final int myprogress_dlg = 0x7f040042;
		public static final int popup_layout = 0x7f04004f;
		public static final int popwindow_common_bottom_up_items = 0x7f040050;
		public static final int popwindow_common_bottom_up_layout = 0x7f040051;
		public static final int progress_dialog = 0x7f040052;
		public static final int pull_to_refresh_head = 0x7f040053;
		public static final int recv_money_toast = 0x7f040061;
		public static final int reward_rule_dlg = 0x7f040064;
		public static final int ringitem_business_menu_layout = 0x7f040065;
		public static final int ringitem_download_layout = 0x7f040066;
		public static final int ringitem_layout_with_index = 0x7f040067;
		public static final int ringitem_layout_with_index_noplay_times = 0x7f040068;
		public static final int ringitem_layout_without_playcount = 0x7f040069;
		/**
		 * Has the same name as IdResources.root_layout but a different value. Static imports of
		 * both would make the simple name ambiguous and fail to compile, so at least one must be
		 * used with its class name.
		 */
		public static final int root_layout = 0x7f04006a;
		public static final int select_camara_or_picbrowser_dialog = 0x7f04006e;
		public static final int set_local_ring_sucess_layout = 0x7f04006f;
		public static final int set_ringtone_item2 = 0x7f040070;
		public static final int synth_complete_layout = 0x7f040077;
		public static final int timepicker_dlg_layout = 0x7f040079;
		public static final int times_item_holo = 0x7f04007a;
		public static final int tipdlg = 0x7f04007b;
		/**
		 * title_layout and toptitle_shadowline_layout are set below to 0x7f04007c and 0x7f04007d.
		 * That puts them between tipdlg at 0x7f04007b and update_dlg_layout at 0x7f04007e.
		 */
		public static final int title_layout;
		public static final int toptitle_shadowline_layout;
		public static final int update_dlg_layout = 0x7f04007e;
		public static final int upload_file_progress_dlg = 0x7f04007f;
		public static final int user_guide_last_page = 0x7f040080;
		public static final int videocreate_rootlayout = 0x7f040088;
		/**
		 * Highest layout value, 0x7f040099. No field of this group takes a value between
		 * videocreate_rootlayout (0x7f040088) and this one.
		 */
		public static final int zoom_image_view = 0x7f040099;

		// assigned here so these ids are not inlined as compile-time constants
		static {
			// Last static block of the file, following the same rules as the other two: it runs
			// once, on the first read of one of these four names from other code, and assigns each
			// exactly once. Changing a value here reaches callers without recompiling them.
			// Changing an initialized field above reaches only the callers that are rebuilt,
			// because they hold their own copy of the constant.
			common_activity_fragment_activity = 0x7f040012;
			common_activity_fragment_title_activity = 0x7f040013;
			title_layout = 0x7f04007c;
			toptitle_shadowline_layout = 0x7f04007d;
		}
	}
}
