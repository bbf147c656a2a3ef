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
	}

}
