/*
 * Stand-in for the Facebook SDK's app invite dialog; only its result (the dialog's result data)
 * is named by the code.
 */
package com.facebook.share.widget;

import android.os.Bundle;

public class AppInviteDialog {
	public static final class Result {
		private final Bundle bundle;

		public Result(Bundle bundle) {
			this.bundle = bundle;
		}

		public Bundle getData() {
			return bundle;
		}
	}
}
