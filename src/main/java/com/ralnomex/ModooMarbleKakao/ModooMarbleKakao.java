/*
 * Hosts the Cocos2d-x game and acts as the Java side that native code calls for web views, the
 * soft keyboard, local notifications, a small image/time cache database, permissions, attribution
 * links and crash reports. onCreate builds the GL view and edit box, hands them to JNIGateway and
 * JNIPlatformBridge, and stacks empty full-screen layouts over the game to hold web views later.
 * Launch and deep-link URIs are parsed into static run parameters in onCreate and onNewIntent, and
 * native code pulls them later through KakaoGetRunParam, which goes through mHandler. UI work is
 * posted with runOnUiThread, while calls into native code are queued on the GL thread through
 * mGLView.queueEvent. The static entry points dereference mModooMarble, so they need onCreate to
 * have run first.
 */
package com.ralnomex.ModooMarbleKakao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Instrumentation;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;

import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.kakaogame.KGResult;
import com.kakaogame.KGResultCallback;
import com.kakaogame.KGSession;
import com.zalvovan.pushnotification.PushNotification;
import com.uqm.crashsight.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import kr.co.seltetro.JNIPlatformBridge.JNIPlatformBridge;
import kr.co.seltetro.JNIPlatformBridge.JNIPlatformBridgeUser;
import kr.co.seltetro.f3render.F3PlatformUtil;
import kr.co.seltetro.f3render.F3VideoActivity;
import kr.co.seltetro.f3render.support.F3KeyboardExtraUI;
import kr.co.seltetro.momak.DbOpenHelper;
import kr.co.seltetro.momak.LocalNotificationManager;
import kr.co.seltetro.momak.ZalvovanIAP;
import kr.co.seltetro.momak.PushCommon;
import kr.co.seltetro.notification.progress.LocalNotificationProgress;
import kr.co.seltetro.utils.JNIGateway;
import kr.co.seltetro.utils.MomaJNIHandler;
import kr.co.seltetro.utils.netmarbles.N2ZalvovanSCommon;
import kr.co.seltetro.utils.netmarbles.N2ZalvovanSManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditBox;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class ModooMarbleKakao extends Cocos2dxActivity implements JNIPlatformBridgeUser {
	/**
	 * Posts the runnable to the main thread. Its rendering-thread counterpart below queues on the
	 * GL view instead.
	 */
	public void ProcessUIThread(Runnable run) {
		this.runOnUiThread(run);
	}
	/**
	 * Goes through runOnRenderingThread, which uses mGLView, so it works only after onCreate has
	 * assigned the view.
	 */
	public void ProcessRenderThread(Runnable run) {
		this.runOnRenderingThread(run);
	}
	

	
    /**
     * Holds the same object as mModooMarble, typed as Activity. It is set in onCreate, returned by
     * getJavaActivity, and used as the context for every WebView built in displayWebView.
     */
    public static Activity actInstance;

    /**
     * Number of plain web view slots. Ids 0 and 1 index m_WebView and m_WebLayout, and
     * displayWebView sends any id at or above this value to the event view.
     */
    public final static int MAX_WEBVIEW = 2;
    /**
     * Message codes that mHandler switches on. Their values only need to differ from one another.
     */
    public final static int URLLINK = 7;
	public final static int KAKAO_ENDPOSTSTORY = 13;
	public final static int KAKAO_RUNPARAM = 20;

    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int		REQUEST_READ_PHONE_STATE_FOR_IAP = 1000;
	private static final int		REQUEST_GET_ACCOUNTS = 1001;
 
    /**
     * Assigned in onCreate. UrlLink, GameGuard, KakaoGetRunParam, refreshImeFocus and the DB
     * helpers all dereference it, so calling any of them before onCreate throws
     * NullPointerException.
     */
    public static ModooMarbleKakao mModooMarble = null;
	public static String mstrKakaoID = "";
	
	/**
	 * Launch parameters taken from the intent URI, where zero or an empty string means the value
	 * was not supplied. SetRunParameter resets all of them before parsing. mHandler zeroes the
	 * numeric ones again after passing them to native code.
	 */
	public static long mRunParameterServerTime = 0;
	public static int mRunParameterGroup = 0;
	public static int mRunParameterChannel = 0;
	public static long mRunParameterRoomSeq = 0;
	public static int mRunParameterRoomNum = 0;
	public static int mRunParameterDataCenter = 0;
	public static int mRunParameterMapNo = 0;
	public static String mRunParameterWebEventFriendInviteCode = "";
	public static String mRunParameterWebEventFriendInviteKakaoID="";
	
	public static String mMyInfo;
	public static String mMyTokenInfo;
	public static String mFriendResponse;

	/**
	 * Single-entry array handed to requestPermissions by requestReadPhoneStatePermissionForIAP.
	 */
	private static String[] PERMISSION_READ_PHONE_STATE = new String[] {android.Manifest.permission.READ_PHONE_STATE};
	/**
	 * Purchase held while the phone-state permission prompt is open. When the permission is
	 * granted, onRequestPermissionsResult replays IAPPurchase with these values and then empties
	 * both fields.
	 */
	public static String m_IAP_tID = "";
	public static String m_IAP_itemID = "";

    private Cocos2dxGLSurfaceView mGLView;

	public static final int R_STRING_APP_NAME = R.string.app_name;
	
	public static final int R_PUSH_ICON = R.drawable.push_icon;
	public static final int R_APPFLYER_KEY = R.string.appsflyer_dev_key;

	/**
	 * Loads the three native libraries in this order. A load failure is only logged, so the class
	 * still initialises, but any later call to a native method of an unloaded library throws
	 * UnsatisfiedLinkError.
	 */
	static
	{
		try
		{
			System.loadLibrary("f3render");
			System.loadLibrary("n2netmarbles");
			System.loadLibrary("game");
		}
		catch(UnsatisfiedLinkError u)
		{
			Log.d("UnsatisfiedLinkError", "UnsatisfiedLinkError" + u.toString());
		}
		
		// The sleep runs on whichever thread first initialises this class, and that thread stays
		// blocked for the whole delay.
		try
		{
			// Wait 4 seconds after loading the native libraries.
			Thread.sleep(4000);
		}
		catch (Exception e) {
		}
	}

    // Constant Variable
    private final int ID_WEB_VIEW_1 = 0;	/**< 기본 WebView의 ID     */
    private final int ID_WEB_VIEW_2 = 1;	/**< 기본 WebView의 ID     */
    /**
     * This equals MAX_WEBVIEW, so displayWebView's "id >= MAX_WEBVIEW" branch and the "==
     * ID_WEB_VIEW_EVENT" checks in updateURL, touchBackButtonWebView and removeWebView all pick
     * the same view for id 2.
     */
    private final int ID_WEB_VIEW_EVENT = 2;	/**< 이벤트 WebView의 ID     */

    // Defining members        
    private LinearLayout[] m_WebLayout = new LinearLayout[MAX_WEBVIEW];    // 기본 layout
    /**
     * Each slot is filled by displayWebView, then destroyed and set back to null by removeWebView.
     * The layouts that hold these views are created once in onCreate and stay attached.
     */
    private WebView[] m_WebView = new WebView[MAX_WEBVIEW];
    /**
     * Non-null only between displayWebView and removeWebView for the event id. Every helper that
     * injects JavaScript checks it first and does nothing while it is null.
     */
    public static WebView m_WebViewEvent = null;						///< 기본 웹뷰 이벤트  
    private LinearLayout m_WebEventLayout;		///< 기본 layout 

    private VideoView m_VideoPlayer = null;
    private ImageView mSplashView = null;

    private boolean isLoadedWebPage = false;

    /**
     * The base URL is written by updateURL and the page URL by onPageStarted. Both are volatile
     * because AndroidBridge reads them on the thread where WebView delivers JavaScript interface
     * calls, which is not the UI thread.
     */
    private volatile String m_WebEventBaseUrl = null;
    private volatile String m_WebEventPageUrl = null;

    /**
     * Last height reported through setSoftKeyboardHeight. Only a changed value is forwarded to
     * native code.
     */
    public static int softkeyboard_height = 0;

    public static Instrumentation instance = null;

    public static int m_GapHeightWindowAndScreenView = 0;

    /**
     * When non-null, it gets the first chance to consume an activity result, and onDestroy
     * releases it.
     */
    N2GoogleApiClient m_GoogleApiClient = null;

    /**
     * Reads only the first line of /proc/meminfo and strips the spaces, the "MemTotal:" label and
     * "kB" to leave a number of kilobytes, then divides by 1024. For example, "MemTotal:  3891532
     * kB" becomes "3891532", and 3891532 / 1024 = 3800 MB after integer division.
     */
    public static int getMemoryInfo()
    {
        StringBuffer sb = new StringBuffer();

        // When the file is absent, the buffer stays empty. The empty string then fails
        // Long.parseLong, and the method returns 0, the same result as a read error.
        if(new File("/proc/meminfo").exists())
        {
            try
            {
                BufferedReader br = new BufferedReader(new FileReader(new File("/proc/meminfo")));
                sb.append(br.readLine());
                br.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return 0;
            }
        }

        String str = sb.toString();
        str = str.replace(" ", "");
        str = str.replace("MemTotal:", "");
        str = str.replace("kB","");
        long memTotalMb;
        try
        {
            memTotalMb = Long.parseLong(str, 10) / 1024;
        }
        catch (NumberFormatException e)
        {
            return 0;
        }

        return (int)memTotalMb;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		Log.d("cocos2d-x debug info", "-----------------------------------------");
		Log.d("cocos2d-x debug info", "run onCreate");
    	getCodeCacheDir().setReadOnly();
        Cocos2dxRenderer.gameScreenOrientation = 2;
        // The parent's onCreate builds mGLSurfaceView and mFrameLayout, which the following lines
        // read, so it has to run first.
        super.onCreate(savedInstanceState);
        
        getWindow().setBackgroundDrawable(null);
        
        Cocos2dxRenderer.setSplashReserveTime(0);
        // From this point on, the static entry points can reach this activity.
        mModooMarble = this;

        mGLView = mGLSurfaceView;

        setContentView(mFrameLayout);

        // A back press while the edit box has focus hides the keyboard through native code. Text
        // suggestions are turned off for game input.
        Cocos2dxEditBox editBox = mGLView.getCocos2dxEditText();
        editBox.setOnBackPressListener(onBackPressListener);
        editBox.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mGLView.setCocos2dxEditText(editBox);
        
        // JNIGateway receives the view and edit box before the platform bridge is initialised and
        // before any run parameter is parsed.
        JNIGateway.onCreate(savedInstanceState, this, mGLView, editBox);
        JNIPlatformBridge.Initialize(this, new MomaJNIHandler());
        
        // RunParam도 체크
        SetRunParameter(getIntent());

        F3PlatformUtil.initialize(getApplication(), this);
        	
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        N2ZalvovanSManager.getInstance().init(this, mGLView);
		ZalvovanSManager.getInstance().init();
		
		getGLSurfaceView();
		// The keyboard extra UI gets the same back-press handling as the edit box.
		Cocos2dxGLSurfaceView.mKeyboardExtraUI.setOnBackPressListener(onBackPressListenerF3);
        
		// Webview관련 세팅
		actInstance = ModooMarbleKakao.this;
		// One empty full-screen layout is added for each plain web view slot, and then one for the
		// event view. Views added later are drawn on top, so the event layout sits above the other
		// two, and all of them sit above the game view.
		for(int i = 0;i<MAX_WEBVIEW;i++)
		{
			m_WebLayout[i] = new LinearLayout(this);
			LinearLayout.LayoutParams webviewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
			actInstance.addContentView(m_WebLayout[i], webviewLayoutParams);
		}
		m_WebEventLayout = new LinearLayout(this);
		LinearLayout.LayoutParams webviewLayoutParamsEvent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		actInstance.addContentView(m_WebEventLayout, webviewLayoutParamsEvent);

        // Hands the progress singleton and this activity class to the push helper, presumably so
        // notifications can refer back to this activity.
        LocalNotificationProgress progress = LocalNotificationProgress.getInstance();
        PushCommon.SetLocalNotificationProgress(getApplicationContext(), ModooMarbleKakao.class, progress);

		// The app is activated for the Facebook SDK only when the SDK is already initialised.
		// Otherwise the step is skipped without an error.
		if (FacebookSdk.isInitialized())
		{
			Log.d("cocos2d-x debug info","facebook " + FacebookSdk.getSdkVersion() + " initialized");
			AppEventsLogger.activateApp(getApplication(), "YOUR_FACEBOOK_APP_ID");
		}

		// The deep link listener is registered before init and start below. FOUND continues, while
		// NOT_FOUND and error results return after logging. A found link acts only when all four
		// values are present, media_source is "af_app_invites" and deep_link_value is "bookmark".
		// In that case sub1 is read as the friend's user UID and sub2 as their creation date.
		AppsFlyerLib.getInstance().subscribeForDeepLink(new DeepLinkListener(){
			@Override
			public void onDeepLinking(DeepLinkResult deepLinkResult) {
				DeepLinkResult.Status dlStatus = deepLinkResult.getStatus();
				if (dlStatus == DeepLinkResult.Status.FOUND) {
					AFLogger.afDebugLog("AF_DeepLink : Deep link found");
				} else if (dlStatus == DeepLinkResult.Status.NOT_FOUND) {
					AFLogger.afDebugLog("AF_DeepLink : Deep link not found");
					return;
				} else {
					DeepLinkResult.Error dlError = deepLinkResult.getError();
					AFLogger.afDebugLog("AF_DeepLink : There was an error getting Deep Link data: " + dlError.toString());
					return;
				}
				DeepLink deepLinkObj = deepLinkResult.getDeepLink();
				try {
					AFLogger.afDebugLog("AF_DeepLink : " + deepLinkObj.toString());
					AFLogger.afDebugLog("AF_DeepLink : Could not extract deep link");
					String media_source = deepLinkObj.getStringValue("media_source");
					String deep_link_value = deepLinkObj.getStringValue("deep_link_value");
					String deep_link_sub1 = deepLinkObj.getStringValue("deep_link_sub1");
					String deep_link_sub2 = deepLinkObj.getStringValue("deep_link_sub2");
					if (media_source == null || deep_link_value == null ||
							deep_link_sub1 == null || deep_link_sub2 == null) {
						AFLogger.afDebugLog("AF_DeepLink : Could not extract deep link");
						return;
					}
					if (media_source.compareTo("af_app_invites") == 0 &&
							deep_link_value.compareTo("bookmark") == 0) {
						// Long.valueOf turns "12345" into 12345L. A non-numeric value throws
						// NumberFormatException, which the catch below logs, and then nothing is
						// sent to native code.
						Long nfriend_nUserUID = Long.valueOf(deep_link_sub1);
						Long nfriend_nCreateDate = Long.valueOf(deep_link_sub2);
						JNIGateway.CallNativeInviteFriendUID(nfriend_nUserUID, nfriend_nCreateDate);
					}
					else {
						if (media_source.compareTo("af_app_invites") != 0) {
							Log.d("AF_DeepLink", "Custom pid param af_app_invites was not found in DeepLink data");
						}
						if (deep_link_value.compareTo("bookmark") != 0) {
							Log.d("AF_DeepLink", "Custom deep_link_value param bookmark was not found in DeepLink data");
						}
					}
					return;
				}catch (Exception e){
				AFLogger.afDebugLog("AF_DeepLink : DeepLink data came back null");
				e.printStackTrace();
				return;
			}
			}
		});
		AppsFlyerLib.getInstance().setDebugLog(false);
		// init and start both use the developer key from the string resource. The start listener
		// only logs its outcome.
		AppsFlyerLib.getInstance().init(getString(R_APPFLYER_KEY), null, this);

		AppsFlyerLib.getInstance().start(getApplicationContext(), getString(R_APPFLYER_KEY), new AppsFlyerRequestListener() {

			@Override
			public void onSuccess() {
				Log.d("AppsFlayer", "start Success");
			}

			@Override
			public void onError(int errorCode, String errorDesc) {
				Log.d("AppsFlayer", "start Failed : " + errorDesc);
			}
		});
        
		// If the package lookup fails, the crash reporter is given an empty version string.
		String strVersion = "";
		try {
			strVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		CrashReport.setAppVersion(this.getApplicationContext(), strVersion);

		CrashReport.setServerUrl("https://android.crashsight.wetest.net/pb/async");

		CrashReport.initCrashReport(getApplicationContext(), "YOUR_CRASHSIGHT_APP_ID", false);

		// Gives the video helper this activity and the GL view. onDestroy passes nulls to release
		// them.
		F3VideoActivity.init(this, mGLView);
		F3VideoActivity.setHideNaviationBar(true);
		// The receiver listens for Wi-Fi state and Wi-Fi network changes. The RECEIVER_EXPORTED
		// flag exists only from API 33 onward, which is why the registration call depends on the
		// SDK level. onDestroy unregisters the receiver.
		IntentFilter intent = new IntentFilter();
		intent.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intent.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			super.registerReceiver(mReceiver, intent, Context.RECEIVER_EXPORTED);
		} else
		{
			super.registerReceiver(mReceiver, intent);
		}
    }

	public void InitializeAppsFlyer(){
	}

	/**
	 * Only a Wi-Fi network broadcast whose detailed state is DISCONNECTED has an effect, and it is
	 * passed on to MomaJNIHandler.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
				case WifiManager.WIFI_STATE_CHANGED_ACTION:
					int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);

				break;
				
				case WifiManager.NETWORK_STATE_CHANGED_ACTION:
					NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
					NetworkInfo.DetailedState state = info.getDetailedState();
					String bssName = info.getTypeName();

					if (state == NetworkInfo.DetailedState.DISCONNECTED) {
						MomaJNIHandler.ProcessWifiDisconnect();
					}
					break;
				default:
					break;
			}
			
		}
	};

	public Cocos2dxEditBox.OnBackPressListener onBackPressListener = new Cocos2dxEditBox.OnBackPressListener() {
		@Override
		public void onBackPress() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					JNIGateway.nativeKeyboardHide();
				}
			});
		}
	};

	public F3KeyboardExtraUI.OnBackPressListener onBackPressListenerF3 = new F3KeyboardExtraUI.OnBackPressListener() {
		@Override
		public void onBackPress() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					JNIGateway.nativeKeyboardHide();
				}
			});
		}
	};

	/**
	 * Built during field initialisation, which happens on the main thread, so this Handler is
	 * bound to the main looper and handleMessage runs on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case URLLINK:
				{
					// The URL is read from the static mUrlLink at handling time, not from the
					// message. A failed startActivity, for example when no app can open the URL,
					// is logged and ignored.
					Log.d("ModooMarble", "url link : " + mUrlLink);
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(mUrlLink));
					try {
						startActivity(intent);
					} catch (Exception e) {
						Log.d("ModooMarble", "handleMessage >> startActivity failed.");
					}
					break;
				}
				case KAKAO_ENDPOSTSTORY:
					// The end-of-post-story call is queued on the GL thread, and the run
					// parameters below are still handled right away in this same message.
					mGLView.queueEvent(new Runnable() {
						@Override
						public void run() {
							JNIGateway.nativeEndPostStory();
						}
					});
					// falls through: pending run parameters are delivered as well
				case KAKAO_RUNPARAM:
					// A room invite takes priority when the first four numbers are non-zero. For
					// example, InviteTime=100&Group=3&Channel=5&RoomSeq=42 calls nativeRunParam.
					// If Group were missing it would stay 0, and the web event invite would be
					// tried instead, which needs both strings to be non-empty.
					if (mRunParameterServerTime != 0 && mRunParameterGroup != 0
							&& mRunParameterChannel != 0 && mRunParameterRoomSeq != 0)
					{
						JNIGateway.nativeRunParam(mRunParameterServerTime, mRunParameterGroup, mRunParameterChannel,
								mRunParameterRoomSeq, mRunParameterRoomNum, mRunParameterDataCenter, mRunParameterMapNo);
					}
					else if (!mRunParameterWebEventFriendInviteCode.equals("")
							&& !mRunParameterWebEventFriendInviteKakaoID.equals(""))
					{
						JNIGateway.nativeWebEventRunParam(mRunParameterWebEventFriendInviteCode,
								mRunParameterWebEventFriendInviteKakaoID);
					}
					// The numeric fields are zeroed so that a second KakaoGetRunParam does not
					// deliver the same room invite again. The two invite strings keep their values
					// until the next SetRunParameter.
					mRunParameterServerTime = 0;
					mRunParameterGroup = 0;
					mRunParameterChannel = 0;
					mRunParameterRoomSeq = 0;
					mRunParameterRoomNum = 0;
					mRunParameterDataCenter = 0;
					mRunParameterMapNo = 0;
					break;
				default:
					break;
			}
		}
	};

    /**
     * Called by RemoveKeyboardExtraEditUI after the IME closes. It posts a second UI runnable, so
     * the native hide runs after the close has finished.
     */
    public void customEditboxDestroyAfter()
    {
    	this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JNIGateway.nativeKeyboardHide();
			}
		});
    }

    /**
     * In-app purchases are set up only after the patch script has been downloaded, not in
     * onCreate.
     */
    public void InitAfterDownloadPatchScript()
    {
    	Log.d("cocos2d-x debug info", "run InitAfterDownloadPatchScript");
    	ZalvovanIAP.getInstance(this).initialize();
    }

    /**
     * Returns an empty string when there is no session. Otherwise it returns the session's channel
     * ID for "Kakao".
     */
    public String GetKakaoID()
    {
    	if (!N2ZalvovanSCommon.getInstance().checkSession())
    		return "";

    	return N2ZalvovanSCommon.getInstance().getSession().getChannelID("Kakao");
    }

    /**
     * Creates one Instrumentation on the first call and returns that same object on later calls.
     */
    public Instrumentation getSingletonInstrumentation()
    {
    	if (instance == null)
    	{
    		instance = new Instrumentation();
    	}
    	return instance;
    }

    /**
     * Repeated reports of the same height are ignored, so native code hears only about changes.
     */
    @Override
    public void setSoftKeyboardHeight(int height)
    {
    	if (softkeyboard_height != height)
    	{
    		softkeyboard_height = height;
    		CalcKeyboardhight();
    	}
    }

    /**
     * Native code is notified on the UI thread, not queued on the GL thread.
     */
    public void CalcKeyboardhight()
    {
    	Log.d("Keyboard", "###softkeyboard_height: " + softkeyboard_height);
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JNIGateway.nativeKeyboardHight(softkeyboard_height);
			}
		});
    }

    /**
     * Only the two button labels are passed to the keyboard extra UI.
     */
    public void AddKeyboardExtraEditUI(String text, int value, boolean flag, final String sInputBtn, final String sCancelBtn)
    {
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxGLSurfaceView.setKeyboardExtraUITextForJNI(sInputBtn, sCancelBtn);
			}
		});
    }

    public void RemoveKeyboardExtraEditUI()
    {
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxGLSurfaceView.closeIMEKeyboard();
				mModooMarble.customEditboxDestroyAfter();
			}
		});
    }

    /**
     * Vibrates for 500 ms through the system vibrator service.
     */
    public void PlayVibrate()
    {
    	((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
    }
    
    /**
     * Always returns false. onRequestPermissionsResult calls it once GET_ACCOUNTS is granted.
     */
    public boolean connectGooglePlus()
    {
    	return false;
    }

	/**
	 * The URL travels in the shared static mUrlLink rather than in the message. So whichever value
	 * mUrlLink holds when mHandler runs is the one that gets opened.
	 */
	private void Urllink(String gotoUrl)
	{
		mUrlLink = gotoUrl;
		mHandler.sendMessage(Message.obtain(mHandler, URLLINK));
	}

    @Override
    public void onAfterSurfaceCreated()
    {
    	if (mSplashView != null)
    	{
	    	mSplashView.setVisibility(View.INVISIBLE);
    	}
    	
    	if (m_VideoPlayer != null)
    	{
    		m_VideoPlayer.setVisibility(View.INVISIBLE);
    	}
    }

    @Override
    public void onBeforeSurfaceCreated()
    {
    }
    
    @Override
    protected void onPause()
    {
    	super.onPause();
    	
    	// The manager is paused before the Kakao session. KGSession.pause is always called, and
    	// its result is ignored.
    	N2ZalvovanSManager.getInstance().onPause();

		//카카오로그인 처리 코드 - 실패/성공 여부에 상관없이 항상 세션을 백그라운드 상태로 전환
		KGSession.pause(this, new KGResultCallback<Void>() {
			@Override
			public void onResult(KGResult<Void> result) {
			}
		});
    }

	@Override
	protected void onStart() {
		super.onStart();
		Log.d("ModooMarble", "ModooMarbleKakao::onStart()");
		// Pending promo codes are processed on every start, not only on the first launch.
		MomaJNIHandler.ProcessPromoCode();
	}
	@Override
	protected void onStop() {

		// The native stop is only queued here, so it runs later on the GL thread and not
		// necessarily before super.onStop returns.
		runOnRenderingThread(new Runnable() {
			
			@Override
			public void run() {
				JNIGateway.nativeOnStop();
			}
		});

		super.onStop();
		Log.d("ModooMarble", "ModooMarbleKakao::onStop()");
		N2ZalvovanSManager.getInstance().onStop();

	}

    @Override
    protected void onResume() {
    	super.onResume();

    	N2ZalvovanSManager.getInstance().onResume();

		//카카오로그인 처리 코드 - 실패/성공 여부에 상관없이 항상 세션을 포어그라운드 상태로 전환
		KGSession.resume(this, new KGResultCallback<Void>() {
			@Override
			public void onResult(KGResult<Void> result) {
			}
		});

		// The keyguard check runs on the GL thread and only logs whether input is restricted.
		mGLView.queueEvent(new Runnable() {	
			@Override
			public void run() {
				KeyguardManager km = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
				if (km.inKeyguardRestrictedInputMode()){
					Log.d("ModooMarble", "onResume pauseBackgroundMusic _ 2 !!");
				} 
				else{
					Log.d("ModooMarble", "onResume resumeBackgroundMusic _ 1 !!");
				}
			}
		});
    }
    
    @Override
  	public void onConfigurationChanged(Configuration newConfig) {
  		super.onConfigurationChanged(newConfig);
  		
  		N2ZalvovanSManager.getInstance().onConfigurationChanged(newConfig);
  		
  		int orientation = newConfig.orientation;

		if(orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			return;
		}
  	}
    
    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent's parameters are parsed before setIntent, so getIntent then returns the
		// intent those values came from.
		SetRunParameter(intent);
		setIntent(intent);
	}

	/**
	 * All nine fields are cleared first, so an intent without data also discards any earlier
	 * invite. With no ParamType, the invite numbers and web event codes are both read. "Push"
	 * forwards ExtraData, and any other ParamType leaves everything cleared.
	 */
	protected void SetRunParameter(Intent intent)
	{
		mRunParameterServerTime = 0;
		mRunParameterGroup = 0;
		mRunParameterChannel = 0;
		mRunParameterRoomSeq = 0;
		mRunParameterRoomNum = 0;
		mRunParameterDataCenter = 0;
		mRunParameterMapNo = 0;
		mRunParameterWebEventFriendInviteCode = "";
		mRunParameterWebEventFriendInviteKakaoID = "";
		// 카카오톡 파라미터

		Uri uri = intent.getData();
		if( uri != null )
		{
			String paramType = uri.getQueryParameter("ParamType");
			if( paramType == null )
			{
				try {
					// Fields parse in the order ServerTm, Group, Channel and so on. With
					// InviteTime=100&Group=x, the server time is kept as 100, parsing stops at
					// Group, and Channel through MapNo stay 0. SetWebEventRunParameter below still
					// runs because the catch is local.
					SetInviteRunParameter(uri);
				} catch (NumberFormatException e) {
					// an empty or non-numeric number in the link ends the invite values there
				}
				SetWebEventRunParameter(intent);
			}
			else if( paramType.equals("Push") == true )
			{
				SetPushRunParammeter(uri);
			}
		}
	}

	protected void SetInviteRunParameter(Uri uri)
    {
		//InviteTime
		//Group
		//Channel
		//RoomSeq
		//Room
		//DataCenter
		//MapNo
		
    	String strServerTm = uri.getQueryParameter("InviteTime");
    	// Each value that is present is parsed, and each absent one stays at the 0 set by
    	// SetRunParameter. The log line prints "null" for missing values.
    	String strGroup = uri.getQueryParameter("Group");
    	String strChannel = uri.getQueryParameter("Channel");
    	String strRoomSeq = uri.getQueryParameter("RoomSeq");
    	String strRoom = uri.getQueryParameter("Room");
    	String strDataCenter = uri.getQueryParameter("DataCenter");
    	String strMapNo = uri.getQueryParameter("MapNo");
		Log.d("RunParam", strServerTm+strGroup+strChannel+strRoomSeq+strRoom+strDataCenter);
		
		if( strServerTm != null )
		{
			mRunParameterServerTime = Long.parseLong(strServerTm);
		}
		
		if( strGroup != null )
		{
			mRunParameterGroup = Integer.parseInt(strGroup);
		}
		
		if( strChannel != null )
		{
			mRunParameterChannel = Integer.parseInt(strChannel);
		}
		
		if( strRoomSeq != null )
		{
			mRunParameterRoomSeq = Long.parseLong(strRoomSeq);
		}
		
		if( strRoom != null )
		{
			mRunParameterRoomNum = Integer.parseInt(strRoom);
		}
		
		if( strDataCenter != null )
		{
			mRunParameterDataCenter = Integer.parseInt(strDataCenter);
		}
		
		if( strMapNo != null )
		{
			mRunParameterMapNo = Integer.parseInt(strMapNo);
		}
    }
	
	protected void SetPushRunParammeter(Uri uri)
    {
		//ExtraData
    	String strExtraData = uri.getQueryParameter("ExtraData");

		// Without ExtraData, a push link changes nothing beyond the reset already done.
		if (strExtraData == null)
		{
			return;
		}
		
		MomaJNIHandler.SendServerPushInfo(strExtraData);
    }
	
	protected void SetWebEventRunParameter(Intent intent)
    {
    	String FriendInviteCode;
    	String FriendInviteKakaoId;
		// Each code is copied only when present. Otherwise it stays as the empty string set by
		// SetRunParameter, and mHandler then skips the web event branch.
		Uri uri = intent.getData();
		if( uri != null )
		{
			FriendInviteCode = uri.getQueryParameter("FriendInviteCode");
			FriendInviteKakaoId = uri.getQueryParameter("InviteUserKakaoID");
			Log.d("RunParam", FriendInviteCode+FriendInviteKakaoId);
				
			if( FriendInviteCode != null )
			{
				mRunParameterWebEventFriendInviteCode = FriendInviteCode;
			}
				
			if( FriendInviteKakaoId != null )
			{
				mRunParameterWebEventFriendInviteKakaoID = FriendInviteKakaoId;
			}
		}
    }

    @Override
	protected void onDestroy() {

    	// The receiver is unregistered before super.onDestroy, matching its registration in
    	// onCreate.
    	unregisterReceiver(mReceiver);

		super.onDestroy();
		
		N2ZalvovanSManager.getInstance().onDestroy();
		LocalNotificationProgress.getInstance().onDestroy();
		ZalvovanIAP.getInstance(this).onDestroy();
		// Passing nulls drops the helper's references to this activity and its GL view.
		F3VideoActivity.init(null, null);

		if ( m_GoogleApiClient != null )
		{
			m_GoogleApiClient.destroy();
			m_GoogleApiClient= null;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		// The Google client gets the first chance to handle the result. When it reports true, the
		// manager is skipped.
		if ( m_GoogleApiClient != null )
		{
			if ( true == m_GoogleApiClient.activityResult(requestCode, resultCode, data) )
				return;
		}
		
    	N2ZalvovanSManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void runOnRenderingThread(Runnable r)
    {
    	mGLView.queueEvent(r);
    }

    /**
     * Both helpers use a preferences file named after the package. read returns an empty string
     * for a missing key.
     */
    public static String read(Context context, String key) {
		   SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		   return prefs.getString(key, "");
	}

	public static void write(Context context, String key, String value) {
	   SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
	   editor.putString(key, value);
	   // commit writes synchronously and returns only after the disk write.
	   editor.commit();
	}

    public static Object getJavaActivity()
    {
        return actInstance;
    }
    
    @JavascriptInterface
    public void sendWebViewFromApp(final String sendData)
    {
	    // The string is loaded as a URL into the event view on the UI thread. The call does
	    // nothing once the event view has been removed.
	    runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(m_WebViewEvent != null ){
					m_WebViewEvent.loadUrl(sendData);
				}	
			}
		});
    }
    
    /**
     * Backslash-escapes quotes, backslashes and the control characters b, f, n, r and t, so the
     * text can sit inside a single-quoted JavaScript string. For example, a'b becomes a\'b, and a
     * real newline becomes the two characters \n. All other characters are copied unchanged.
     */
    static String EscapeJavaScriptFunctionParameter(String string)
    {
        char [] charArray = string.toCharArray();
        StringBuilder sb = new StringBuilder() ;
        
        for (int i=0; i<charArray.length; i++)
        {
           switch (charArray[i]) {
              case '\"':
                 sb.append("\\\"");
                 break;
              case '\\':
                 sb.append("\\\\");
                 break;                 
              case '\'':
                 sb.append("\\'");
                 break;
              case '\b':
                 sb.append("\\b");
                 break;
              case '\f':
                 sb.append("\\f");
                 break;
              case '\n':
                 sb.append("\\n");
                 break;
              case '\r':
                 sb.append("\\r");
                 break;
              case '\t':
                 sb.append("\\t");
                 break;
              default: 
                 sb.append(charArray[i]);
                 break;
           }
        }        
        return sb.toString();        
    }
 
   @JavascriptInterface
    public void webViewSendCloverAndInviteResult(final String SendResult)
    {
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(m_WebViewEvent != null ){
					// 자바스크립트 함수 내에 이스케이프 처리된 문자열을 그대로 전달하면 문제가 될 수 있객쥬?
					// 그래서 문자열을 해석해서 다시 이스케이프 처리된 문자열을 넘겨주는 작업이 필요함.
					String strSendResult = EscapeJavaScriptFunctionParameter(SendResult);
					// Runs on the UI thread and calls
					// window.momakandroid.sendCloverAndInviteFriendResult. It does nothing while
					// the event view is absent.
					m_WebViewEvent.loadUrl("javascript:window.momakandroid.sendCloverAndInviteFriendResult('"+strSendResult+"');");
				}
			}
		});
    }

    @JavascriptInterface
    public void webViewSendFriendList(final String str)
    {
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(m_WebViewEvent != null ){
					// 자바스크립트 함수 내에 이스케이프 처리된 문자열을 그대로 전달하면 문제가 될 수 있객쥬?
					// 그래서 문자열을 해석해서 다시 이스케이프 처리된 문자열을 넘겨주는 작업이 필요함.
					String strParam = EscapeJavaScriptFunctionParameter(str);
					// Passes the friend list to the page's setFriendList function, using the same
					// escaping and null check.
					m_WebViewEvent.loadUrl("javascript:window.momakandroid.setFriendList('"+strParam+"');");
				}
			}
		});
    }
    
    @JavascriptInterface
    public void webViewSendFriendInvite(final String infoJsonString)
    {
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(m_WebViewEvent != null )
				{
					// 자바스크립트 함수 내에 이스케이프 처리된 문자열을 그대로 전달하면 문제가 될 수 있객쥬?
					// 그래서 문자열을 해석해서 다시 이스케이프 처리된 문자열을 넘겨주는 작업이 필요함.
					String strParam = EscapeJavaScriptFunctionParameter(infoJsonString);
					// Forwards the invite info to the page's sendWebFriendInvite function.
					m_WebViewEvent.loadUrl("javascript:window.momakandroid.sendWebFriendInvite('"+strParam+"');");
				}
			}
		});
    }
	@JavascriptInterface
    public void WebFriendInviteNickName(final String friendInviteNickInfo)
    {
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(m_WebViewEvent != null )
				{
					// 자바스크립트 함수 내에 이스케이프 처리된 문자열을 그대로 전달하면 문제가 될 수 있객쥬?
					// 그래서 문자열을 해석해서 다시 이스케이프 처리된 문자열을 넘겨주는 작업이 필요함.
					String strParam = EscapeJavaScriptFunctionParameter(friendInviteNickInfo);
					// Forwards the nickname info to the page's sendWebFriendInviteNickName
					// function.
					m_WebViewEvent.loadUrl("javascript:window.momakandroid.sendWebFriendInviteNickName('"+strParam+"');");
				}
			}
		});
    }
	
	@JavascriptInterface 
    public void webViewSendFriendInviteFirst(final String myKakaoID)
    {
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(m_WebViewEvent != null )
				{
					// The Kakao ID is escaped the same way before being passed to
					// sendWebFriendInviteFirst.
					String strParam = EscapeJavaScriptFunctionParameter(myKakaoID);
					m_WebViewEvent.loadUrl("javascript:window.momakandroid.sendWebFriendInviteFirst('"+strParam+"');");
				}
			}
		});
    }
    
	/**
	 * Replaces the edit box text and puts the cursor at the end, on the UI thread. The local class
	 * carries the string into the runnable.
	 */
	public static void refreshImeFocus(final String info){
		Log.d("ModooMarble", "refreshImeFocus");
		class OneShotTask implements Runnable {
			String _info;
			OneShotTask(String text) 
			{
				_info = text;
			}
			public void run() {
		    	Cocos2dxEditBox controlEditBox = mModooMarble.mGLView.getCocos2dxEditText();
	    		controlEditBox.setText(_info);
	    		controlEditBox.setSelection(controlEditBox.getText().length());
			}
		}
	    mModooMarble.runOnUiThread(new OneShotTask(info));
	}
	
    /**
     * Registered under the name "momak" only on the event web view. Each call first checks that
     * the current page belongs to the event site, then queues the matching native call on the GL
     * thread, because WebView delivers these calls on a background thread.
     */
    private class AndroidBridge
    {
    	/**
    	 * Returns false until updateURL has set a base URL and onPageStarted has recorded a page
    	 * URL. Otherwise the hosts must be equal. When the base has no host, as with a file URL,
    	 * the page must also have no host and the same scheme.
    	 */
    	private boolean isFromEventPage()
    	{
    		String pageUrl = m_WebEventPageUrl;
    		String baseUrl = m_WebEventBaseUrl;
    		if (pageUrl == null || baseUrl == null)
    			return false;
    		Uri page = Uri.parse(pageUrl);
    		Uri base = Uri.parse(baseUrl);
    		return TextUtils.equals(page.getHost(), base.getHost())
    				&& (base.getHost() != null || TextUtils.equals(page.getScheme(), base.getScheme()));
    	}
    	@JavascriptInterface
        public void callWebView(final int eventID)
        {
    		// A rejected call returns without queuing anything, and the page receives no error.
    		if (!isFromEventPage())
    			return;
    		mGLView.queueEvent(new Runnable() {	
    			@Override
    			public void run() {
							JNIGateway.nativeCallWebView(eventID);
    			}
    		});
        }
    	
    	
    	@JavascriptInterface
        public void callWebFriendList(final String mykakaoID)
        {
    		if (!isFromEventPage())
    			return;
    		mGLView.queueEvent(new Runnable() {	
    			@Override
    			public void run() {
    					// Native 쪽에 전송
						JNIGateway.nativeCallWebFriendList(mykakaoID);
    			}
    		});
        }
    	
    	@JavascriptInterface
        public void callWebFriendSendCode(final String friendKakaoID, final String inviteCode)
        {
    		if (!isFromEventPage())
    			return;
    		mGLView.queueEvent(new Runnable() {	
    			@Override
    			public void run() {
						JNIGateway.nativeCallWebFriendSendCode(friendKakaoID, inviteCode);
       			}
    		});
        }
    	
    	@JavascriptInterface
        public void callWebFriendSendPester(final String friendKakaoID)
        {
    		if (!isFromEventPage())
    			return;
    		mGLView.queueEvent(new Runnable() {	
    			@Override
    			public void run() {
						JNIGateway.nativeCallWebFriendSendPester(friendKakaoID);
    			}
    		});
        }
    	
    	@JavascriptInterface
        public void callWebFriendInvite()
        {
    		if (!isFromEventPage())
    			return;
    		mGLView.queueEvent(new Runnable() {	
    			@Override
    			public void run() {
						JNIGateway.nativeCallWebFriendInvite();
    			}
    		});
        }
    	
    	@JavascriptInterface
        public void callWebFriendInviteNickName(final String inviteFriendKakaoID)
        {
    		if (!isFromEventPage())
    			return;
    		mGLView.queueEvent(new Runnable() {	
    			@Override
    			public void run() {
						JNIGateway.nativeCallWebFriendInviteNickName(inviteFriendKakaoID);
    			}
    		});
        }
    	
    	@JavascriptInterface 
        public void callWebNoInstallFriendSendCode(final String friendKakaoID, final String inviteCode)
        {
    		if (!isFromEventPage())
    			return;
    		mGLView.queueEvent(new Runnable() {	
    			@Override
    			public void run() {
						JNIGateway.nativeCallWebNoInstallFriendSendCode(friendKakaoID, inviteCode);
    			}
    		});
        }
    	
    	@JavascriptInterface
        public void callWebFriendCloverSend(final String friendKakaoID, final int cloverType)
        {
    		if (!isFromEventPage())
    			return;
    		mGLView.queueEvent(new Runnable() {	
    			@Override
    			public void run() {
						JNIGateway.nativeCallWebFriendCloverSend(friendKakaoID, cloverType);
    			}
    		});
	    }
    	
    	@JavascriptInterface 
        public void callWebRefreshBillingReward()
        {
    		if (!isFromEventPage())
    			return;
    		mGLView.queueEvent(new Runnable() {	
    			@Override
    			public void run() {
						JNIGateway.nativeCallWebRefreshBillingReward();
    			}
    		});
	    }
    	
    	@JavascriptInterface
        public void callCloseWebView()
        {
    		if (!isFromEventPage())
    			return;
    		mGLView.queueEvent(new Runnable() {	
    			@Override
    			public void run() {
						JNIGateway.nativeCallCloseWebView();
    			}
    		});
        }
    	
    	@JavascriptInterface
        public void callSendWebData(final String jsonData)
        {
    		if (!isFromEventPage())
    			return;
    		// The data arrives URL-encoded and is decoded as UTF-8 on the GL thread. For example,
    		// %7B%22a%22%3A1%7D becomes {"a":1}, and a '+' becomes a space.
    		mGLView.queueEvent(new Runnable() {	
    			@Override
    			public void run() {
    				try {
						JNIGateway.nativeCallRecvWebData(URLDecoder.decode(jsonData, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
    			}
    		});
        }
    	
    	@JavascriptInterface
        public void callClientWebData(final String jsonData)
        {
    		if (!isFromEventPage())
    			return;
    		mGLView.queueEvent(new Runnable() {	
    			@Override
    			public void run() {
    				try {
						// Decoded the same way as callSendWebData, then handed to a different
						// native entry point.
						JNIGateway.nativeCallClientWebData(URLDecoder.decode(jsonData, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
    			}
    		});
        }
    }
    
    /**
     * Creates a new WebView on every call and places it with margins inside its full-screen
     * layout. Ids 0 and 1 use their own slots, and any higher id uses the event view, but only id
     * 2 gets the "momak" bridge.
     */
    public void displayWebView(final int subviewOriginx, final int subviewOriginy, final int subviewSizeWidth, final int subviewSizeHeight, final int id)
    {
    	Log.d("ModooMarble" , "displayWebView");
    	
		runOnUiThread(new Runnable() {
			
			@SuppressLint("SetJavaScriptEnabled")
			@Override
			public void run() {
				WebView newView;
				LinearLayout webLayout;
				if(id < MAX_WEBVIEW){
					m_WebView[id] = new WebView(actInstance);
					newView = m_WebView[id];
					webLayout = m_WebLayout[id];
				}	
				else 
				{
					m_WebViewEvent = new WebView(actInstance);
					// The page URL is cleared, so bridge calls are refused until the new view
					// starts loading a page.
					m_WebEventPageUrl = null;
					newView = m_WebViewEvent;
					webLayout = m_WebEventLayout;
				}
				
				webLayout.addView(newView);

				// The view has just been added to a LinearLayout, which gives it
				// LinearLayout.LayoutParams, and that is why this cast holds.
				LinearLayout.LayoutParams webviewLayoutParams = (LinearLayout.LayoutParams)newView.getLayoutParams();
				
				webviewLayoutParams.leftMargin = subviewOriginx;
				webviewLayoutParams.topMargin = subviewOriginy;
				webviewLayoutParams.width = subviewSizeWidth;
				webviewLayoutParams.height = subviewSizeHeight;
				webviewLayoutParams.gravity = Gravity.TOP|Gravity.LEFT;
				
				newView.setLayoutParams(webviewLayoutParams);
				newView.setBackgroundColor(0xFFFFFFFF);				
				newView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				newView.getSettings().setJavaScriptEnabled(true);

				newView.getSettings().setUseWideViewPort(true);
				
				newView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				
				if(id == ID_WEB_VIEW_EVENT)
				{
					newView.addJavascriptInterface(new AndroidBridge(),"momak");
				}

				newView.setWebViewClient(new WebViewClient(){
					@Override 
                    public boolean shouldOverrideUrlLoading(WebView view, String url)
                    {
                        if(url.startsWith("http:") || url.startsWith("https:"))
                        {
							if(url.matches(".*view_popup=true.*"))
							{
	                            UrlLink(url);
								return true;
							}
							return false;
                        }else if (url.contains("://copy"))
                        {
                        	try{
								String [] split = url.split(":");
								F3PlatformUtil.setClipboardString(split[0]);
                        	} catch (Exception e) {
								e.printStackTrace();
                        	}
                        	
							return true;
						}
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        try {
							startActivity(intent);
						} catch (Exception e) {
                            Log.d("ModooMarble", "displayWebView::shouldOverrideUrlLoading >> startActivity failed.");
						}
                        return true;


					}
                    @Override
                    public void onPageFinished(WebView view, String url) {
                    	isLoadedWebPage = true;
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    	// Only the event view records its page URL, at the start of every load,
                    	// including redirects. isFromEventPage checks against that value.
                    	if (view == m_WebViewEvent)
                    		m_WebEventPageUrl = url;
                    	super.onPageStarted(view, url, favicon);
                    }
                    
                    @Override
                    public void onReceivedError(WebView view, final int errorCode, final String description, String failingUrl) {
						// Native code is asked to close the web view and is then given the error
						// code and description, both on the GL thread.
						mGLView.queueEvent(new Runnable() {	
							@Override
							public void run() {
								JNIGateway.nativeCallCloseWebView();
								JNIGateway.nativeWebviewError(errorCode, description);
							}
						});

                        super.onReceivedError(view, errorCode, description, failingUrl);
                    }
				});
				newView.setOnTouchListener( new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Taking focus on press and release lets text fields in the page receive
						// the keyboard. Returning false leaves normal touch handling to the
						// WebView.
						int action = event.getAction();

						switch (action) {
							case MotionEvent.ACTION_DOWN:
							case MotionEvent.ACTION_UP:
								if (!v.hasFocus()) {
									v.requestFocus();
								}
								break;
						}
						return false;
					}
				});
			}

		});
    }

    public void updateURL(final String url, final int id)
    {
    	Log.d("ModooMarble" , "updateURL");

		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Ids 0 and 1 load directly into their slot, so displayWebView must have filled
				// that slot first.
				if(id < MAX_WEBVIEW){
					m_WebView[id].loadUrl(url); 
				}	
				else if(ID_WEB_VIEW_EVENT == id)
				{
					if(m_WebViewEvent != null ) {
						// The base URL is stored before loading, so isFromEventPage accepts pages
						// from the same host. If the event view is absent, neither step happens.
						m_WebEventBaseUrl = url;
						m_WebViewEvent.loadUrl(url);
					}
				}
			}

		});
    }
    
    public void touchBackButtonWebView(final int id)
    {
    	Log.d("ModooMarble" , "touchBackButtonWebView");

		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
							try
							{
								// Goes back one page in the chosen view. A missing view is
								// skipped, and any exception is printed and ignored.
								if(id < MAX_WEBVIEW){
									if(m_WebView[id] != null )
										m_WebView[id].goBack(); 
								}	
								else if(ID_WEB_VIEW_EVENT == id)
								{
									if(m_WebViewEvent != null ) 
										m_WebViewEvent.goBack();
								}								
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
						}
					});
    }
    
    public void removeWebView(final int id)
    {
    	Log.d("ModooMarble" , "removeWebView");
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
					try
					{
					// History and cache are cleared, the view is detached and destroyed, and the
					// slot is set to null, so later calls for this id find nothing to act on.
					if(id < MAX_WEBVIEW)
					{
						if(m_WebView[id] != null)
						{
							m_WebView[id].clearHistory();
							m_WebView[id].clearCache(true);
							
							m_WebLayout[id].removeView(m_WebView[id]);
							m_WebView[id].destroy();
							m_WebView[id] = null;
						}
					}	
					else if(ID_WEB_VIEW_EVENT == id)
					{
						// Once m_WebViewEvent is null, all the JavaScript injection helpers become
						// no-ops until displayWebView runs again.
						if(m_WebViewEvent != null ) 
						{
							m_WebEventLayout.removeView(m_WebViewEvent);
							m_WebViewEvent.clearHistory();
							m_WebViewEvent.clearCache(true);
							
							m_WebViewEvent.destroy();
							m_WebViewEvent = null;
						}
					}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
			}
		});
    }
    
    @SuppressLint("NewApi")
	public void sendNotification(final int id, final long delaySec, final String note_str, final String notification_str) {
        // A null or empty notification text schedules nothing.
        if ((notification_str == null) || notification_str.equals("")) {
            return;
        }

        long futureTime = System.currentTimeMillis();
        // The 1000l literal keeps the arithmetic in long. For example, delaySec = 3600 adds
        // 3,600,000 ms to the current time.
        futureTime += delaySec * 1000l;
        
    	LocalNotificationManager m = LocalNotificationManager.getInstance(getApplicationContext());
    	// After scheduling, the updated notification list is written to a file.
    	m.scheduleNotification(id, futureTime, note_str, notification_str);
    	m.writeNotifyListFile();
    }

    public void cancelNotification(final int id) {
    	LocalNotificationManager m = LocalNotificationManager.getInstance(getApplicationContext());
        // Each cancel is followed by writing the notification list file, just as scheduling is.
        m.cancelNofitication(id);
        m.writeNotifyListFile();
    }

	public void cancelNotifications() {
    	LocalNotificationManager m = LocalNotificationManager.getInstance(getApplicationContext());
		m.cancelAllNotifications();
		m.writeNotifyListFile();
    }

	public static void terminatCanceleProcess()
	{
	}

    public boolean checkReadPhoneStatePermission()
	{
		// Uses checkSelfPermission, which requires API 23 or higher.
		return (checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) ? true : false;
	}
	public void checkNotificationPermission()
	{
		// The request is made only on API 33 and above, and only when the helper reports -1. Its
		// result is ignored.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
			if(PushNotification.getCurrentNotificationPermissionCode(this) == -1){
				PushNotification.requestNotificationPermission(this, new PushNotification.NotificationPermissionResultListener() {
					@Override
					public void onRequestPermissionResult(int code) {
					}
				});
			}
		}
	}
	public void requestReadPhoneStatePermissionForIAP()
	{
		// The answer arrives in onRequestPermissionsResult under REQUEST_READ_PHONE_STATE_FOR_IAP.
		ActivityCompat.requestPermissions(actInstance, PERMISSION_READ_PHONE_STATE, REQUEST_READ_PHONE_STATE_FOR_IAP);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// An empty grantResults, as when the prompt is dismissed, does nothing. A denial leaves
		// the pending purchase fields unchanged.
		if (requestCode == REQUEST_READ_PHONE_STATE_FOR_IAP && grantResults.length > 0)
		{
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				// The values are copied into finals so the GL runnable keeps them even though both
				// fields are cleared right afterwards.
				final String tID = m_IAP_tID, itemID = m_IAP_itemID;
				runOnGLThread(new Runnable() {
					@Override
					public void run() {
						JNIGateway.IAPPurchase(tID, itemID);
					}
				});

				m_IAP_tID = "";
				m_IAP_itemID = "";
			}
		} else if (requestCode == REQUEST_GET_ACCOUNTS && grantResults.length > 0)
		{
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				connectGooglePlus();
			}
		}
	}

	public void CrashSightCustomLog(String Key, String Value)
	{
		// Attaches a key/value pair to later crash reports.
		CrashReport.putUserData(this, Key, Value);
	}

	public void PostErrorMsg(String Url, String Error, String ExceptionCode)
	{
		Map<String, String> extraDatas = new LinkedHashMap<String, String>();
		extraDatas.clear();
		
		// Error is split on "|" into entries of the form "key::value". Entries without "::" are
		// skipped, and keys are numbered in insertion order. For example, "A::1|bad|B::2::x"
		// yields "0. A"=1 and "1. B"=2, since anything after a second "::" is dropped.
		String [] array = Error.split("\\|");
		int index = 0;
		for(String str : array)
		{
			String[] array2 = str.split("::");
			if(array2.length > 1)
			{
				String msgKey = index + ". " + array2[0];
				String msgData = array2[1];
			
				extraDatas.put(msgKey, msgData);
				index++;
			}
		}
		CrashReport.postException(4, Url, "Verify Failure", ExceptionCode, extraDatas);
	}

	public void SetAppsFlyerCUID(String cuid)
	{
		AppsFlyerLib.getInstance().setCustomerUserId(cuid);
	}

	public void SendAppsFlayerEvent(String eventName)
	{
		// Logs the event with no values. Success or failure is only written to the log.
		AppsFlyerLib.getInstance().logEvent(getContext(), eventName, null, new AppsFlyerRequestListener() {
			@Override
			public void onSuccess() {
				Log.d("AppsFlayer", "event success");
			}

			@Override
			public void onError(int i, String s) {
				Log.d("AppsFlayer", "event failed : " + s);
			}
		});
		return;
	}

	public void MakeAppsFlyerUserInvite(String sOneLinkID, final String sDeepLinkValue, final String nFriendUserUID, final String sShortUrl, final String nFriendCreateDate) {
		// If any argument is null, the method returns without building a link.
		if (sOneLinkID == null || nFriendCreateDate == null || sDeepLinkValue == null || nFriendUserUID == null || sShortUrl == null)
			return;
		AppsFlyerLib.getInstance().setAppInviteOneLink(sOneLinkID);
		// Builds an invite link carrying the deep link value and the friend's UID and creation
		// date as sub1 and sub2. These are the same fields the deep link listener in onCreate
		// reads back.
		LinkGenerator linkGenerator = ShareInviteHelper.generateInviteUrl(
				getApplicationContext());
		// "nmmomak"이 urlScheme.
		linkGenerator.addParameter("af_dp", "nmmomak://"); 
		linkGenerator.addParameter("deep_link_value", sDeepLinkValue);
		linkGenerator.addParameter("deep_link_sub1", nFriendUserUID);
		linkGenerator.addParameter("deep_link_sub2", nFriendCreateDate);
		linkGenerator.addParameter("af_custom_shortlink", sShortUrl);
		linkGenerator.generateLink(getApplicationContext(), new LinkGenerator.ResponseListener() {
			@Override
			public void onResponse(final String linkUrl) {
				String apiUrl ="";
				try {
					apiUrl = "https://invite.onelink.example/6eW5/" + sShortUrl;
					// A returned link equal to the fixed short prefix plus sShortUrl is copied as
					// is. A long-form link that contains every expected parameter is replaced by
					// that short form. Any other link is copied unchanged. An exception puts an
					// empty string on the clipboard.
					if (linkUrl.compareTo(apiUrl) == 0)
					{						
							AFLogger.afDebugLog("AF_DeepLink : Have copied the newly created link to the clipboard.");//신규 생성한 Link를 클립보드에 복사 했습니다.
							F3PlatformUtil.setClipboardString(linkUrl);
					}
					else if(linkUrl.indexOf("https://go.onelink.me/6eW5?", 0) == 0 &&
							linkUrl.indexOf("af_dp=nmmomak") > 0 &&
							linkUrl.indexOf("pid=af_app_invites") > 0 &&
							linkUrl.indexOf("af_custom_shortlink=" + sShortUrl, 0) > 0 &&
							linkUrl.indexOf("deep_link_value=" + sDeepLinkValue, 0) > 0 &&
							linkUrl.indexOf("deep_link_sub1=" + nFriendUserUID, 0) > 0 &&
							linkUrl.indexOf("deep_link_sub2=" + nFriendCreateDate, 0) > 0
							)
					{
						AFLogger.afDebugLog("AF_DeepLink : Have copied the already created link to the clipboard.");//이미 생성된 Link를 클립보드에 복사 했습니다.
						F3PlatformUtil.setClipboardString(apiUrl);
					}
					else
					{
						AFLogger.afDebugLog("AF_DeepLink : Copied the link.");//Link를 복사 했습니다.
						F3PlatformUtil.setClipboardString(linkUrl);
					}
				} catch (Exception e) {
					F3PlatformUtil.setClipboardString("");
					AFLogger.afDebugLog("AF_DeepLink : " + e.toString());
					e.printStackTrace();
				}

			}

			@Override
			public void onResponseError(String error) {
				AFLogger.afDebugLog("AF_DeepLink : onResponseError called");//onResponseError 호출되었습니다.
			}
		});
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	switch (keyCode) {
		// The back key is passed to the GL view and consumed, so the activity is not finished by
		// it. Other keys keep their default handling.
		case KeyEvent.KEYCODE_BACK:
		{
			if(mGLView!=null)
			{
				mGLView.onKeyDown(keyCode, event);
			}
			return true;
		} 
		default:
			return super.onKeyDown(keyCode, event);
		}

    }
	   
    /**
     * 디비 관련함수들.
     * **/
    public static int getTimetoDB(String currentServerTime){
    	Log.d("ModooMarble", "getTimetoDB key " + currentServerTime);
    	DbOpenHelper db = DbOpenHelper.GetInstance(mModooMarble);
    	
    	db.open();
    	
    	DbOpenHelper.Content content;
		content = db.SelectData(currentServerTime);
    	
    	if(content != null){
    		db.close();
    		Log.d("ModooMarble", "getTimetoDB succes");
    		return content.time;
    	}
    	
    	db.close();
    	Log.d("ModooMarble", "getTimetoDB fail");
    	return 0;
    }
    
    /**
     * Same lookup as getTimetoDB, but returns the image size, with 0 for a missing key.
     */
    public static int getImgSizetoDB(String key){
    	Log.d("ModooMarble", "getImgSizetoDB key = " + key);
    	DbOpenHelper db = DbOpenHelper.GetInstance(mModooMarble);
    	db.open();
    	DbOpenHelper.Content content;
    	content = db.SelectData(key);
    	if(content != null){
    		db.close();
    		Log.d("ModooMarble", "getImgSizetoDB succes");
        	return content.imgsize;
    	}
    	db.close();
    	Log.d("ModooMarble", "getImgSizetoDB fail");
    	return 0;
    }
    
    /**
     * Same lookup, but returns the image type, with 0 for a missing key.
     */
    public static int getImgtypetoDB(String key){
    	
    	Log.d("ModooMarble", "getImgtypetoDB key = " + key);
    	DbOpenHelper db = DbOpenHelper.GetInstance(mModooMarble);
    	db.open();
    	DbOpenHelper.Content content;
    	content = db.SelectData(key);
   

        if(content != null){
        	db.close();
    		Log.d("ModooMarble", "getImgtypetoDB succes");
            return content.imgtype;
        }
        db.close();
		Log.d("ModooMarble", "getImgtypetoDB fail");

        return 0;
}

    /**
     * Same lookup, but returns the stored bytes, or null when the key has no row.
     */
    public static byte[] getImagetoDB(String key){
    	
    	Log.d("ModooMarble", "getImagetoDB key = " + key);
    	DbOpenHelper db = DbOpenHelper.GetInstance(mModooMarble);
    	db.open();
    	DbOpenHelper.Content content;
    	content = db.SelectData(key);

        if(content != null){
        	db.close();
    		Log.d("ModooMarble", "getImagetoDB succes");

            return content.image;
        }
        db.close();
		Log.d("ModooMarble", "getImagetoDB fail");

        return null;
}

    /**
     * Tries an update first and inserts only when UpdateData returns false, so each key ends up
     * with at most one row written here.
     */
    public static void myDb_UpdateDb_Excute(String key, byte[] val, int time, int size, int type){
    	boolean isUpdate;
    	
    	DbOpenHelper db = DbOpenHelper.GetInstance(mModooMarble);
    	db.open();
    	Log.d("ModooMarble", "myDb_UpdateDb_Excute start");	
        isUpdate = db.UpdateData(key, val , time, size, type);

        if (isUpdate == false){
            db.InsertData(key, val , time, size, type);

        }
        
        db.close();

}
    /**
     * Static entry for native code, which passes the URL on to Urllink.
     */
    public static void UrlLink(String url){
		Log.d("ModooMarble", "UrlLink");

		mModooMarble.Urllink(url);
    }
    


	public static void GameGuard(String s){
		Log.d("ModooMarble", "GameGuard");

		mModooMarble.gameguard(s);
	}

	/**
	 * Native code calls this once it is ready. The run parameters are then delivered from mHandler
	 * on the UI thread and cleared.
	 */
	public static void KakaoGetRunParam()
	{
		Log.d("ModooMarble", "KakaoGetrunParam");
		mModooMarble.mHandler.sendMessage(Message.obtain(mModooMarble.mHandler, KAKAO_RUNPARAM));
	}
	
	/**
	 * Written by Urllink and read when mHandler handles URLLINK.
	 */
	public static String mUrlLink;	
	protected void gameguard(String s)
	{
        // Package names are matched as substrings, so s = "abc" matches any package containing
        // "abc", and an empty s matches the first package. On recent Android versions the list
        // holds only the packages visible to this app.
        List<ApplicationInfo> apps = getPackageManager().getInstalledApplications(0);
        int len = apps.size();
        // Kill this process if any installed package name contains the given string.
        for(int i=0 ; i<len ; i++)
        {
        	if(apps.get(i).packageName.indexOf(s) != -1)
        	{
        		android.os.Process.killProcess(android.os.Process.myPid());
        		break;
        	}
        }	
	}

	private String getTimeZone()
	{
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
		// SimpleDateFormat uses the device's default zone, not the calendar's GMT, so the result
		// is the device offset. For example, "+0900" becomes "GMT+09:00" and "-0530" becomes
		// "GMT-05:30".
		String offset = new SimpleDateFormat("Z").format(calendar.getTime());
		return "GMT" + offset.substring(0, 3) + ":" + offset.substring(3, 5);
	}

	public int calculateScreenHeightForLollipop()
	{
		// Returns the default display's height in pixels as reported by Display.getSize.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size.y;
	}

	public void setCookie(Context context, Map<String, String> cookies)
	{
	    CookieManager cookieManager = CookieManager.getInstance();
	    cookieManager.setAcceptCookie(true);

	    for (String key : cookies.keySet())
	    {
			try
			{
				// Each value is URL-encoded as UTF-8, so "a b" is stored as "a+b". Each value is
				// then set as a session cookie for the fixed event domain, and flush writes the
				// cookies to storage.
				String value = URLEncoder.encode(cookies.get(key), "UTF-8");
			    String data = String.format("%s=%s; path=/; domain=webevent.example; sessionOnly=TRUE;", key, value);
			    cookieManager.setCookie(".webevent.example", data);
			}
			catch (UnsupportedEncodingException e)
			{
			    e.printStackTrace();
			}
			catch (Exception e)
			{
			    e.printStackTrace();
			}
	    }
	    
	    cookieManager.flush();
	}
}
