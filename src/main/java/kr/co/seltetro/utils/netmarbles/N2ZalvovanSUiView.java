/*
 * Opens Zalvovan UI-view screens for native game code and manages WebView cookies: promotion,
 * notice, coupon, customer support, game guide, general web view, game review, terms of service
 * and self certification. Every J-method posts to the UI thread through N2ZalvovanSCommon and
 * returns immediately. There it builds a content object, attaches an event listener and shows the
 * screen. Listener states are turned into the private Status codes 0 to 3 and reported through the
 * matching nativeUiView method, which is called directly on the thread that delivers the event,
 * with no hop to the rendering thread. The cookie methods use the shared android CookieManager and
 * act only while N2ZalvovanSCommon holds an activity.
 */
package kr.co.seltetro.utils.netmarbles;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import com.google.gson.Gson;
import com.zalvovan.Session;
import com.zalvovan.uiview.GameReview;
import com.zalvovan.uiview.GameReviewEventListener;
import com.zalvovan.uiview.GameReviewState;
import com.zalvovan.uiview.OnWebViewEventListener;
import com.zalvovan.uiview.TermsListener;
import com.zalvovan.uiview.TermsOfService;
import com.zalvovan.uiview.WebView;
import com.zalvovan.uiview.WebViewConfig;
import com.zalvovan.uiview.WebViewResult;
import com.zalvovan.uiview.WebViewState;
import com.zalvovan.uiview.contents.CommonWebView;
import com.zalvovan.uiview.contents.Coupon;
import com.zalvovan.uiview.contents.CustomerSupport;
import com.zalvovan.uiview.contents.GameGuide;
import com.zalvovan.uiview.contents.Notice;
import com.zalvovan.uiview.contents.Promotion;
import com.zalvovan.uiview.contents.SelfCertification;
import com.zalvovan.util.CookieHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * UIView 기능 연동 Class
 */
public class N2ZalvovanSUiView {

    /**
     * Gson target for JsetPromotionConfigration. Fields are filled from JSON keys of the same
     * name, and any key missing from the string leaves a boolean false or a string null;
     * strokeColor and useImmersiveSticky are read as strings.
     */
    public static class N2PromotionConfigurationValue {
        public boolean useDim;
        public boolean useTitleBar;
        public String strokeColor;
        public String useImmersiveSticky;
        public boolean useFloatingBackButton;
        public boolean useControllerBar;
        public boolean useProgressBar;
        public boolean useNotShowToday;
        public boolean useRotation;
    }

    /**
     * The promotion screen settings from the last JsetPromotionConfigration call; null keeps the
     * SDK's defaults.
     */
    private static WebViewConfig mPromotionConfig;

    /**
     * 프로모션 웹뷰 설정을 JSON 문자열로부터 구성한다.
     */
    public static void JsetPromotionConfigration(final String jsonString)
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // jsonString must hold a JSON object: Gson returns null for a null or empty
                // string, and the field reads below would then throw on the UI thread.
                N2PromotionConfigurationValue value = new Gson().fromJson(jsonString, N2PromotionConfigurationValue.class);

