/*
 * Fetches review settings from a server, checks what was stored for this player, and then shows a
 * chain of review dialogs on the main thread. There are three entry points: the static
 * show(GameReviewEventListener), the UIView show bridge, and the /show deep link. Each one
 * requests settings and builds a ReviewInformation from the JSON. It then checks the market url,
 * the open flag, the stored review status and an open counter, loads a background image, and
 * finally shows AskReviewDialog. From that dialog the user goes to the market, to an opinion web
 * page, or closes it; a finished opinion page or a canceled market return shows
 * RewardReviewDialog. One shared instance holds the dialogs, listeners, reviewInfo and pinId, so
 * only one flow runs at a time.
 */
package com.zalvovan.uiview;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.CookieManager;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.cache.NetworkExtensionCache;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.gamereview.AskReviewDialog;
import com.zalvovan.uiview.gamereview.ErrorReviewDialog;
import com.zalvovan.uiview.gamereview.GameReviewDataManager;
import com.zalvovan.uiview.gamereview.GameReviewDeepLinkManager;
import com.zalvovan.uiview.gamereview.GameReviewLog;
import com.zalvovan.uiview.gamereview.GameReviewNetwork;
import com.zalvovan.uiview.gamereview.OpinionContents;
import com.zalvovan.uiview.gamereview.ReviewUtil;
import com.zalvovan.uiview.gamereview.RewardReviewDialog;
import com.zalvovan.uiview.internal.util.WebViewBroadcast;
import com.zalvovan.util.Utils;

import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton plug-in, reached through getInstance; all mutable fields below belong to the single
 * flow that is currently in progress.
 */
public class GameReview implements IUIView, IDeepLink {
    private static final String TAG = GameReview.class.getName();
    /**
     * Logged by the constructor, sent with every settings request, and compared with the stored
     * value in isNewVersion.
     */
    public static final String VERSION = "4.10.0.1.1";

    /**
     * Texts, urls and version for the dialogs, taken from the settings JSON. Missing keys become
     * "" or 0, so every field except bgImgBitmap is non-null after construction.
     */
    public static class ReviewInformation {
        public String title = "";
        public String description = "";
        public String buttonMarket = "";
        public String buttonOpinion = "";
        public String buttonLater1 = "";
        public String buttonLater2 = "";
        public String rewardTitle = "";
        public String rewardDesc = "";
        public String buttonClose = "";
        public String marketUrl = "";
        public String bgImgUrl = "";
        /**
         * Stays null until the getBitmap callback stores the downloaded image, which always
         * happens before AskReviewDialog is created.
         */
        public Bitmap bgImgBitmap = null;
        /**
         * Passed together with pinId to every load and save of review status and review count.
         */
        public long version = 0;
        public String locale = "";

        public ReviewInformation(JSONObject jsonObject) {
            this.title = jsonObject.optString("title", "");
            this.description = jsonObject.optString("description", "");
            this.buttonMarket = jsonObject.optString("buttonMarket", "");
            this.buttonOpinion = jsonObject.optString("buttonOpinion", "");
            this.buttonLater1 = jsonObject.optString("buttonLater1", "");
            this.buttonLater2 = jsonObject.optString("buttonLater2", "");
            this.rewardTitle = jsonObject.optString("rewardTitle", "");
            this.rewardDesc = jsonObject.optString("rewardDesc", "");
            this.buttonClose = jsonObject.optString("buttonClose", "");
            // Not read as a plain string: the url is picked from the nested "marketUrl" object
            // according to the configured market.
            this.marketUrl = getMarketUrl(jsonObject.optJSONObject("marketUrl"));
            this.bgImgUrl = jsonObject.optString("bgImgUrl", "");
            this.version = jsonObject.optLong("version", 0);
            this.locale = jsonObject.optString("locale", "");
        }

        private String getMarketUrl(final JSONObject jsonObject) {
            String store = Configuration.getMarket();
            String marketUrl = "";

            if (TextUtils.isEmpty(store) == false) {
                if (store.equalsIgnoreCase("googleplay")
                        || store.equalsIgnoreCase("google")) {
                    marketUrl = jsonObject.optString("googlePackage");
                    // A value that already contains the prefix is kept as it is. An absent
                    // googlePackage becomes the bare prefix, and showReview and onDeepLink later
                    // reject that.
                    if (marketUrl.contains("market://details?id=") == false) {
                        marketUrl = "market://details?id=" + marketUrl;
                    }
                } else if (store.equalsIgnoreCase("onestore")
                        || store.equalsIgnoreCase("tStore")) {
                    marketUrl = jsonObject.optString("tStorePackage");
                } else {
                    Log.i(TAG, "Market not supported : " + store);
                }
            }
            return marketUrl;
        }
    }

    /**
     * Holder idiom: the JVM creates instance once, when getInstance first touches this class, and
     * class initialisation makes that creation thread-safe.
     */
    private static final class GameReviewHolder {
        final static GameReview instance = new GameReview();
    }

