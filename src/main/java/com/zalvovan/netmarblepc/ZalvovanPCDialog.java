/*
 * Shows a dialog whose WebView loads a sign-in page and reports the tokens obtained from it.
 * onCreate inflates the layout and looks up the views, then initWebView attaches both clients and
 * loads the start page. The WebViewClient watches each navigation. URLs containing the common-auth
 * or member address go to an external activity. A URL containing the catch-login path triggers
 * callbackSignIn, which reads the cookies for the start address, passes both tokens or an error to
 * the SignInListener, and closes the dialog. isError is shared between the load callbacks to
 * choose between the page and the error view.
 */
package com.zalvovan.netmarblepc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.ZalvovanDialog;
import com.zalvovan.util.Utils;

public class ZalvovanPCDialog extends ZalvovanDialog {

	private static final String TAG = ZalvovanPCDialog.class.getName();
	/**
	 * Both spellings are listed because the path is matched with case-sensitive contains.
	 */
	private static final String CATCH_LOGIN = "/catchLogin";
	private static final String CATCH_LOGIN_LOWER_CASE = "/catchlogin";

	private Button closeButton;
	private WebView webView;
	private ProgressBar progressBar;
	private TextView titleTextView;
	private View errorView;
	private View strokeView;

	private String zalvovanPCUrl;
	private String pcMemberUrl;
	private String pcCommonAuthUrl;

	/**
	 * Reset in onPageStarted, set in onReceivedError and read in onPageFinished, so it reflects
	 * only errors of the load that just finished.
	 */
	private boolean isError = false;
	/**
	 * Optional; when null, sign-in outcomes are dropped but the dialog still closes after
	 * catch-login.
	 */
	private SignInListener signInListener;
	/**
	 * Used for resource lookups, for starting external intents and as the owner of JavaScript
	 * dialogs.
	 */
	private Activity activity;
	
	WebViewClient webViewClient = new WebViewClient() {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.v(TAG, "onPageStarted : " + url);
			setProgressBar(View.VISIBLE);
			isError = false;
			super.onPageStarted(view, url, favicon);
		}

		private void setTitle(WebView view) {
			if(view == null) {
				Log.w(TAG, "webView is null");
				return;
			}

			if(titleTextView == null) {
				Log.w(TAG, "titleTextView is null");
				return;
			}

			String title = getWebViewTitle(view);
			titleTextView.setText(title);
		}

		// Blanks titles that are empty, contain "://" or are longer than 50 characters, so a
		// 51-character title leaves the title bar empty.
		private String getWebViewTitle(WebView view) {
			String title = view.getTitle();

			if (TextUtils.isEmpty(title)) {
				return "";
			}

			// Set a blank because the StartTitle can be inputted as URL
			if(title.contains("://") || title.length() > 50) {
				return "";
			}

			return title;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.v(TAG, "shouldOverrideUrlLoading : " + url);

			// Branches are tested in this order, so a URL containing the common-auth address is
			// handled here even if it also contains the member address. Returning true in each
			// branch stops the WebView from loading that URL itself.
			if (url.contains(pcCommonAuthUrl)) {

				Uri uri = Uri.parse(url);
				// The page to open externally comes from the "url" query parameter; goBack then
				// steps the WebView back one history entry.
				String openUri = uri.getQueryParameter("url");
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openUri));
				activity.startActivityForResult(intent, 0);
				webView.goBack();

