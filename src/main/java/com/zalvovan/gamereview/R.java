package com.zalvovan.gamereview;

/**
 * The {@link R} class holds all the component of this module.
 * <i>Do not edit by hand</i>
 */
public final class R {

	/**
	 * Don't make a instance.
	 */
	private R() {
		
	}

	/**
	 * @see {@link R.color}
	 */
	public static final class color {
		
		/**
		 * Don't make a instance.
		 */
		private color() {
			
		}
		
		public static int nm_gamereview_button_effct_color = 2131100485;
	}

	/**
	 * @see {@link R.drawable}
	 */
	public static final class drawable {
		
		/**
		 * Don't make a instance.
		 */
		private drawable() {
			
		}
		
		public static int nm_gamereview_background = 2131231097;
		public static int nm_gamereview_button_bg_gray = 2131231098;
		public static int nm_gamereview_button_bg_yellow = 2131231099;
		public static int nm_gamereview_button_bg_yellow_long = 2131231100;
		public static int nm_gamereview_button_gray = 2131231101;
		public static int nm_gamereview_button_yellow = 2131231102;
		public static int nm_gamereview_button_yellow_long = 2131231103;
		public static int nm_gamereview_error = 2131231104;
		public static int nm_gamereview_opinion_back_button = 2131231105;
		public static int nm_gamereview_opinion_dimmed_back_button = 2131231106;
	}

	/**
	 * @see {@link R.dimen}
	 */
	public static final class dimen {
		
		/**
		 * Don't make a instance.
		 */
		private dimen() {
			
		}
		
		public static int nm_gamereview_ask_button_padding = 2131166029;
		public static int nm_gamereview_ask_size_default = 2131166030;
		public static int nm_gamereview_ask_size_small = 2131166031;
		public static int nm_gamereview_button_height = 2131166032;
		public static int nm_gamereview_confirm_button_padding = 2131166033;
		public static int nm_gamereview_confirm_size_default = 2131166034;
		public static int nm_gamereview_description_height = 2131166035;
		public static int nm_gamereview_description_margin_left = 2131166036;
		public static int nm_gamereview_description_margin_right = 2131166037;
		public static int nm_gamereview_description_margin_top = 2131166038;
		public static int nm_gamereview_description_size_default = 2131166039;
		public static int nm_gamereview_description_size_small = 2131166040;
		public static int nm_gamereview_description_width = 2131166041;
		public static int nm_gamereview_error_margin_top = 2131166042;
		public static int nm_gamereview_error_size_default = 2131166043;
		public static int nm_gamereview_height = 2131166044;
		public static int nm_gamereview_image_height = 2131166045;
		public static int nm_gamereview_title_height = 2131166046;
		public static int nm_gamereview_title_margin_bottom = 2131166047;
		public static int nm_gamereview_title_margin_left = 2131166048;
		public static int nm_gamereview_title_margin_right = 2131166049;
		public static int nm_gamereview_title_margin_top = 2131166050;
		public static int nm_gamereview_title_size_default = 2131166051;
		public static int nm_gamereview_title_size_small = 2131166052;
		public static int nm_gamereview_title_width = 2131166053;
		public static int nm_gamereview_width = 2131166054;
	}

	/**
	 * @see {@link R.id}
	 */
	public static final class id {
		
		/**
		 * Don't make a instance.
		 */
		private id() {
			
		}
		
		public static int nm_gamereview_ask = 2131296714;
		public static int nm_gamereview_ask_button_auto_size = 2131296715;
		public static int nm_gamereview_background = 2131296716;
		public static int nm_gamereview_confirm = 2131296717;
		public static int nm_gamereview_confirm_button_auto_size = 2131296718;
		public static int nm_gamereview_description = 2131296719;
		public static int nm_gamereview_description_auto_size = 2131296720;
		public static int nm_gamereview_error_background = 2131296721;
		public static int nm_gamereview_error_confirm = 2131296722;
		public static int nm_gamereview_error_description = 2131296723;
		public static int nm_gamereview_error_round_layout = 2131296724;
		public static int nm_gamereview_later = 2131296725;
		public static int nm_gamereview_market = 2131296726;
		public static int nm_gamereview_opinion = 2131296727;
		public static int nm_gamereview_round_layout = 2131296728;
		public static int nm_gamereview_title = 2131296729;
		public static int nm_gamereview_title_auto_size = 2131296730;
	}

	/**
	 * @see {@link R.layout}
	 */
	public static final class layout {
		
		/**
		 * Don't make a instance.
		 */
		private layout() {
			
		}
		
		public static int nm_gamereview_error = 2131493023;
		public static int nm_gamereview_view = 2131493024;
	}

	/**
	 * @see {@link R.string}
	 */
	public static final class string {
		
		/**
		 * Don't make a instance.
		 */
		private string() {
			
		}
		
		public static int nm_gamereview_confirm = 2131820892;
		public static int nm_gamereview_unexpected_error = 2131820893;
	}

}
