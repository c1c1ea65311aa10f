package com.elleto.queuescreen;

public final class R {
	private R() {}

	public static final class color {
		public static int accent = 0x7f050019;
		public static int accent_cyan = 0x7f05001a;
		public static int accent_dim = 0x7f05001b;
		public static int accent_red = 0x7f05001e;
		public static int accent_yellow = 0x7f05001f;
		public static int bg_card = 0x7f050026;
		public static int bg_dark = 0x7f050027;
		public static int bg_panel = 0x7f050028;
		public static int divider = 0x7f050037;
		public static int gold = 0x7f05003c;
		public static int gold_dim = 0x7f05003d;
		public static int number_cyan = 0x7f05004e;
		public static int red = 0x7f050057;
		public static int text_dim = 0x7f050064;
		public static int text_muted = 0x7f050065;
		public static int text_primary = 0x7f050066;
		public static int text_secondary = 0x7f050067;
		public static int white = 0x7f05006a;

		private color() {}
	}

	public static final class drawable {
		public static int bg_badge_cyan = 0x7f07004f;
		public static int bg_btn_logout = 0x7f070050;
		public static int bg_btn_red = 0x7f070051;
		public static int bg_card = 0x7f070052;
		public static int bg_card_transparent = 0x7f070053;
		public static int bg_dot_green = 0x7f070054;
		public static int bg_dot_red = 0x7f070055;
		public static int bg_dot_red_small = 0x7f070056;
		public static int bg_input = 0x7f070057;
		public static int bg_input_dark = 0x7f070058;
		public static int bg_item_focus = 0x7f070059;
		public static int bg_login_card = 0x7f07005a;
		public static int bg_number_red = 0x7f07005b;
		public static int bg_tag = 0x7f07005c;
		public static int bg_yellow_pill = 0x7f07005d;
		public static int ic_history_clock = 0x7f07006c;

		private drawable() {}
	}

	public static final class id {
		public static int btn_login = 0x7f08005c;
		public static int btn_logout = 0x7f08005d;
		public static int decor_line = 0x7f080078;
		public static int dot_red = 0x7f080083;
		public static int dot_status = 0x7f080084;
		public static int empty_history_layout = 0x7f080093;
		public static int et_password = 0x7f080095;
		public static int et_username = 0x7f080096;
		public static int logo_area = 0x7f0800bf;
		public static int progress = 0x7f0800de;
		public static int root_layout = 0x7f0800e8;
		public static int rv_history = 0x7f0800e9;
		public static int rv_waiting = 0x7f0800ea;
		public static int tv_avg_wait = 0x7f080135;
		public static int tv_brand_subtitle = 0x7f080136;
		public static int tv_brand_title = 0x7f080137;
		public static int tv_broker_info = 0x7f080138;
		public static int tv_call_hint = 0x7f080139;
		public static int tv_current_number = 0x7f08013a;
		public static int tv_current_window = 0x7f08013b;
		public static int tv_datetime = 0x7f08013c;
		public static int tv_device_info = 0x7f08013d;
		public static int tv_empty_history = 0x7f08013e;
		public static int tv_empty_waiting = 0x7f08013f;
		public static int tv_error = 0x7f080140;
		public static int tv_history_count = 0x7f080141;
		public static int tv_index = 0x7f080142;
		public static int tv_number = 0x7f080143;
		public static int tv_queue_count = 0x7f080144;
		public static int tv_status = 0x7f080145;
		public static int tv_time = 0x7f080146;
		public static int tv_title = 0x7f080147;
		public static int tv_today_count = 0x7f080148;
		public static int tv_version = 0x7f080149;
		public static int tv_window = 0x7f08014a;

		private id() {}
	}

	public static final class layout {
		public static int activity_login = 0x7f0b001c;
		public static int activity_main = 0x7f0b001d;
		public static int item_history = 0x7f0b0021;
		public static int item_waiting = 0x7f0b0022;

		private layout() {}
	}

	public static final class mipmap {
		public static int ic_launcher = 0x7f0c0000;

		private mipmap() {}
	}

	public static final class string {
		public static int app_name = 0x7f0d001c;
		public static int avg_wait = 0x7f0d001d;
		public static int call_history = 0x7f0d001e;
		public static int calling_label = 0x7f0d0026;
		public static int current_call = 0x7f0d0027;
		public static int history_empty_hint = 0x7f0d0028;
		public static int login_btn = 0x7f0d0029;
		public static int login_connecting = 0x7f0d002a;
		public static int login_title = 0x7f0d002b;
		public static int logout = 0x7f0d002c;
		public static int no_history = 0x7f0d002d;
		public static int no_waiting = 0x7f0d002e;
		public static int notification_connected = 0x7f0d002f;
		public static int notification_disconnected = 0x7f0d0030;
		public static int notification_title = 0x7f0d0031;
		public static int password_hint = 0x7f0d0032;
		public static int preparing = 0x7f0d0033;
		public static int subtitle_queuescreen = 0x7f0d0036;
		public static int username_hint = 0x7f0d0037;
		public static int waiting_meta = 0x7f0d0038;
		public static int waiting_queue = 0x7f0d0039;

		private string() {}
	}

	public static final class style {
		public static int Theme_QueueScreen = 0x7f0e010a;
		public static int Theme_QueueScreen_Fullscreen = 0x7f0e010b;

		private style() {}
	}

	public static final class xml {
		public static int file_paths = 0x7f100000;
		public static int network_security_config = 0x7f100001;

		private xml() {}
	}
}