				return true;
			} else if(url.contains(pcMemberUrl)) {

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				activity.startActivityForResult(intent, 0);

				return true;
			} else if (url.contains(CATCH_LOGIN) || url.contains(CATCH_LOGIN_LOWER_CASE)) {
				Log.d(TAG, "PC SignIn Success.");
				callbackSignIn();

				ZalvovanPCDialog.this.dismiss();

				return true;
			}

			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.v(TAG, "onPageFinished : " + url);

			setTitle(view);
			setProgressBar(View.GONE);

			// The choice is made here, after loading ends, so an error view replaces the page only
			// once the failed load has finished.
			if (isError) {
				webView.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
				titleTextView.setVisibility(View.GONE);
			} else {
				webView.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.GONE);
				titleTextView.setVisibility(View.VISIBLE);
			}

			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
			Log.w(TAG, "onReceivedError : " + failingUrl);
			isError = true;
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	};
	
	WebChromeClient webChromeClient = new WebChromeClient() {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// Returning true tells the WebView the alert is handled, so the JsResult must be
			// confirmed or cancelled. Without an activity able to show a dialog, it is cancelled
			// at once so the page's script is not left waiting.
			if (activity == null) {
				Log.w(TAG, "onJsAlert. activity is null");
				result.cancel();
				return true;
			}
			if (activity.isFinishing()) {
				Log.w(TAG, "onJsAlert. activity is finishing");
				result.cancel();
				return true;
			}
			new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						result.confirm();
					}
				})
				.create()
				.show();

			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			if (activity == null) {
				Log.w(TAG, "onJsConfirm. activity is null");
				result.cancel();
				return true;
			}
			if (activity.isFinishing()) {
				Log.w(TAG, "onJsConfirm. activity is finishing");
				result.cancel();
				return true;
			}
			new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok,
					new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					}
				)
				.setNegativeButton(android.R.string.cancel,
					new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.cancel();
						}
					}
				)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				})
				.create()
				.show();

			return true;
		}
	};
	
	/**
	 * pcMemberUrl and pcCommonAuthUrl are matched as substrings of navigated URLs, while
	 * zalvovanPCUrl is both the base of the start address and the address whose cookies hold the
	 * tokens.
	 */
	public ZalvovanPCDialog(Activity activity, int theme, String zalvovanPCUrl, String pcMemberUrl, String pcCommonAuthUrl) {
		super(activity, theme);
		this.zalvovanPCUrl = zalvovanPCUrl;
		this.pcMemberUrl = pcMemberUrl;
		this.pcCommonAuthUrl = pcCommonAuthUrl;
		this.activity = activity;
		
		Log.d(TAG, "ZalvovanPCDialog params\n"
				+ "url : " + zalvovanPCUrl);
	}
	
	private void callbackSignIn() {
		CookieManager cookieManager = CookieManager.getInstance();
		// Cookie acceptance is switched on before the cookies for zalvovanPCUrl are read.
		cookieManager.setAcceptCookie(true);

		String cookies = cookieManager.getCookie(zalvovanPCUrl);
		String publicToken = null;
		String persistentToken = null;
		Log.v(TAG, "cookies : " + (cookies == null ? "null" : "present"));
		
		// A missing cookie string and missing tokens are both reported with code 65537 and null
		// tokens; only the message differs.
		if (cookies == null) {
			if (signInListener != null) {
				Result result = new Result(65537, "cookie is null");
				signInListener.onSignIn(result, null, null);
			}
			return;
		}
		
		// Each pair is split once at the first '=', so a value containing '=' stays whole: "
		// NM_PublicToken=ab=c" gives name " NM_PublicToken" and value "ab=c". Names are matched
		// with contains, which tolerates the space after each ';', and a later matching cookie
		// overwrites an earlier one.
		String[] array = cookies.split(";");
		for (String t : array) {
			String[] kv = t.split("=", 2);
			String name = null;
			
			if (kv.length > 1) {
				name = kv[0];
				if (name.contains("NM_PublicToken")) {
					publicToken = kv[1];
					Log.v(TAG, "publicToken : received");
				} else if (name.contains("NM_persistentSignToken")) {
					persistentToken = kv[1];
					Log.v(TAG, "persistentToken : received");
				}
			}
		}

		// Success needs both tokens non-empty; code 0 is then reported with both values.
		if (TextUtils.isEmpty(publicToken) || TextUtils.isEmpty(persistentToken)) {
			if (signInListener != null) {
				Result result = new Result(65537, "token is null");
				signInListener.onSignIn(result, null, null);
			}
		} else {
			if (signInListener != null) {
				Result result = new Result(0, "Success");
				signInListener.onSignIn(result, publicToken, persistentToken);
			}
		}
	}
	
	/**
	 * A missing close button or WebView throws an Error, while the other views only log a warning
	 * and stay null.
	 */
	private void initCloseButton() {
		closeButton = (Button)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_zalvovan_pc_view_close"));
		if(closeButton == null) {
			throw new Error("nm_zalvovan_pc_view_close is not found. nm_zalvovan_pc_view.xml is modified?");
		};

		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d(TAG, "User Click : closeButton");
				// Uses cancel rather than dismiss, so any cancel listener on the dialog is
				// notified when the user closes it.
				ZalvovanPCDialog.this.cancel();
			}
		});
	}

	private void setProgressBar(int show){
		if(progressBar == null) {
			Log.w(TAG, "progressBar is null");
			return;
		}
		progressBar.setVisibility(show);
	}

	private void initProgressBar() {
		progressBar = (ProgressBar)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_zalvovan_pc_view_progressbar"));
		if(progressBar == null) {
			Log.w(TAG, "nm_zalvovan_pc_view_progressbar is not found. nm_zalvovan_pc_view.xml is modified?");
		};
	}

	private void initTitleTextView() {
		titleTextView = (TextView)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_zalvovan_pc_view_title"));
		if(titleTextView == null) {
			Log.w(TAG, "nm_zalvovan_pc_view_title is not found. nm_zalvovan_pc_view.xml is modified?");
		};
	}

	private void initErrorView() {
		errorView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_zalvovan_pc_view_error_layout"));
		if(errorView == null) {
			Log.w(TAG, "nm_zalvovan_pc_view_error_layout is not found. nm_zalvovan_pc_view.xml is modified?");
		};
	}

	private void initStrokeView() {
		strokeView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_zalvovan_pc_stroke_view"));
		if(strokeView == null) {
			Log.w(TAG, "nm_zalvovan_pc_stroke_view is not found. nm_zalvovan_pc_view.xml is modified?");
			return;
		};

		// The colour comes from the session's "strokeColor" value, defaulting to "#FFCC00". A
		// value that Color.parseColor rejects is only logged and leaves the background unchanged.
		String strokeViewColor = SessionImpl.getInstance().getUrl("strokeColor");
		if (TextUtils.isEmpty(strokeViewColor)) {
			strokeViewColor = "#FFCC00";
		}

		try {
			int color = Color.parseColor(strokeViewColor);
			strokeView.setBackgroundColor(color);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	private void initWebView() {
		webView = (WebView)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_zalvovan_pc_view_webview"));
		if(webView == null) {
			throw new Error("nm_zalvovan_pc_view_webview is not found. nm_zalvovan_pc_view.xml is modified?");
		};
		
		// JavaScript is enabled for the sign-in page. Caching, form data and password saving are
		// off, and text zoom is fixed at 100 so system font scaling does not change the page.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setTextZoom(100);
		webView.getSettings().setNeedInitialFocus(false);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setSavePassword(false);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);
		// The start address is zalvovanPCUrl with "/mobile/signum", the fixed zalvovanS=Y flag and
		// the game code from ConfigurationImpl appended.
		webView.loadUrl(zalvovanPCUrl + "/mobile/signum" + "?zalvovanS=Y&gameCode="+ ConfigurationImpl.getInstance().getGameCode());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_zalvovan_pc_view"));
		CookieManager cookieManager = CookieManager.getInstance();
		// The cookies are only logged here as present or absent; the tokens are read later in
		// callbackSignIn.
		String cookies = cookieManager.getCookie(zalvovanPCUrl);
		Log.d(TAG, "cookie : " + (cookies == null ? "null" : "present"));

		// The progress bar, title and error views are looked up before initWebView attaches the
		// clients that use them; initStrokeView comes last and only colours the border.
		initProgressBar();
		initCloseButton();
		initTitleTextView();
		initErrorView();
		initWebView();
		initStrokeView();
	}

	@Override
	public void onBackPressed() {
		// Back cancels the dialog instead of moving back through the WebView history.
		cancel();
	}

	public void setSignInListener(SignInListener listener) {
		this.signInListener = listener;
	}

	/**
	 * Implementations get code 0 with both tokens on success, or an error Result with null tokens.
	 */
	public interface SignInListener {
		/**
		 * Invoked when Zalvovan Public Token and Zalvovan Persistent Token was obtained successful
		 * @param result
		 * 		{@link com.zalvovan.Result}. If it was successful, you can get token from pubToken, pstToken
		 * @param pubToken Zalvovan Public Token
		 * @param pstToken Zalvovan Persistent Token
		 */
		void onSignIn(Result result, String pubToken, String pstToken);
	}
}
