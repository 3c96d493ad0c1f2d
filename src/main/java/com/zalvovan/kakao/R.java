package com.zalvovan.kakao;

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
	 * @see {@link R.string}
	 */
	public static final class string {
		
		/**
		 * Don't make a instance.
		 */
		private string() {
			
		}
		
		public static int app_name = 2131820578;
	}

}