                // Each option is copied one-to-one from the parsed value into a fresh
                // WebViewConfig, which the promotion screens shown afterwards use.
                WebViewConfig config = new WebViewConfig();
                config.useDim(value.useDim);
                config.useTitleBar(value.useTitleBar);
                config.strokeColor(value.strokeColor);
                config.useFloatingBackButton(value.useFloatingBackButton);
                config.useControllerBar(value.useControllerBar);
                config.useProgressBar(value.useProgressBar);
                config.useNotShowToday(value.useNotShowToday);
                mPromotionConfig = config;
            }
        });
    }

    /**
     * These numbers are the contract with the native side: OPENED 0, CLOSED 1, FAILED 2, REWARDED
     * 3, so renumbering or reordering them changes what every nativeUiView method receives.
     */
    private enum Status
    {
        OPENED(0),
        CLOSED(1),
        FAILED(2),
        REWARDED(3);

        private final int mValue;

        private Status(int value)
        {
            mValue = value;
        }

        public int getValue()
        {
            return mValue;
        }
    }

    /**
     * ZALVOVAN 프로모션 웹 화면 표시
     */
    public static void JdisplayPromotionView(final int location)
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                Promotion contents = null;

                // Locations 1, 2 and 3 pick the Main, Event and Etc subclasses; any other value,
                // for example 7, is passed as it is to Promotion(7), so every location shows a
                // screen.
                switch(location)
                {
                    case 1:
                        contents = new Promotion.Main();
                        break;
                    case 2:
                        contents = new Promotion.Event();
                        break;
                    case 3:
                        contents = new Promotion.Etc();
                        break;
                    default:
                        // 디폴트로 로케이션 값을 넣음
                        contents = new Promotion(location);
                        break;
                }
                WebView.contents(contents)
                        .config(mPromotionConfig)
                        .listener(new OnWebViewEventListener() {
                            @Override
                            public void onEvent(WebViewState state, WebViewResult result) {
                                // Each WebViewState maps to the Status of the same name, and the
                                // original location goes back with every event; closing an Event
                                // promotion calls nativeUiViewPromotion(1, 2).
                                switch (state)
                                {
                                    case OPENED:
                                        N2ZalvovanSUiView.nativeUiViewPromotion(Status.OPENED.getValue(), location);
                                        break;
                                    case CLOSED:
                                        N2ZalvovanSUiView.nativeUiViewPromotion(Status.CLOSED.getValue(), location);
                                        break;
                                    case FAILED:
                                        N2ZalvovanSUiView.nativeUiViewPromotion(Status.FAILED.getValue(), location);
                                        break;
                                    case REWARDED:
                                        N2ZalvovanSUiView.nativeUiViewPromotion(Status.REWARDED.getValue(), location);
                                        break;
                                    // Any other state is ignored and nothing is reported.
                                    default:
                                        break;
                                }
                            }
                        }).show();
            }
        });
    }

    /**
     * ZALVOVAN 공지사항 웹 화면 표시
     */
    public static void JdisplayNoticeView(final int location)
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                Notice contents = null;
                // Only location 1 (Intro) and location 2 (InGame) are valid; any other value
                // leaves contents null.
                switch(location)
                {
                    case 1:
                        contents = new Notice.Intro(); // 게임 로딩 공지
                        break;
                    case 2:
                        contents = new Notice.InGame(); // 게임내 공지
                        break;
                    default:
                        break;
                }
                // With null contents no screen opens and the native side gets no event, not even
                // FAILED.
                if(contents != null) {
                    WebView.contents(contents)
                            .listener(new OnWebViewEventListener() {
                                @Override
                                public void onEvent(WebViewState state, WebViewResult result) {
                                    switch (state) {
                                        case OPENED:
                                            N2ZalvovanSUiView.nativeUiViewNotice(Status.OPENED.getValue());
                                            break;
                                        case CLOSED:
                                            N2ZalvovanSUiView.nativeUiViewNotice(Status.CLOSED.getValue());
                                            break;
                                        case FAILED:
                                            N2ZalvovanSUiView.nativeUiViewNotice(Status.FAILED.getValue());
                                            break;
                                        case REWARDED:
                                            N2ZalvovanSUiView.nativeUiViewNotice(Status.REWARDED.getValue());
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }).show();
                }
            }
        });
    }

    /**
     * 쿠폰 사용 웹 화면 표시
     */
    public static void JdisplayCouponView()
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The coupon screen takes no arguments, and its four states are relayed to
                // nativeUiViewCoupon the same way as for the notice screen.
                WebView.contents(new Coupon())
                        .listener(new OnWebViewEventListener() {
                            @Override
                            public void onEvent(WebViewState state, WebViewResult result) {
                                switch (state) {
                                    case OPENED:
                                        N2ZalvovanSUiView.nativeUiViewCoupon(Status.OPENED.getValue());
                                        break;
                                    case CLOSED:
                                        N2ZalvovanSUiView.nativeUiViewCoupon(Status.CLOSED.getValue());
                                        break;
                                    case FAILED:
                                        N2ZalvovanSUiView.nativeUiViewCoupon(Status.FAILED.getValue());
                                        break;
                                    case REWARDED:
                                        N2ZalvovanSUiView.nativeUiViewCoupon(Status.REWARDED.getValue());
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).show();
            }
        });
    }

    public static void JdisplayCafeView(String gameID)
    {
    }

    /**
     * 범용웹뷰 화면 표시
     */
    public static void JdisplayWebView(final String url)
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // url is passed straight to CommonWebView, and events from this screen are not
                // relayed to native code.
                WebView.contents(new CommonWebView(url))
                        .listener(new OnWebViewEventListener() {
                            @Override
                            public void onEvent(WebViewState state, WebViewResult result) {
                                int resultCode = result.getResultCode();
                                switch (state) {
                                    case OPENED:
                                        break;
                                    case CLOSED:
                                        break;
                                    case FAILED:
                                        break;
                                    case REWARDED:
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).show();
            }
        });
    }

    /**
     * 고객센터 화면 표시
     */
    public static void JdisplayCustomerSupportView(final int type)
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                CustomerSupport contents = null;
                // 0: Home, 1: FAQ, 2: Inquiry, 3: Guide, 4: InquiryHistory
                switch(type)
                {
                    case 0:
                        contents = new CustomerSupport.Home();
                        break;
                    case 1:
                        contents = new CustomerSupport.Faq();
                        break;
                    case 2:
                        contents = new CustomerSupport.Inquiry();
                        break;
                    case 3:
                        contents = new CustomerSupport.Guide();
                        break;
                    case 4:
                        contents = new CustomerSupport.InquiryHistory();
                        break;
                }
                if(contents != null) {
                    WebView.contents(contents)
                            .listener(new OnWebViewEventListener() {
                                @Override
                                public void onEvent(WebViewState state, WebViewResult result) {
                                    switch (state) {
                                        case OPENED:
                                            N2ZalvovanSUiView.nativeUiViewCustomerSupport(Status.OPENED.getValue());
                                            break;
                                        case CLOSED:
                                            N2ZalvovanSUiView.nativeUiViewCustomerSupport(Status.CLOSED.getValue());
                                            break;
                                        case FAILED:
                                            N2ZalvovanSUiView.nativeUiViewCustomerSupport(Status.FAILED.getValue());
                                            break;
                                        case REWARDED:
                                            N2ZalvovanSUiView.nativeUiViewCustomerSupport(Status.REWARDED.getValue());
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }).show();
                }
            }
        });
    }

    /**
     * 게임 가이드 화면 표시
     */
    public static void JdisplayGameGuide(final String menuID)
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // menuID is passed unchanged to GameGuide, and events from this screen are not
                // relayed to native code.
                WebView.contents(new GameGuide(menuID))
                        .listener(new OnWebViewEventListener() {
                            @Override
                            public void onEvent(WebViewState state, WebViewResult result) {
                                int resultCode = result.getResultCode();
                                switch (state) {
                                    case OPENED:
                                        break;
                                    case CLOSED:
                                        break;
                                    case FAILED:
                                        break;
                                    case REWARDED:
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).show();
            }
        });
    }

    /**
     * 게임리뷰 팝업
     */
    public static void JdisplayGameReviewView()
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // GameReview reports its own GameReviewState, but the same four names map onto the
                // shared Status codes.
                GameReview.show(new GameReviewEventListener() {
                    @Override
                    public void onEvent(GameReviewState state)
                    {
                        switch (state) {
                            case OPENED:
                                N2ZalvovanSUiView.nativeUiViewGameReview(Status.OPENED.getValue());
                                break;
                            case CLOSED:
                                N2ZalvovanSUiView.nativeUiViewGameReview(Status.CLOSED.getValue());
                                break;
                            case FAILED:
                                N2ZalvovanSUiView.nativeUiViewGameReview(Status.FAILED.getValue());
                                break;
                            case REWARDED:
                                N2ZalvovanSUiView.nativeUiViewGameReview(Status.REWARDED.getValue());
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * 이용 약관 (최최 실행시 팝업) 동의 팝업
     */
    public static void JdisplayTermsOfServiceView()
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Terms of service reports through three separate callbacks instead of one state
                // switch, so only OPENED, CLOSED and FAILED codes are ever sent, never REWARDED.
                TermsOfService.show(new TermsListener() {
                    @Override
                    public void onOpened() {
                        N2ZalvovanSUiView.nativeUiViewTermsOfService(Status.OPENED.getValue());
                    }

                    @Override
                    public void onClosed(int reason, String message, Map<String, Boolean> gameCustomFields) {
                        // Custom fields are examined only when reason is 0; CLOSED is reported
                        // afterwards for every reason, so the native side cannot tell the reasons
                        // apart.
                        if (reason == 0) {
                            if (gameCustomFields != null && gameCustomFields.size() > 0) {
                                // 게임 소식/혜택 수신 동의 값을 초기 푸시 허용 값으로 반영
                                Boolean val = gameCustomFields.get("game_news_and_offers_ko");
                                if (val != null)
                                {
                                    // The consent value goes in as the first argument, and the
                                    // other two are passed as null.
                                    TermsOfService.setInitialPushAllow(val, null, null);
                                }
                            }
                        }
                        // Sent after the setInitialPushAllow call has been made, so the ordering
                        // with respect to that call is fixed.
                        N2ZalvovanSUiView.nativeUiViewTermsOfService(Status.CLOSED.getValue());
                    }

                    @Override
                    public void onFailed(int errorCode, String message, Object rawData) {
                        N2ZalvovanSUiView.nativeUiViewTermsOfService(Status.FAILED.getValue());
                    }
                });
            }
        });
    }

    /**
     * 자체인증 팝업
     */
    public static void JdisplaySelfCertificationView()
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // All four states of the self-certification screen are relayed to
                // nativeUiViewSelfCertification.
                WebView.contents(new SelfCertification())
                        .listener(new OnWebViewEventListener() {
                            @Override
                            public void onEvent(WebViewState state, WebViewResult result) {
                                switch (state) {
                                    case OPENED:
                                        N2ZalvovanSUiView.nativeUiViewSelfCertification(Status.OPENED.getValue());
                                        break;
                                    case CLOSED:
                                        N2ZalvovanSUiView.nativeUiViewSelfCertification(Status.CLOSED.getValue());
                                        break;
                                    case FAILED:
                                        N2ZalvovanSUiView.nativeUiViewSelfCertification(Status.FAILED.getValue());
                                        break;
                                    case REWARDED:
                                        N2ZalvovanSUiView.nativeUiViewSelfCertification(Status.REWARDED.getValue());
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).show();
            }
        });
    }

    /**
     * 웹뷰 쿠키 설정
     */
    public static void JsetCookie(final String domain, final String cookiePath, final String cookieName, final String cookieValue)
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Session.getInstance();
                // The map starts with the caller's single cookie, and NS_Lang is added to it
                // below.
                Map<String, String> cookies = new HashMap<>();

                cookies.put(cookieName, cookieValue);

                // Without an activity the whole method does nothing and reports nothing.
                if( N2ZalvovanSCommon.getInstance().checkActivity() == true) {

                    Context context = N2ZalvovanSCommon.getInstance().getActivity().getApplicationContext();

                    try {
                        // CookieHelper is started with the application context before
                        // CookieManager is used.
                        CookieHelper.start(context);
                        // Added after the caller's entry, so a caller cookie named NS_Lang is
                        // replaced by the default locale string, such as ko_KR.
                        cookies.put("NS_Lang", Locale.getDefault().toString());
                        CookieManager cookieManager = CookieManager.getInstance();
                        cookieManager.setAcceptCookie(true);

                        // HashMap iteration order is unspecified, so the two cookies are written
                        // in no fixed order.
                        for (String key : cookies.keySet()) {
                            String value = cookies.get(key);
                            // A null or empty value becomes an empty string, so the cookie is
                            // still written, as name= with nothing after it.
                            if (TextUtils.isEmpty(value)) {
                                value = new String();
                            }

                            try {
                                // The value is URL-encoded as UTF-8, so "a b&c" becomes "a+b%26c";
                                // the key, path and domain are not encoded.
                                value = URLEncoder.encode(value, "UTF-8");

                                // For key k, value v, cookiePath "/" and domain D this yields
                                // "k=v; path=/; domain=D; sessionOnly=TRUE;".
                                String cookieString = String.format("%s=%s; path=%s; domain=%s; sessionOnly=TRUE;", key, value, cookiePath, domain);
                                // domain is also used as the URL argument that CookieManager
                                // stores the cookie under.
                                cookieManager.setCookie(domain, cookieString);

                            } catch (UnsupportedEncodingException e) {
                                // Each cookie's exception is caught on its own, so one failing
                                // cookie does not stop the next.
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Writes the cookies to storage; any exception from the surrounding block
                        // is swallowed, so the caller never learns of a failure.
                        CookieSyncManager.getInstance().sync();
                    } catch (Exception ignored) {
                    }
                }

            }
        });
    }

    /**
     * 웹뷰 쿠키 삭제
     */
    public static void JclearCookie()
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // As with JsetCookie, nothing happens unless an activity is present.
                if( N2ZalvovanSCommon.getInstance().checkActivity() == true) {

                    N2ZalvovanSCommon.getInstance().getActivity().getApplicationContext();
                    android.webkit.CookieManager cookieManager = CookieManager.getInstance();
                    // removeAllCookies works asynchronously, and its callback only logs whether
                    // anything was removed, under the tag onReceiveValue.
                    cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                        @Override
                        public void onReceiveValue(Boolean value) {
                            Log.d("onReceiveValue", value.toString());
                        }
                    });
                    // Persists the cookie store's current state to storage.
                    cookieManager.flush();
                }
            }
        });
    }

    /**
     * Native entry points that receive a Status code; the promotion variant also receives the
     * location that was requested.
     */
    public native static void nativeUiViewPromotion(int state, int location);
    public native static void nativeUiViewNotice(int state);
    public native static void nativeUiViewCoupon(int state);
    public native static void nativeUiViewQuickMenu(int state);
    public native static void nativeUiViewFreeCharge(int state);
    public native static void nativeUiViewCafe(int state);
    public native static void nativeUiViewCustomerSupport(int state);
    public native static void nativeUiViewTermsOfService(int state);
    public native static void nativeUiViewSelfCertification(int state);
    public native static void nativeUiViewGameReview(int state);
}