    /**
     * Location id stored by setLocation. The /show deep link accepts only this value; it is 0
     * until setLocation runs.
     */
    public static int GAME_REVIEW;
    /**
     * onActivityResult ignores results that carry any other request code.
     */
    public static final int GAME_REVIEW_REQUEST_CODE = 40407;
    /**
     * While non-null, a review flow is active: showReview and showAskReviewDialog refuse to start
     * another. Its dismiss listener resets it to null, as does a finishing activity that gets none.
     */
    private AskReviewDialog askReviewDialog;
    private RewardReviewDialog rewardReviewDialog;
    private ErrorReviewDialog errorDialog;
    /**
     * Receiver of events for the active flow. Set only in showAskReviewDialog; cleared when the
     * reward or error dialog is dismissed and in onDestroy.
     */
    private GameReviewEventListener listener;
    /**
     * Wrapper created by showReview so that the /callback deep link can send CLOSED into that
     * flow; the wrapper clears this field when CLOSED passes through it.
     */
    private GameReviewEventListener savedListener;
    /**
     * Last successful settings response. It is read by the dialogs and supplies the version for
     * status and count storage.
     */
    private ReviewInformation reviewInfo;
    private GameReviewViewConfiguration configuration;
    /**
     * Base of the opinion page url; re-read from the session on every show.
     */
    private String reviewUrl;
    /**
     * Player id copied from the session by initializeRewardReview. It keys stored status and count
     * and fills several query parameters and cookies.
     */
    private String pinId;
    /**
     * The callback value from a /show deep link. getCallback exposes it while that dialog is open,
     * and it is cleared on CLOSED.
     */
    private String callbackKit;
    /**
     * 게임리뷰를 출력하고 발생한 이벤트를 {@link UIView.UIViewListener}로 전달한다.
     *
     * @param location 사용하지 않는다.
     * @param uiViewListener 게임리뷰의 이벤트가 발생했을때 호출되는 리스너
     */
    @Override
    public void show(final int location, final UIView.UIViewListener uiViewListener) {
        // Turns GameReviewEventListener states into UIViewListener calls. With a null
        // uiViewListener the flow still runs, but its events are dropped.
        show(new GameReviewEventListener() {
            @Override
            public void onEvent(GameReviewState state) {
                if (uiViewListener != null) {
                    switch (state) {
                        case OPENED:
                            uiViewListener.onOpened();
                            break;
                        case FAILED:
                            uiViewListener.onFailed();
                            break;
                        case CLOSED:
                            uiViewListener.onClosed();
                            break;
                        case REWARDED:
                            uiViewListener.onRewarded();
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void setLocation(final int location, final int gameAge) {
        // Only the location is kept; gameAge is not used.
        GAME_REVIEW = location;
    }

    @Override
    public void close() {
        // Each dismiss runs that dialog's dismiss listener registered below, which nulls its
        // field. For the ask dialog, with no button flag set, that listener reports CLOSED.
        if (askReviewDialog != null) {
            askReviewDialog.dismiss();
        }

        if (rewardReviewDialog != null) {
            rewardReviewDialog.dismiss();
        }

        if (errorDialog != null) {
            errorDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Android delivers dismiss listeners through the dialog's handler after dismiss returns.
        // Because listener is nulled first, those callbacks find it null and report nothing.
        if (askReviewDialog != null) {
            askReviewDialog.dismiss();
        }

        if (rewardReviewDialog != null) {
            rewardReviewDialog.dismiss();
        }

        if (errorDialog != null) {
            errorDialog.dismiss();
        }

        listener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_CANCELED counts as coming back from the market. The ask dialog is closed, the
        // reward dialog is posted, and REWARDED is reported at once, before the reward dialog
        // appears. Any other result shows the error dialog.
        if (requestCode == GAME_REVIEW_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_CANCELED) {
                Log.i(TAG, "Comeback : review popup");

                if (askReviewDialog != null && askReviewDialog.isShowing()) {
                    askReviewDialog.dismiss();
                }

                showRewardReviewDialog();

                if (listener != null) {
                    listener.onEvent(GameReviewState.REWARDED);
                }
            } else {
                showErrorDialog();
            }
        }
    }

    @Override
    public void onCreatedSession() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        // isNewVersion writes VERSION as it checks, so the new-version log goes out once per
        // change of VERSION.
        if (isNewVersion(context)) {
            GameReviewLog.sendNewVersion("GameReview", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }
    }

    @Override
    public void onSignedSession() {
    }

    @Override
    public void onUpdatedSession(int i) {
    }

    @Override
    public void onInitializedSession() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {

    }

    /**
     * Has a side effect: when the stored value differs, it stores VERSION and returns true, so a
     * second call returns false until VERSION changes again.
     */
    boolean isNewVersion(Context context) {
        if (GameReviewDataManager.getVersion(context).equals(VERSION) == false) {
            GameReviewDataManager.setVersion(context, VERSION);
            return true;
        }
        return false;
    }

    /**
     * 게임리뷰팝업을 출력한다. 게임리뷰의 이벤트를 처리하고 싶을 때 사용한다.<br/>
     * 서버에서 리뷰 정보를 조회한 후, 표출 조건을 만족하면 게임리뷰창을 표출하고
     * 그렇지 않으면 이벤트 리스너를 통해 FAILED 처리한다.
     *
     * @param listener 게임리뷰의 이벤트를 받기 위한 호출될 리스너<br/>
     */
    public static void show(GameReviewEventListener listener) {
        // A null current activity is handled in showReview, which reports FAILED.
        Log.APICalled("void GameReview.show()", null);

        Activity activity = ActivityManager.getInstance().getActivity();
        // All public entry points run on the one shared instance, so its state is shared between
        // callers.
        getInstance().showReview(activity, listener);
    }

    /**
     * Shows the localized error text with the code in brackets; for example the code "-5611101"
     * adds " [-5611101]". Nothing is shown for a finishing activity. A missing string resource is
     * caught, so only the stack trace is printed.
     */
    private void showAlertDialog(Activity activity, String resultCode) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String message = activity.getString(Utils.getStringId(activity.getApplicationContext(),
                    "nm_gamereview_unexpected_error"));
            String confirmText = activity.getString(Utils.getStringId(
                    activity.getApplicationContext(), "nm_gamereview_confirm"));

            builder.setMessage(message + " [" + resultCode + "]");
            builder.setPositiveButton(confirmText, null);
            if (!activity.isFinishing()) {
                AlertDialog alert = builder.create();
                alert.show();
            }

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * <pre>
     * Defined deeplink paths.
     *  /show?location=LOCATION&callback=CALLBACK&close=CLOSE
     *  /callback
     *  /close?closeId=CLOSE_ID
     *
     * request error code
     *  -5610100 : deeplink uri is null.
     *  -5610101 : deeplink uri path is null or empty.
     *  -5610102 : undefined uri path.
     *  -5611101 : wrong location.
     *  -5611102 : invalid configuration.
     *  -5610001 : not authenticated.
     *  -5611002 : reviewConsultUrl is null or empty.
     *  -5611103 : fail to get reviewInfo data.
     *  -5611104 : invalid reviewInfo configuration.
     *  -5611105 : user clicked "Do not show review".
     *  -5611106 : user already rewarded.
     *  -5611107 : skipped because of access count.
     * </pre>
     *
     * @param uri the uri
     */
    @Override
    public void onDeepLink(Uri uri) {
        Log.d(TAG, "onDeepLink: " + uri);
        final Activity activity = ActivityManager.getInstance().getActivity();
        // Without an activity even the error alert cannot be shown, so the link is dropped after
        // logging.
        if (activity == null) {
            Log.w(TAG, "activity is null");
            return;
        }

        if (uri == null) {
            Log.w(TAG, "onDeepLink: uri is null");
            showAlertDialog(activity, "-5610100");
            return;
        }

        final String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            Log.w(TAG, "path is null or empty.");
            showAlertDialog(activity, "-5610101");
            return;
        }

        // Java switches on the path with String.equals, so the comparison is case-sensitive.
        switch (path) {
            case "/show":
                String locationString = uri.getQueryParameter("location");
                final String callback = uri.getQueryParameter("callback");
                final String close = uri.getQueryParameter("close");

                Log.d(TAG, "/show location: " + locationString + ", callback: " + callback + ", close: " + close);
                try {
                    // parseInt throws NumberFormatException for a missing or non-numeric location;
                    // the catch at the end reports that with the same code as a wrong location.
                    int location = Integer.parseInt(locationString);
                    if (location != GAME_REVIEW) {
                        Log.w(TAG, "not defined location.");
                        showAlertDialog(activity, "-5611101");
                        return;
                    }

                    // Also fills pinId, which the status and count lookups in the callback need.
                    if (initializeRewardReview(activity.getApplicationContext()) == false) {
                        Log.w(TAG, "invalid configuration.");
                        showAlertDialog(activity, "-5611102");
                        return;
                    }

                    final SessionImpl session = SessionImpl.getInstance();
                    final String playerId = session.getPlayerID();
                    final String accessToken = session.getGameToken();

                    // Checks the token before reviewConsultUrl, which is the reverse of the order
                    // in showReview.
                    if (TextUtils.isEmpty(accessToken)) {
                        Log.w(TAG, "not authenticated.");
                        showAlertDialog(activity, "-5610001");
                        return;
                    }

                    final String url = getReviewInfoUrl();
                    this.reviewUrl = session.getUrl("reviewConsultUrl");
                    if (TextUtils.isEmpty(reviewUrl)) {
                        Log.w(TAG, "reviewConsultUrl is null or empty.");
                        showAlertDialog(activity, "-5611002");
                        return;
                    }

                    // Unlike showReview, every failure here is shown to the user as an alert with
                    // a code; no caller listener is involved.
                    GameReviewNetwork.requestGoodReview(url
                            , playerId
                            , accessToken
                            , VERSION
                            , new HttpAsyncTask.HttpAsyncTaskListener() {
                                @Override
                                public void onReceive(Result result, String json) {
                                    if (result.isSuccess() == false) {
                                        Log.w(TAG, "Fail to get reviewInfo data");
                                        showAlertDialog(activity, "-5611103");
                                        return;
                                    }

                                    try {
                                        JSONObject jsonObject = new JSONObject(json);
                                        // A response without errorCode reads as -1 and is treated
                                        // as a failed fetch.
                                        int errorCode = jsonObject.optInt("errorCode", -1);

                                        if (errorCode == 0) {
                                            reviewInfo = new ReviewInformation(jsonObject);

                                            String store = Configuration.getMarket();
                                            if ((store.equalsIgnoreCase("googleplay") || store.equalsIgnoreCase("google")) && TextUtils.isEmpty(reviewInfo.marketUrl.replace("market://details?id=", ""))) {
                                                Log.e(TAG, "Market url not supported" + reviewInfo.marketUrl +
                                                        "\nPlease check your game config");
                                                Log.w(TAG, "invalid reviewInfo configuration.");
                                                showAlertDialog(activity, "-5611104");
                                                return;
                                            }

                                            // Also rejects a url that no installed app can handle,
                                            // for any store, including the "" produced for
                                            // unsupported stores.
                                            if (Utils.isAvailableIntent(activity.getApplicationContext(), reviewInfo.marketUrl) == false) {
                                                Log.e(TAG, "Market url not supported : " + reviewInfo.marketUrl +
                                                        "\nPlease check your game config");
                                                Log.w(TAG, "invalid reviewInfo configuration.");
                                                showAlertDialog(activity, "-5611104");
                                                return;
                                            }

                                            // accessCount defaults to 0 when absent. The open flag
                                            // defaults to false, so a response without "open" is
                                            // rejected.
                                            int accessCount = jsonObject.optInt("accessCount", 0);
                                            boolean isOpen = jsonObject.optBoolean("open", false);
                                            if (isOpen == false) {
                                                Log.w(TAG, "Not Opend : Please check your game config");
                                                Log.w(TAG, "invalid reviewInfo configuration.");
                                                showAlertDialog(activity, "-5611104");
                                                return;
                                            }

                                            // Values -1, 0 and 1 go on. 2 is stored after declined
                                            // opinion pages and 3 after a reward, and both stop
                                            // here. Any other value also goes on.
                                            int reviewStatus = GameReviewDataManager.loadReviewStatus(activity.getApplicationContext(), pinId, reviewInfo.version);

                                            if (reviewStatus == -1 || reviewStatus == 0 || reviewStatus == 1) {
                                                // Fine
                                            } else if (reviewStatus == 2) {
                                                Log.d(TAG, "User clicked \"Do not show review\"");
                                                showAlertDialog(activity, "-5611105");
                                                return;
                                            } else if (reviewStatus == 3) {
                                                Log.d(TAG, "User already rewarded");
                                                showAlertDialog(activity, "-5611106");
                                                return;
                                            }

                                            // The counter grows on every attempt, whether shown or
                                            // skipped. With accessCount 3: count 0 shows (becomes
                                            // 1), 1 and 2 skip (become 2 and 3), count 3 shows
                                            // again, so the dialog appears every third attempt.
                                            // With accessCount 0 only count 0 shows.
                                            final int reviewOpenCount = GameReviewDataManager.loadReviewCount(activity.getApplicationContext(), pinId, reviewInfo.version);
                                            if (reviewOpenCount == 0 || (accessCount != 0 && (reviewOpenCount % accessCount) == 0)) {
                                                // Fine
                                            } else {
                                                GameReviewDataManager.saveReviewCount(activity.getApplicationContext(), pinId, reviewInfo.version, reviewOpenCount + 1);
                                                Log.d(TAG, "Server Access Count : " + accessCount + " review open Count : " + reviewOpenCount);
                                                Log.w(TAG, "Skipped because of access count");
                                                showAlertDialog(activity, "-5611107");
                                                return;
                                            }

                                            // bitmapRes is not checked; whatever bitmap the
                                            // callback delivers is stored and the flow continues.
                                            GameReviewNetwork.getBitmap(activity.getApplicationContext(), reviewInfo.bgImgUrl, new GameReviewNetwork.GetBitmapListener() {
                                                @Override
                                                public void onGet(int bitmapRes, Bitmap bitmap) {
                                                    reviewInfo.bgImgBitmap = bitmap;
                                                    // callbackKit is only set once every check has
                                                    // passed, right before the dialog is posted.
                                                    callbackKit = callback;
                                                    // The close deep link is started before the ask
                                                    // dialog is posted.
                                                    if (!TextUtils.isEmpty(close)) {
                                                        Log.d(TAG, "start close deeplink.");
                                                        GameReviewDeepLinkManager.startDeepLink(GameReviewDeepLinkManager.getCloseUri(close));
                                                    }

                                                    if (configuration == null) {
                                                        configuration = new GameReviewViewConfiguration.Builder().build();
                                                    }

                                                    // This flow does not set savedListener. Its CLOSED
                                                    // starts the callback deep link when one was given,
                                                    // and REWARDED always starts the rewarded deep link.
                                                    showAskReviewDialog(activity, reviewOpenCount, configuration, new GameReviewEventListener() {
                                                        @Override
                                                        public void onEvent(GameReviewState state) {
                                                            switch (state) {
                                                                case OPENED:
                                                                    Log.d(TAG, "onDeepLink GameReview Opened");
                                                                    break;
                                                                case FAILED:
                                                                    Log.d(TAG, "onDeepLink GameReview Failed");
                                                                    break;
                                                                case CLOSED:
                                                                    Log.d(TAG, "onDeepLink GameReview Closed");
                                                                    if (!TextUtils.isEmpty(callback)) {
                                                                        Log.d(TAG, "start callback deeplink.");
                                                                        GameReviewDeepLinkManager.startDeepLink(GameReviewDeepLinkManager.getCallbackUri(callback));
                                                                    }
                                                                    callbackKit = null;
                                                                    break;
                                                                case REWARDED:
                                                                    Log.d(TAG, "onDeepLink GameReview Rewarded");
                                                                    GameReviewDeepLinkManager.startDeepLink(GameReviewDeepLinkManager.getRewardedUri());
                                                                    break;
                                                            }
                                                        }
                                                    });
                                                }
                                            });
                                        } else {
                                            Log.w(TAG, "Fail to get reviewInfo data");
                                            showAlertDialog(activity, "-5611103");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Log.w(TAG, "Fail to get reviewInfo data");
                                        showAlertDialog(activity, "-5611103");
                                    }
                                }
                            });

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Log.w(TAG, "wrong location.");
                    showAlertDialog(activity, "-5611101");
                }
                break;
            case "/callback":
                // Sends CLOSED only into a flow started by showReview; that wrapper then clears
                // savedListener and callbackKit.
                if (savedListener != null) {
                    savedListener.onEvent(GameReviewState.CLOSED);
                }
                break;
            case "/close":
                // A missing closeId reaches requestClose as null; no check is made here.
                final String closeId = uri.getQueryParameter("closeId");
                WebViewBroadcast.requestClose(null, closeId);
                break;
            default:
                Log.w(TAG, "undefined path.");
                showAlertDialog(activity, "-5610102");
                break;
        }
    }

    /**
     * 게임리뷰 화면의 설정 정보를 지정한다.
     *
     * @param configuration 게임리뷰의 설정 정보 <br/>
     * @see GameReviewViewConfiguration.Builder
     * @see #show(GameReviewEventListener)
     */
    public static void setViewConfiguration(GameReviewViewConfiguration configuration) {
        // Stores the configuration on the shared instance; it is used the next time a dialog or
        // web page is shown. A null value is replaced by a default build at show time, and that
        // default then stays.
        final String callFunctionInfo = "Parameters\n"
                + "configuration : " + configuration;
        Log.APICalled("void GameReview.setViewConfiguration()", callFunctionInfo);
        Log.d(TAG, callFunctionInfo);
        getInstance().configuration = configuration;
    }

    public static GameReview getInstance() {
        return GameReviewHolder.instance;
    }

    /**
     * 의견 작성 페이지 URL에 사용자와 기기 정보를 쿼리 파라미터로 붙여 반환한다.
     */
    private String getConsultUrl(final Context context, String urlString) {
        final SessionImpl session = SessionImpl.getInstance();
        final String ncLocale = session.getCountryCode();
        String locale = ConfigurationImpl.getInstance().getLanguage();
        if (TextUtils.isEmpty(locale)) {
            locale = Locale.getDefault().toString();
        }

        final String osVersion = android.os.Build.VERSION.RELEASE;
        final String appVersion = Utils.getAppVersion(context);
        final String device = android.os.Build.MODEL;

        StringBuilder builder = new StringBuilder();
        builder.append(urlString);
        builder.append("?gameCode=");
        builder.append(Uri.encode(Configuration.getGameCode()));
        builder.append("&consultType=");
        builder.append(Uri.encode("SDTY0003"));
        builder.append("&consultUserPinId=");
        builder.append(Uri.encode(pinId));
        builder.append("&pinId=");
        builder.append(Uri.encode(pinId));
        builder.append("&nickName=");
        builder.append(Uri.encode(pinId));
        builder.append("&userId=");
        builder.append(Uri.encode(pinId));
        builder.append("&partnerCode=");
        builder.append(Uri.encode("zalvovan"));
        builder.append("&osType=");
        builder.append(Uri.encode("DVTY0001"));
        builder.append("&osVersion=");
        builder.append(Uri.encode(osVersion));
        builder.append("&gameVersion=");
        builder.append(Uri.encode(appVersion));
        builder.append("&lcCountry=");
        builder.append(Uri.encode(ncLocale));
        builder.append("&lcLocale=");
        builder.append(Uri.encode(locale));
        builder.append("&device=");
        builder.append(Uri.encode(device));
        builder.append("&channelUserId=");
        // The JSON-like text from getChannelUserIDList is encoded as one parameter value; when no
        // channel has an id it is "".
        builder.append(Uri.encode(getChannelUserIDList()));
        builder.append("&nickNameOpenFlag=1");
        builder.append("&store=");
        builder.append(Uri.encode(Configuration.getMarket()));
        builder.append("&sdkVer=");
        builder.append(Uri.encode(Configuration.getSDKVersion()));
        builder.append("&nmlocalizedlevel=");
        builder.append(Uri.encode(Configuration.getLocalizedLevel()));

        // Adds one parameter for each cached network extension entry, after the fixed ones.
        Set<String> extensionKeySet = NetworkExtensionCache.getInstance().keySet();
        if (extensionKeySet != null) {
            for (String key : extensionKeySet) {
                String value = NetworkExtensionCache.getInstance().get(key);

                builder.append("&");
                builder.append(key);
                builder.append("=");
                builder.append(Uri.encode(value));
            }
        }

        return builder.toString();
    }

    /**
     * Builds a JSON-like object by hand from channels that have a non-empty id. Example: a→"1",
     * b→"", c→"2" gives {"a":"1","c":"2"}. With no ids the result is "", not "{}".
     */
    private String getChannelUserIDList() {
        StringBuilder stringBuilder = new StringBuilder();

        Set<String> channelKeyset = ChannelManager.getInstance().getChannelKeys();
        if (channelKeyset != null) {
            for (String key : channelKeyset) {
                String id = ChannelManager.getInstance().getChannelID(key);
                if (TextUtils.isEmpty(id)) {
                    continue;
                }
                // The first entry opens with {" and later ones are joined with ","; the closing "}
                // is added only if something was written.
                if (stringBuilder.length() == 0) {
                    stringBuilder.append("{\"");
                } else {
                    stringBuilder.append("\",\"");
                }
                stringBuilder.append(key).append("\":\"").append(id);
            }
        }

        if (stringBuilder.length() != 0) {
            stringBuilder.append("\"}");
        }

        return stringBuilder.toString();
    }

    /**
     * The callback of the current deep-link flow, or null when none is open or after CLOSED.
     */
    public String getCallback() {
        return callbackKit;
    }

    /**
     * Private, so only GameReviewHolder creates an instance; the version is therefore logged once
     * per process.
     */
    private GameReview() {
        super();
        android.util.Log.i(TAG, "[Plug-in Version] GameReview : " + VERSION);
    }

    /**
     * Fails when the INTERNET permission is missing. On success it copies the player id into
     * pinId, so it must run before any status or count access.
     */
    private boolean initializeRewardReview(Context context) {
        if (com.zalvovan.util.Utils.checkPermission(context, Manifest.permission.INTERNET) == false) {
            Log.e(TAG, "Permission Denied\n" +
                    "Please Check AndroidManifest\n" +
                    "<uses-permission android:name=\"android.permission.INTERNET\"/>\n");
            return false;
        }
        SessionImpl session = SessionImpl.getInstance();
        pinId = session.getPlayerID();
        return true;
    }

    /**
     * The checks run in order: an active dialog, a null activity, permission, reviewConsultUrl,
     * then the token. Any failure sends FAILED to the caller before anything goes over the
     * network.
     */
    private void showReview(final Activity activity, final GameReviewEventListener uiViewListener) {
        final SessionImpl session = SessionImpl.getInstance();

        if (askReviewDialog != null) {
            Log.w(TAG, "Dialog already showing");
            if (uiViewListener != null) {
                uiViewListener.onEvent(GameReviewState.FAILED);
            }
            return;
        }

        if (activity == null) {
            Log.e(TAG, "Show review failed - Activity is null");
            if (uiViewListener != null) {
                uiViewListener.onEvent(GameReviewState.FAILED);
            }
            return;
        }

        if (initializeRewardReview(activity.getApplicationContext()) == false) {
            if (uiViewListener != null) {
                uiViewListener.onEvent(GameReviewState.FAILED);
            }
            return;
        }

        final String url = getReviewInfoUrl();
        this.reviewUrl = session.getUrl("reviewConsultUrl");
        if (TextUtils.isEmpty(reviewUrl)) {
            Log.e(TAG, "reviewConsultUrl is null or empty.");
            if (uiViewListener != null) {
                uiViewListener.onEvent(GameReviewState.FAILED);
            }
            return;
        }
        final String playerId = session.getPlayerID();
        final String accessToken = session.getGameToken();
        if (TextUtils.isEmpty(accessToken)) {
            Log.e(TAG, "gameToken is null");

            Log.w(TAG, "not authenticated.");
            if (uiViewListener != null) {
                uiViewListener.onEvent(GameReviewState.FAILED);
            }
            return;
        }

        GameReviewNetwork.requestGoodReview(
                url,
                playerId,
                accessToken,
                VERSION,
                new HttpAsyncTask.HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String json) {
                        // applicationContext comes from the activity captured at call time, not
                        // from the activity current when the response arrives.
                        final Context applicationContext = activity.getApplicationContext();
                        JSONObject jsonObject;
                        if (result.isSuccess() == false) {
                            if (uiViewListener != null) {
                                uiViewListener.onEvent(GameReviewState.FAILED);
                            }
                            return;
                        }

                        try {
                            jsonObject = new JSONObject(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (uiViewListener != null) {
                                uiViewListener.onEvent(GameReviewState.FAILED);
                            }
                            return;
                        }

                        // errorMessage is only used for the log line on failure.
                        int errorCode = jsonObject.optInt("errorCode", -1);
                        String errorMessage = jsonObject.optString("errorMessage", "");

                        if (errorCode == 0) {
                            reviewInfo = new ReviewInformation(jsonObject);

                            String store = Configuration.getMarket();
                            if ((store.equalsIgnoreCase("googleplay") || store.equalsIgnoreCase("google")) && TextUtils.isEmpty(reviewInfo.marketUrl.replace("market://details?id=", ""))) {
                                Log.e(TAG, "Market url not supported : " + reviewInfo.marketUrl + "\n" +
                                        "Please check your game config");
                                if (uiViewListener != null) {
                                    uiViewListener.onEvent(GameReviewState.FAILED);
                                }
                                return;
                            }

                            // Same checks as onDeepLink, but the market-intent check wraps the
                            // rest, so its failure ends up in the else branch at the bottom.
                            if (Utils.isAvailableIntent(applicationContext, reviewInfo.marketUrl)) {
                                int accessCount = jsonObject.optInt("accessCount", 0);
                                boolean isOpen = jsonObject.optBoolean("open", false);
                                if (isOpen == false) {
                                    Log.w(TAG, "Not Opend : Please check your game config");
                                    if (uiViewListener != null) {
                                        uiViewListener.onEvent(GameReviewState.FAILED);
                                    }
                                    return;
                                }
                                int reviewStatus = GameReviewDataManager.loadReviewStatus(activity.getApplicationContext(), pinId, reviewInfo.version);

                                if (reviewStatus == -1 || reviewStatus == 0 || reviewStatus == 1) {
                                    // Fine
                                } else if (reviewStatus == 2) {
                                    Log.d(TAG, "User clicked \"Do not show review\"");
                                    if (uiViewListener != null) {
                                        uiViewListener.onEvent(GameReviewState.FAILED);
                                    }
                                    return;
                                } else if (reviewStatus == 3) {
                                    Log.d(TAG, "User already rewarded");
                                    if (uiViewListener != null) {
                                        uiViewListener.onEvent(GameReviewState.FAILED);
                                    }
                                    return;
                                }

                                final int reviewOpenCount = GameReviewDataManager.loadReviewCount(applicationContext, pinId, reviewInfo.version);
                                // Same gate as in onDeepLink; see that trace for how the counter
                                // decides.
                                if (reviewOpenCount == 0 || (accessCount != 0 && (reviewOpenCount % accessCount) == 0)) {
                                    // Fine
                                } else {
                                    GameReviewDataManager.saveReviewCount(applicationContext, pinId, reviewInfo.version, reviewOpenCount + 1);
                                    Log.d(TAG, "Server Access Count : " + accessCount + " review open Count : " + reviewOpenCount);
                                    if (uiViewListener != null) {
                                        uiViewListener.onEvent(GameReviewState.FAILED);
                                    }
                                    return;
                                }

                                GameReviewNetwork.getBitmap(activity.getApplicationContext(), reviewInfo.bgImgUrl, new GameReviewNetwork.GetBitmapListener() {
                                    @Override
                                    public void onGet(int bitmapRes, Bitmap bitmap) {
                                        reviewInfo.bgImgBitmap = bitmap;

                                        // Wraps the caller's listener so that CLOSED, from any
                                        // source, clears savedListener and callbackKit before it
                                        // is forwarded. Saving it lets the /callback deep link end
                                        // this flow.
                                        GameReviewEventListener listener = new GameReviewEventListener() {
                                            @Override
                                            public void onEvent(GameReviewState state) {
                                                if (state == GameReviewState.CLOSED) {
                                                    savedListener = null;
                                                    callbackKit = null;
                                                }
                                                if (uiViewListener == null) {
                                                    return;
                                                }
                                                uiViewListener.onEvent(state);
                                            }
                                        };
                                        savedListener = listener;

                                        if (configuration == null) {
                                            configuration = new GameReviewViewConfiguration.Builder().build();
                                        }

                                        showAskReviewDialog(activity, reviewOpenCount, configuration, listener);

                                    }
                                });

                            } else {
                                Log.e(TAG, "Market url not supported : " + reviewInfo.marketUrl + "\n" +
                                        "Please check your game config");
                                if (uiViewListener != null) {
                                    uiViewListener.onEvent(GameReviewState.FAILED);
                                }
                            }

                        } else {
                            Log.e(TAG, "CustomerSupport error code : " + errorCode + ", " +
                                    "server error message : " + errorMessage);
                            if (uiViewListener != null) {
                                uiViewListener.onEvent(GameReviewState.FAILED);
                            }
                        }
                    }
                });

    }

    /**
     * Posted to the main looper because it is reached from network callbacks. The askReviewDialog
     * check is repeated there, so two requests that both passed the earlier check cannot open two
     * dialogs.
     */
    private void showAskReviewDialog(final Activity activity, final int reviewOpenCount, final GameReviewViewConfiguration configuration, final GameReviewEventListener uiViewListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (askReviewDialog != null) {
                    Log.w(TAG, "Dialog already showing");
                    if (uiViewListener != null) {
                        uiViewListener.onEvent(GameReviewState.FAILED);
                    }
                    return;
                }
                // Set only after the repeated check passes, so a refused request leaves the active
                // flow's listener untouched.
                listener = uiViewListener;
                askReviewDialog = new AskReviewDialog(activity, android.R.style.Theme_Material_NoActionBar, configuration);
                askReviewDialog.setReviewInformation(reviewInfo);
                askReviewDialog.setPinId(pinId);
                // Acts on the button flags set by the dialog. Later and back each report CLOSED,
                // review opens the opinion page, and market reports nothing because the outcome
                // arrives through onActivityResult. The field is nulled last, so a new flow can
                // start.
                DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (askReviewDialog.getIsUserClickLater() == true) {
                            Log.i(TAG, "User clicked later button");
                            if (listener != null) {
                                listener.onEvent(GameReviewState.CLOSED);
                            }
                        } else if (askReviewDialog.getIsUserClickReview() == true) {
                            Log.i(TAG, "User clicked Review button");
                            showOpinionDialog();
                        } else if (askReviewDialog.getIsUserClickMarket() == true) {
                            Log.i(TAG, "User clicked market button");
                        } else {
                            Log.i(TAG, "User clicked backpressed button");
                            if (listener != null) {
                                listener.onEvent(GameReviewState.CLOSED);
                            }
                        }
                        askReviewDialog = null;
                    }
                };

                if (activity.isFinishing() == false) {
                    askReviewDialog.setOnDismissListener(dismissListener);
                    // The dialog is shown while it cannot take focus, and focus is allowed again
                    // once it is on screen.
                    askReviewDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    askReviewDialog.show();
                    askReviewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    GameReviewLog.showReviewView();
                    // A shown dialog moves the counter on, as skipped attempts do, which drives
                    // the accessCount gate on the next attempt.
                    GameReviewDataManager.saveReviewCount(activity.getApplicationContext(), pinId, reviewInfo.version, reviewOpenCount + 1);
                    if (listener != null) {
                        listener.onEvent(GameReviewState.OPENED);
                    }
                } else {
                    // A finishing activity gets FAILED instead of a dialog, and no flow stays active.
                    askReviewDialog = null;
                    if (listener != null) {
                        listener.onEvent(GameReviewState.FAILED);
                    }
                }
            }
        });
    }

