/*
 * Static bridge that starts the Singular SDK once and forwards events, revenue, custom user id and
 * tracking-consent calls to it. Each forwarded call is posted through N2SingularManager to the UI
 * thread. N2SingularManager.init should therefore run first; otherwise calls run on the caller's
 * thread and Jinit finds no Application. The static init flag gates every forwarding method, and
 * while it is false they return without doing anything. Deferred deep links reported by the SDK
 * are handed to native code on the rendering thread.
 */
package kr.co.seltetro.utils.n2singular;

import android.net.Uri;
import android.util.Log;

import com.singular.sdk.DeferredDeepLinkHandler;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularConfig;

import org.json.JSONObject;

public class N2SingularNative {
	private static boolean init = false;

	/**
	 * A call made while init is true returns at once. If no Application was registered, init ends
	 * up false, so a later call can try again.
	 */
	public static void Jinit(final String apiKey, final String secret, final String OpenURI, final int DDLTimeoutSec, final int SessionTimeoutSec, final boolean LoggingEnabled, final int LogLevel) {
		if (true == init)
			return;

		// Set before the asynchronous init so repeated calls are ignored; replaced by the real result below.
		init = true;

		N2SingularManager.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SingularConfig config = new SingularConfig(apiKey, secret)
						.withDDLTimeoutInSec(DDLTimeoutSec)
						.withSessionTimeoutInSec(SessionTimeoutSec)
						.withDDLHandler(n2DeferredDeepLinkHandler);

				if (!OpenURI.isEmpty())
					config.withOpenURI(Uri.parse(OpenURI));

				// LogLevel is applied only when logging is enabled; otherwise it is ignored.
				if (true == LoggingEnabled) {
					config.withLoggingEnabled();
					config.withLogLevel(LogLevel);
				}

				if (N2SingularManager.getInstance().checkApplication() == true){
					Log.d("Singular Log", "application set");
					// init now holds the SDK's own result, so a failed start also blocks all
					// forwarding methods.
					init = Singular.init(N2SingularManager.getInstance().getApplication(), config);
				}
				else
					init = false;

				Log.d("Singular Log", "Singular init success - " + String.valueOf(init));
			}
		});
	}

	public static void Jevent(final String eventName) {
		// Calls made after Jinit but before its posted task has run still pass this check, because
		// init is already true.
		if (!init)
			return;

		N2SingularManager.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Singular.event(eventName);
			}
		});
	}

	public static void JeventJSON(final String eventName, final String jsonString) {
		if (!init)
			return;

		N2SingularManager.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = null;
				// A string that is not valid JSON leaves jsonObject null, and the event is dropped
				// without any report.
				try {
					jsonObject = new JSONObject(jsonString);
				} catch (Exception e) {}

				if (jsonObject != null)
					Singular.eventJSON(eventName, jsonObject);
			}
		});
	}

	public static void Jrevenue(final String currency, final float amount) {
		if (!init)
			return;

		N2SingularManager.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Singular.revenue(currency, amount);
			}
		});
	}

	public static void JrevenueD(final String currency, final float amount, final String productSKU, final String productName, final String productCategory, final int productQuantity, final float productPrice) {
		if (!init)
			return;

		N2SingularManager.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Singular.revenue(currency, amount, productSKU, productName, productCategory, productQuantity, productPrice);
			}
		});
	}

	public static void JsetCustomUserId(final String userId) {
		if (!init)
			return;

		N2SingularManager.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Singular.setCustomUserId(userId);
			}
		});
	}

	public static void JunsetCustomUserId() {
		if (!init)
			return;

		N2SingularManager.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Singular.unsetCustomUserId();
			}
		});
	}

	public static void JtrackingOptIn() {
		if (!init)
			return;

		N2SingularManager.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Singular.trackingOptIn();
			}
		});
	}

	public static void JtrackingUnder13() {
		if (!init)
			return;

		N2SingularManager.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Singular.trackingUnder13();
			}
		});
	}

	public static void JstopAllTracking() {
		if (!init)
			return;

		N2SingularManager.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Singular.stopAllTracking();
			}
		});
	}

	public static void JresumeAllTracking() {
		if (!init)
			return;

		N2SingularManager.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Singular.resumeAllTracking();
			}
		});
	}

	/**
	 * Unlike the other calls, this reads the SDK directly on the caller's thread and returns false
	 * before initialization.
	 */
	public static boolean JisAllTrackingStopped() {
		if (!init)
			return false;

		return Singular.isAllTrackingStopped();
	}

	/**
	 * Implemented in native code. It receives the link and its length in UTF-16 chars, as returned
	 * by String.length().
	 */
	public static native void nativeDDLHandler(String deeplink, int size);
	private static N2DeferredDeepLinkHandler n2DeferredDeepLinkHandler = new N2DeferredDeepLinkHandler();

	private static class N2DeferredDeepLinkHandler implements DeferredDeepLinkHandler {
		@Override
		public void handleLink(final String deeplink) {
			// Delivered on the GL rendering thread via queueEvent, or directly on the SDK's
			// callback thread when no GLSurfaceView was registered.
			N2SingularManager.getInstance().runOnRenderingThread(new Runnable() {
				@Override
				public void run() {
					nativeDDLHandler(deeplink, deeplink.length());
				}
			});
		}
	}
}
