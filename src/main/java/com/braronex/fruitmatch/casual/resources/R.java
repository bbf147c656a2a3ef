package com.braronex.fruitmatch.casual.resources;

public final class R {
	public static final class string {
		public static final int auth_google_play_services_client_facebook_display_name = 2131099721;
		public static final int auth_google_play_services_client_google_display_name = 2131099722;

	}

	public static final class integer {
		public static final int google_play_services_version = 2131492867;
	}

	public static final class drawable {
		public static final int ic_launcher = 2130837629;
		public static final int ic_launcher1 = 2130837630;
		public static final int mobvista_cm_backward=0x7f020093;
		public static final int mobvista_cm_backward_disabled=0x7f020094;
		public static final int mobvista_cm_backward_nor=0x7f020095;
		public static final int mobvista_cm_backward_selected=0x7f020096;
		public static final int mobvista_cm_end_animation=0x7f020097;
		public static final int mobvista_cm_exits=0x7f020098;
		public static final int mobvista_cm_exits_nor=0x7f020099;
		public static final int mobvista_cm_exits_selected=0x7f02009a;
		public static final int mobvista_cm_forward=0x7f02009b;
		public static final int mobvista_cm_forward_disabled=0x7f02009c;
		public static final int mobvista_cm_forward_nor=0x7f02009d;
		public static final int mobvista_cm_forward_selected=0x7f02009e;
		public static final int mobvista_cm_head=0x7f02009f;
		public static final int mobvista_cm_highlight=0x7f0200a0;
		public static final int mobvista_cm_progress=0x7f0200a1;
		public static final int mobvista_cm_refresh=0x7f0200a2;
		public static final int mobvista_cm_refresh_nor=0x7f0200a3;
		public static final int mobvista_cm_refresh_selected=0x7f0200a4;
		public static final int mobvista_cm_tail=0x7f0200a5;
		public static final int mobvista_reward_close=0x7f0200a7;
		public static final int mobvista_reward_download=0x7f0200a8;
		public static final int mobvista_reward_full_star=0x7f0200ae;
		public static final int mobvista_reward_full_while_star=0x7f0200af;
		public static final int mobvista_reward_half_star=0x7f0200b0;
		public static final int mobvista_reward_shape_btn=0x7f0200b1;
		public static final int mobvista_reward_shape_progress=0x7f0200b3;
		public static final int mobvista_reward_sound_close=0x7f0200b4;
		public static final int mobvista_reward_sound_open=0x7f0200b5;
	}

	public static final class layout {
		public static final int mobvista_reward_activity_mvrewardvideo=0x7f030030;
	}

	public static final class id {
		public static final int mobvista_reward_sound_switch=0x7f0b00cd;
		public static final int mobvista_reward_tv_sound=0x7f0b00cc;
		public static final int progressBar=0x7f0b00ca;
	}

	public static final class color {
		public static final int mobvista_reward_black=0x7f0a004b;
		public static final int mobvista_reward_black_transparent=0x7f0a004c;
		public static final int mobvista_reward_cta_color=0x7f0a004d;
		public static final int mobvista_reward_gray=0x7f0a004f;
		public static final int mobvista_reward_green=0x7f0a0050;
		public static final int mobvista_reward_line_one_color=0x7f0a0051;
		public static final int mobvista_reward_line_two_color=0x7f0a0052;
		public static final int mobvista_reward_six_black_transparent=0x7f0a0053;
		public static final int mobvista_reward_white=0x7f0a0054;
	}

}