    /**
     * Opens the opinion page at reviewUrl/game/<gameCode>/reply. Cookies are set for that url
     * before the query is added. A close with result code 1 leads to the reward dialog; any other
     * close reports CLOSED and raises the stored status by one.
     */
    private void showOpinionDialog() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final Activity activity = ActivityManager.getInstance().getActivity();
                final String gameCode = Configuration.getGameCode();
                String url = reviewUrl + "/game/" + gameCode + "/reply";
                Log.d(TAG, "review url " + url);
                setCookie(activity, url);
                url = getConsultUrl(activity.getApplicationContext(), url);

                // configuration is non-null here, because showAskReviewDialog is only reached
                // after it has been defaulted.
                WebView.contents(new OpinionContents(url, configuration.isUseDetailTitleBar()))
                        .config(toWebViewConfig(configuration))
                        .listener(new OnWebViewEventListener() {
                            @Override
                            public void onEvent(WebViewState state, WebViewResult result) {
                                if (state == WebViewState.CLOSED) {
                                    if (result.getResultCode() == 1) {
                                        Log.i(TAG, "Finished Review");
                                        showRewardReviewDialog();
                                    } else {
                                        if (listener != null) {
                                            listener.onEvent(GameReviewState.CLOSED);
                                        }

                                        // The status is capped at 2. Starting from -1, three
                                        // declined pages go -1→0→1→2, and from then on 2 blocks
                                        // the review prompt. CLOSED is sent before the save.
                                        int status = GameReviewDataManager.loadReviewStatus(activity.getApplicationContext(), pinId, reviewInfo.version);
                                        if (status < 2) {
                                            GameReviewDataManager.saveReviewStatus(activity.getApplicationContext(), pinId, reviewInfo.version, status + 1);
                                        }

                                    }
                                }
                            }
                        }).show();
            }
        });
    }

    /**
     * Copies each title bar, dim, stroke, progress and controller-bar setting one to one into the
     * WebView's own config type.
     */
    private WebViewConfig toWebViewConfig(final GameReviewViewConfiguration config) {
        final GameReviewViewConfiguration.ControllerBarConfiguration controllerBarConfiguration = config.getControllerBarConfiguration();
        WebViewConfig.ControllerBarConfig controllerBarConfig = new WebViewConfig.ControllerBarConfig()
                .useBack(controllerBarConfiguration.isUseBack())
                .useForward(controllerBarConfiguration.isUseForward())
                .useRefresh(controllerBarConfiguration.isUseRefresh())
                .useBrowser(controllerBarConfiguration.isUseBrowser())
                .useShare(controllerBarConfiguration.isUseShare());

        WebViewConfig webViewConfig = new WebViewConfig()
                .useTitleBar(config.isUseTitleBar())
                .useDim(config.isUseDim())
                .strokeColor(config.getStrokeColor())
                .useProgressBar(config.isUseProgressBar())
                .useControllerBar(config.isUseControllerBar())
                .controllerBarConfig(controllerBarConfig);

        return webViewConfig;
    }

    /**
     * The activity is read on the caller's thread, before the post. If it is finishing, no dialog
     * is shown and no event is sent.
     */
    private void showRewardReviewDialog() {
        final Activity activity = ActivityManager.getInstance().getActivity();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Log.i(TAG, "User clicked : rewardReView Button");
                        // Storing status 3 makes every later flow for this pinId and version stop
                        // as already rewarded.
                        GameReviewDataManager.saveReviewStatus(activity.getApplicationContext(), pinId, reviewInfo.version, 3);
                        if (listener != null) {
                            listener.onEvent(GameReviewState.CLOSED);
                        }

                        // Clearing listener and the dialog field ends the flow, so a later dismiss
                        // or onDestroy sends nothing.
                        listener = null;
                        rewardReviewDialog = null;
                    }
                };
                if (activity.isFinishing() == false) {

                    rewardReviewDialog = new RewardReviewDialog(activity, android.R.style.Theme_Material_NoActionBar, reviewInfo);
                    rewardReviewDialog.setOnDismissListener(dismissListener);
                    rewardReviewDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    rewardReviewDialog.show();
                    rewardReviewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
            }
        });
    }

    /**
     * The dialog is not cancelable, so only its own button dismisses it. That dismissal reports
     * CLOSED and ends the flow; the failure is logged when the dialog is shown.
     */
    private void showErrorDialog() {
        final Activity activity = ActivityManager.getInstance().getActivity();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Log.d(TAG, "User clicked : error reward confirm Button");
                        if (listener != null) {
                            listener.onEvent(GameReviewState.CLOSED);
                        }
                        listener = null;
                        errorDialog = null;
                    }
                };
                if (activity.isFinishing() == false) {
                    errorDialog = new ErrorReviewDialog(activity, android.R.style.Theme_Material_NoActionBar);
                    errorDialog.setCancelable(false);
                    errorDialog.setOnDismissListener(dismissListener);
                    errorDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    errorDialog.show();
                    errorDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    GameReviewLog.rewardFail();
                }
            }
        });
    }

    /**
     * Writes player and device values as separate name=value cookies for the opinion url, then
     * flushes CookieManager so the WebView opened next can send them.
     */
    private void setCookie(Context applicationContext, String url) {
        String device = android.os.Build.MODEL;
        String appVersion = com.zalvovan.util.Utils.getAppVersion(applicationContext);
        final String gameCode = Configuration.getGameCode();

        // NS_Lang uses the device default locale, while getConsultUrl prefers the configured
        // language.
        String cookieString = "pinId=" + pinId + ";device=" + device + ";osType=ANDROID;gameVersion=" + appVersion +
                ";nickName=" + pinId + ";nickNameOpenFlag=1;gameCode=" + gameCode + ";userId=" + pinId + ";NS_Lang=" + Locale.getDefault();
        String[] cookies = cookieString.split(";");

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        String cookie = cookieManager.getCookie(url);
        if (cookie != null) {
            // The existing cookie string is split, and the first entry's name is set again with an
            // expiry date in the past.
            String[] oldCookies = cookie.split(";");
            for (String c : oldCookies) {
                String[] cookieValue = c.split("=");
                if (cookieValue.length > 0) {
                    cookieManager.setCookie(url, cookieValue[0].trim() + "=;expires=Sat, 1 Jan 2000 00:00:01 UTC;");
                    break;
                }
            }
        }

        // setCookie takes one cookie per call, which is why the combined string was split on ';'
        // first.
        for (String coookie : cookies) {
            cookieManager.setCookie(url, coookie);
        }

        cookieManager = CookieManager.getInstance();
        cookieManager.flush();

    }

    /**
     * Uses the session's "reviewInfoPath" when it is set, otherwise the built-in path. It joins
     * that to the gateway url with "/" and passes the result through normalizeUrl.
     */
    private String getReviewInfoUrl() {
        final String reviewPath = "/review/v2/goodReview";
        final String pathName = "reviewInfoPath";
        final SessionImpl session = SessionImpl.getInstance();
        final String customerSupportPath = session.getUrl(pathName);
        final String path = TextUtils.isEmpty(customerSupportPath) ? reviewPath : customerSupportPath;
        final String apiGatewayUrl = ReviewUtil.INSTANCE.getGatewayUrl();
        final String normalizedGatewayUrl = ReviewUtil.INSTANCE.normalizeUrl(apiGatewayUrl + "/" + path);
        return normalizedGatewayUrl;
    }
}
