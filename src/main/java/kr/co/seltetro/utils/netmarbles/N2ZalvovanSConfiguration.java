/*
 * Bridges native code to the Zalvovan SDK `Configuration` settings. Each `Jset…` method posts its
 * SDK write to the UI thread. Each `Jget…` method reads the SDK value on the UI thread, then posts
 * a second runnable to the rendering thread that hands the value to the matching `nativeGet…`
 * callback. The native caller therefore gets its answer through that callback, never as a return
 * value. The only conversion is in `JsetLanguage`, which rewrites underscore locale codes into the
 * lowercase hyphenated form before looking up a `Configuration.Language`.
 */
package kr.co.seltetro.utils.netmarbles;

import com.zalvovan.Configuration;

public class N2ZalvovanSConfiguration
{
	public static native void nativeGetGameCode(String value, final int length);
	public static native void nativeGetGMC2Url(String value, final int length);
	public static native void nativeGetHttpTimeOutSec(final int value);
	public static native void nativeGetMarket(String value, final int length);
	public static native void nativeGetUseLog(final boolean value);
	public static native void nativeGetUsePush(final boolean value);
	public static native void nativeGetZone(String value, final int length);
	public static native void nativeGetLanguage(String value, final int length);
	public static native void nativeGetCustomLanguage(String value, final int length);
	public static native void nativeGetSDKVersion(String value, final int length);

	/**
	 * The SDK write happens inside the posted runnable, so it may take effect after this method
	 * has already returned to the native caller.
	 */
	public static void JsetGameCode(final String value)
	{
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Configuration.setGameCode(value);
			}
		});
	}

	public static void JsetGMC2Url(final String value)
	{
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	/**
	 * The seconds value goes to the SDK as given; no range check is made here, so zero or negative
	 * values reach `setHttpTimeOutSec` unchanged.
	 */
	public static void JsetHttpTimeOutSec(final int value)
	{
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Configuration.setHttpTimeOutSec(value);
			}
		});
	}

	public static void JsetMarket(final String value)
	{
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Configuration.setMarket(value);
			}
		});
	}

	public static void JsetUseLog(final boolean value)
	{
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Configuration.setUseLog(value);
			}
		});
	}

	public static void JsetUsePush(final boolean value)
	{
	}

	public static void JsetZone(final String value)
	{
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Configuration.setZone(value);
			}
		});
	}

	/**
	 * Converts a locale string such as "zh_TW" into "zh-tw" and then resolves it to a
	 * `Configuration.Language` on the UI thread.
	 */
	public static void JsetLanguage(final String value) {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A value that matches none of the branches passes through unchanged. For example,
				// "vi_VN" reaches `getLanguage` as "vi_VN".
				String language = value;
				// A null value throws `NullPointerException` here, inside the UI-thread runnable
				// rather than in the native caller's thread.
				if (value.equals("ko_KR")) {
					language = "ko-kr";
				} else if (value.equals("ja_JP")) {
					language = "ja-jp";
				} else if (value.equals("en")) {
					// "en" is the only accepted input without a region part, and it maps to
					// "en-us".
					language = "en-us";
				} else if (value.equals("th_TH")) {
					language = "th-th";
				} else if (value.equals("zh_CN")) {
					language = "zh-cn";
				} else if (value.equals("zh_TW")) {
					language = "zh-tw";
				} else if (value.equals("tr_TR")) {
					language = "tr-tr";
				} else if (value.equals("ar_EG")) {
					language = "ar-eg";
				} else if (value.equals("fr_FR")) {
					language = "fr-fr";
				} else if (value.equals("it_IT")) {
					language = "it-it";
				} else if (value.equals("de_DE")) {
					language = "de-de";
				} else if (value.equals("es_ES")) {
					language = "es-es";
				} else if (value.equals("pt_PT")) {
					language = "pt-pt";
				} else if (value.equals("id_ID")) {
					language = "id-id";
				} else if (value.equals("ru_RU")) {
					language = "ru-ru";
				}

				// The converted string is resolved through `Configuration.Language.getLanguage`,
				// so an unmapped input depends entirely on how that lookup treats unknown codes.
				Configuration.setLanguage(Configuration.Language.getLanguage(language));
			}
		});
	}

	public static void JsetCustomLanguage(final String value) {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Configuration.setCustomLanguage(value);
			}
		});
	}

	public static void JsetVNGInitValue(final String value)
	{
	}

	/**
	 * Getters make two thread hops: the SDK is read on the UI thread, and the native callback runs
	 * on the rendering thread.
	 */
	public static void JgetSDKVersion() {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The value is read once and captured as a final local, so the rendering-thread
				// runnable reports exactly what was read, even if the setting changes in between.
				final String value = Configuration.getSDKVersion();
				N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
					@Override
					public void run() {
						// When the SDK returns null, the native callback is never invoked, so the
						// native side receives no reply at all for this request.
						if (null == value){
							return;
						}
						// The length passed is `String.length()`, a count of UTF-16 units rather
						// than bytes; "ko-kr" gives 5.
						nativeGetSDKVersion(value, value.length());
					}
				});
			}
		});
	}

	public static void JgetGameCode()
	{
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final String value = Configuration.getGameCode();
				N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
				@Override
				public void run() {
					if (null == value){
						return;
					}
					nativeGetGameCode(value, value.length());
					}
				});
			}
		});
	}

	public static void JgetGMC2Url()
	{
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	public static void JgetHttpTimeOutSec()
	{
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The value is a primitive int, so there is no null guard and the native callback
				// always fires.
				final int value = Configuration.getHttpTimeOutSec();
				N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
				@Override
				public void run() {
					nativeGetHttpTimeOutSec(value);
				}
				});
			}
		});
	}

	public static void JgetMarket()
	{
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final String value = Configuration.getMarket();
				N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
				@Override
				public void run() {
					if (null == value){
						return;
					}
					nativeGetMarket(value, value.length());
				}
				});
			}
		});
	}

	public static void JgetUseLog()
	{
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final boolean value = Configuration.getUseLog();
				N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
				@Override
				public void run() {
					nativeGetUseLog(value);
				}
				});
			}
		});
	}

	public static void JgetUsePush()
	{
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
                // 항상 true 반환.
				N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeGetUsePush(true);
                    }
                });
			}
		});
	}

	public static void JgetZone()
	{
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final String value = Configuration.getZone();
				N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
				@Override
				public void run() {
					if (null == value){
						return;
					}
					nativeGetZone(value, value.length());
				}
				});
			}
		});
	}

	public static void JgetLanguage() {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// What is reported is the SDK's own string for the current `Language`, which need
				// not equal the text given to `JsetLanguage`.
				final String value = Configuration.getLanguage().getValue();
				N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
					@Override
					public void run() {
						if (null == value) {
							return;
						}
						nativeGetLanguage(value, value.length());
					}
				});
			}
		});
	}

	public static void JgetCustomLanguage() {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final String value = Configuration.getCustomLanguage();
				N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
					@Override
					public void run() {
						if (null == value) {
							return;
						}
						nativeGetCustomLanguage(value, value.length());
					}
				});
			}
		});
	}
}
