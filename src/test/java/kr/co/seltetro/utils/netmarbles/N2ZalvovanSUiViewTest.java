package kr.co.seltetro.utils.netmarbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.CookieManager;

import com.ralnomex.ModooMarbleKakao.AppTestBase;
import com.sun.net.httpserver.HttpServer;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.gamereview.R;
import com.zalvovan.netmarblepc.ZalvovanPCDialog;
import com.zalvovan.uiview.GameReview;
import com.zalvovan.uiview.gamereview.AskReviewDialog;
import com.zalvovan.uiview.gamereview.ErrorReviewDialog;
import com.zalvovan.uiview.gamereview.RewardReviewDialog;
import com.zalvovan.uiview.v2.promotion.PromotionDataManager;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import nativeside.NativeCalls;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The UI view, game review and PC sign-in calls, made as the game calls them on the running app. */
public class N2ZalvovanSUiViewTest extends AppTestBase {
    private static final String UI = "N2ZalvovanSUiView.nativeUiView";

    /** What the test server answers for a path: status, body and extra headers. */
    private final Map<String, Object[]> pages = new java.util.concurrent.ConcurrentHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " cookie:" + exchange.getRequestHeaders().getFirst("Cookie"));
            Object[] page = pages.get(path);
            int status = page == null ? 404 : (Integer) page[0];
            byte[] body = (page == null ? "missing" : (String) page[1]).getBytes(StandardCharsets.UTF_8);
            if (page != null) {
                for (int i = 2; i + 1 < page.length; i += 2) {
                    exchange.getResponseHeaders().add((String) page[i], (String) page[i + 1]);
                }
            }
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        launch(null);
        N2ZalvovanSSession.JcreateSession();
        N2ZalvovanSSession.JSignIn();
        idle();
        for (String key : new String[] {"promotionUrl", "noticeUrl", "couponUrl", "customerSupportUrl", "gameGuideUrl",
                "selfCertificationUrl", "termsOfServiceUrl", "gatewayUrl", "reviewConsultUrl", "zalvovanPCUrl"}) {
            SessionImpl.getInstance().setUrl(key, base + "/" + key);
        }
        SessionImpl.getInstance().setUrl("pcMemberUrl", base + "/member");
        SessionImpl.getInstance().setUrl("pcCommonAuthUrl", base + "/commonAuth");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static List<Object> states(String name) {
        List<Object> states = new ArrayList<>();
        for (NativeCalls.Call call : NativeCalls.named(UI + name)) {
            states.add(call.args[0]);
        }
        return states;
    }

    private void serve(String path, int status, String body, String... headers) {
        Object[] page = new Object[2 + headers.length];
        page[0] = status;
        page[1] = body;
        System.arraycopy(headers, 0, page, 2, headers.length);
        pages.put(path, page);
    }

    private boolean requested(String prefix) {
        synchronized (requests) {
            for (String request : requests) {
                if (request.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Opens a screen, waits for its page, then closes it with the back key. */
    private void openAndClose(Runnable display, String request, String name) throws Exception {
        display.run();
        waitFor(() -> requested(request));
        Dialog screen = ShadowDialog.getLatestDialog();
        assertTrue(screen.isShowing());
        screen.onBackPressed();
        idle();
        assertFalse(screen.isShowing());
        if (name != null) {
            assertEquals(List.of(0, 1), states(name));
        }
    }

    @Test
    public void webViewsReportOpenedAndClosed() throws Exception {
        for (String page : new String[] {"/promotionUrl", "/noticeUrl", "/couponUrl", "/customerSupportUrl/faq",
                "/selfCertificationUrl", "/gameGuideUrl", "/page"}) {
            serve(page, 200, "<html><title>t</title></html>");
        }
        openAndClose(() -> N2ZalvovanSUiView.JdisplayNoticeView(1), "GET /noticeUrl?location=intro", "Notice");
        openAndClose(() -> N2ZalvovanSUiView.JdisplayCouponView(), "GET /couponUrl", "Coupon");
        openAndClose(() -> N2ZalvovanSUiView.JdisplayCustomerSupportView(1), "GET /customerSupportUrl/faq", "CustomerSupport");
        openAndClose(() -> N2ZalvovanSUiView.JdisplaySelfCertificationView(), "GET /selfCertificationUrl", "SelfCertification");
        openAndClose(() -> N2ZalvovanSUiView.JdisplayGameGuide("m 1"), "GET /gameGuideUrl?menuId=m%201", null);
        openAndClose(() -> N2ZalvovanSUiView.JdisplayWebView(base + "/page"), "GET /page", null);
        openAndClose(() -> N2ZalvovanSUiView.JdisplayPromotionView(2), "GET /promotionUrl?location=2", null);
        assertEquals("[N2ZalvovanSUiView.nativeUiViewPromotion[0, 2], N2ZalvovanSUiView.nativeUiViewPromotion[1, 2]]",
                NativeCalls.named(UI + "Promotion").toString());
    }

    @Test
    public void webViewFailuresAndUnknownKinds() throws Exception {
        // The page answers 500: opened, then failed, and the screen is gone.
        serve("/couponUrl", 500, "down");
        N2ZalvovanSUiView.JdisplayCouponView();
        waitFor(() -> states("Coupon").size() == 2);
        assertEquals(List.of(0, 2), states("Coupon"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // No page in the URL map: failed at once.
        SessionImpl.getInstance().setUrl("selfCertificationUrl", null);
        N2ZalvovanSUiView.JdisplaySelfCertificationView();
        assertEquals(List.of(2), states("SelfCertification"));
        // Unknown notice location and customer support type: no screen, no answer.
        N2ZalvovanSUiView.JdisplayNoticeView(5);
        N2ZalvovanSUiView.JdisplayCustomerSupportView(9);
        assertTrue(states("Notice").isEmpty() && states("CustomerSupport").isEmpty());
    }

    @Test
    public void termsOfServiceClosesWithTheConsentOfThePage() throws Exception {
        serve("/termsOfServiceUrl", 302, "", "Location", "zalvovan://close?game_news_and_offers_ko=true");
        N2ZalvovanSUiView.JdisplayTermsOfServiceView();
        waitFor(() -> states("TermsOfService").size() == 2);
        assertEquals(List.of(0, 1), states("TermsOfService"));
        // The consent became the notice push setting.
        idle();
        N2ZalvovanSPush.JgetAllowPushNotification();
        waitFor(() -> NativeCalls.last("N2ZalvovanSPush.nativeGetAllowPushNotification") != null);
        assertEquals(true, NativeCalls.last("N2ZalvovanSPush.nativeGetAllowPushNotification").args[3]);
    }

    @Test
    public void cookiesAreSetSentAndCleared() throws Exception {
        N2ZalvovanSUiView.JsetCookie("127.0.0.1", "/", "sid", "a b&c");
        idle();
        String cookies = CookieManager.getInstance().getCookie(base);
        assertTrue(cookies, cookies.contains("sid=a+b%26c") && cookies.contains("NS_Lang="));
        serve("/couponUrl", 200, "ok");
        openAndClose(() -> N2ZalvovanSUiView.JdisplayCouponView(), "GET /couponUrl cookie:", null);
        assertTrue(requests.toString(), requests.get(requests.size() - 1).contains("sid=a+b%26c"));
        N2ZalvovanSUiView.JclearCookie();
        idle();
        assertNull(CookieManager.getInstance().getCookie(base));
    }

    private void serveReview(int status, int version, int accessCount) {
        serve("/gatewayUrl/review/v2/goodReview", status, "{\"errorCode\":0,\"open\":true,\"accessCount\":" + accessCount
                + ",\"version\":" + version + ",\"title\":\"Like it?\",\"buttonMarket\":\"Rate\",\"buttonLater1\":\"Later\","
                + "\"rewardTitle\":\"Thanks\",\"buttonClose\":\"Close\",\"bgImgUrl\":\"" + base + "/bg.png\","
                + "\"marketUrl\":{\"googlePackage\":\"com.ralnomex.ModooMarbleKakao\"}}");
    }

    /** The review server, a market app on the device, and the first review request shown. */
    private AskReviewDialog showReview(int version, int accessCount) throws Exception {
        // INTERNET is granted at install; the review checks it.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "com.android.vending";
        market.activityInfo.name = "Store";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ralnomex.ModooMarbleKakao")), market);
        serveReview(200, version, accessCount);
        N2ZalvovanSUiView.JdisplayGameReviewView();
        return reviewDialog(AskReviewDialog.class);
    }

    private <T extends Dialog> T reviewDialog(Class<T> type) throws Exception {
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    @Test
    public void gameReviewLaterAndMarket() throws Exception {
        // Later: opened, then closed.
        AskReviewDialog ask = showReview(7, 1);
        assertTrue(requested("POST /gatewayUrl/review/v2/goodReview") && requested("GET /bg.png"));
        assertEquals(List.of(0), states("GameReview"));
        click(ask, R.id.nm_gamereview_later);
        assertEquals(List.of(0, 1), states("GameReview"));

        // Market, and the market comes back canceled: rewarded, then the reward dialog closes.
        N2ZalvovanSUiView.JdisplayGameReviewView();
        click(reviewDialog(AskReviewDialog.class), R.id.nm_gamereview_market);
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("market://details?id=com.ralnomex.ModooMarbleKakao", sent.intent.getDataString());
        assertEquals(40407, sent.requestCode);
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);
        RewardReviewDialog reward = reviewDialog(RewardReviewDialog.class);
        assertEquals(List.of(0, 1, 0, 3), states("GameReview"));
        click(reward, R.id.nm_gamereview_confirm);
        assertEquals(List.of(0, 1, 0, 3, 1), states("GameReview"));
    }

    @Test
    public void gameReviewOpinionErrorsAndGates() throws Exception {
        // A finished opinion page leads to the reward dialog; the page gets the player's cookies.
        String pinId = SessionImpl.getInstance().getPlayerID();
        serve("/reviewConsultUrl/game/modoomarble/reply", 302, "", "Location", "zalvovan://close?resultCode=1");
        click(showReview(7, 1), R.id.nm_gamereview_opinion);
        click(reviewDialog(RewardReviewDialog.class), R.id.nm_gamereview_confirm);
        assertEquals(List.of(0, 1), states("GameReview"));
        assertTrue(requests.toString(), requested("GET /reviewConsultUrl/game/modoomarble/reply?gameCode=modoomarble&consultType=SDTY0003&consultUserPinId=" + pinId));
        assertTrue(requests.get(requests.size() - 1).contains("pinId=" + pinId));

        // Rewarded for this version already: failed.
        N2ZalvovanSUiView.JdisplayGameReviewView();
        waitFor(() -> states("GameReview").size() == 3);
        assertEquals(2, states("GameReview").get(2));

        // A new version shown every second time: shown, skipped, shown.
        NativeCalls.reset();
        click(showReview(8, 2), R.id.nm_gamereview_later);
        N2ZalvovanSUiView.JdisplayGameReviewView();
        waitFor(() -> states("GameReview").size() == 3);
        N2ZalvovanSUiView.JdisplayGameReviewView();
        AskReviewDialog ask = reviewDialog(AskReviewDialog.class);
        assertEquals(List.of(0, 1, 2, 0), states("GameReview"));

        // The market answers with anything but canceled: the error dialog, then closed.
        click(ask, R.id.nm_gamereview_market);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        click(reviewDialog(ErrorReviewDialog.class), R.id.nm_gamereview_error_confirm);
        assertEquals(List.of(0, 1, 2, 0, 1), states("GameReview"));

        // The server fails: failed.
        NativeCalls.reset();
        serveReview(500, 9, 1);
        N2ZalvovanSUiView.JdisplayGameReviewView();
        waitFor(() -> states("GameReview").size() == 1);
        assertEquals(List.of(2), states("GameReview"));
    }

    @Test
    public void pcSignInConnectsTheChannel() throws Exception {
        serve("/zalvovanPCUrl/mobile/signum", 302, "", "Location", base + "/catchLogin",
                "Set-Cookie", "NM_PublicToken=pub1; Path=/", "Set-Cookie", "NM_persistentSignToken=pst1; Path=/");
        N2ZalvovanSSession.JconnectToChannel("ZalvovanPC");
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ZalvovanPCDialog);
        waitFor(() -> NativeCalls.last("N2ZalvovanSSession.nativeConnectToChannel") != null);
        NativeCalls.Call call = NativeCalls.last("N2ZalvovanSSession.nativeConnectToChannel");
        assertEquals(true, call.args[0]);
        assertTrue((String) call.args[1], ((String) call.args[1]).contains("\"ZalvovanPC\":\"pub1\""));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(requested("GET /catchLogin"));
    }

    @Test
    public void pcSignInCanceledOrWithoutTokens() throws Exception {
        // The player closes the sign-in page: not connected.
        serve("/zalvovanPCUrl/mobile/signum", 200, "<html>sign in</html>");
        N2ZalvovanSSession.JconnectToChannel("ZalvovanPC");
        waitFor(() -> requested("GET /zalvovanPCUrl/mobile/signum?zalvovanS=Y&gameCode=modoomarble"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(activity.getResources().getIdentifier("nm_zalvovan_pc_view_close", "id", activity.getPackageName())).performClick();
        idle();
        assertEquals(false, NativeCalls.last("N2ZalvovanSSession.nativeConnectToChannel").args[0]);

        // The page signs in but leaves no tokens: not connected.
        NativeCalls.reset();
        serve("/zalvovanPCUrl/mobile/signum", 302, "", "Location", base + "/catchLogin");
        N2ZalvovanSSession.JconnectToChannel("ZalvovanPC");
        waitFor(() -> NativeCalls.last("N2ZalvovanSSession.nativeConnectToChannel") != null);
        NativeCalls.Call call = NativeCalls.last("N2ZalvovanSSession.nativeConnectToChannel");
        assertEquals(false, call.args[0]);
        assertTrue((String) call.args[1], ((String) call.args[1]).contains("cookie is null"));
        assertNull(com.zalvovan.Session.getInstance().getChannelID("ZalvovanPC"));
    }

    @Test
    public void gameReviewWithoutAccessCountShowsOnlyTheFirstTime() throws Exception {
        // accessCount 0: the first request shows the dialog, later ones are skipped, from the game and from a deep link.
        click(showReview(10, 0), R.id.nm_gamereview_later);
        N2ZalvovanSUiView.JdisplayGameReviewView();
        waitFor(() -> states("GameReview").size() == 3);
        assertEquals(List.of(0, 1, 2), states("GameReview"));
        GameReview.getInstance().onDeepLink(Uri.parse("zalvovan://gamereview/show?location=" + GameReview.GAME_REVIEW));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("[-5611107]"));
    }

    @Test
    public void gameReviewForAFinishingActivityFailsAndLetsTheNextRequestThrough() throws Exception {
        // The settings arrive while the activity finishes: failed, and the next request shows the dialog.
        click(showReview(11, 1), R.id.nm_gamereview_later);
        activity.finish();
        N2ZalvovanSUiView.JdisplayGameReviewView();
        waitFor(() -> states("GameReview").size() == 3);
        shadowOf(activity).resetIsFinishing();
        N2ZalvovanSUiView.JdisplayGameReviewView();
        reviewDialog(AskReviewDialog.class);
        assertEquals(List.of(0, 1, 2, 0), states("GameReview"));
    }

    @Test
    public void promotionSaveKeepsVersionHistoryAndEndDate() throws Exception {
        PromotionDataManager.setVersion(activity, "2.0.0");
        PromotionDataManager.setOpenHistory(activity, "tk", "{\"p\":1}");
        PromotionDataManager.setEndDate(activity, "tk", "{\"p\":\"20991231\"}");
        PromotionDataManager.saveTransaction(activity, new JSONObject("{\"promotionUrl\":\"u\",\"date\":\"20000101\"}"));
        PromotionDataManager.saveTransaction(activity, new JSONObject("{\"promotionUrl\":\"v\",\"date\":\"20000102\"}"));
        // The earlier promotion's date is not today's: pruned; the settings stay.
        assertEquals("", PromotionDataManager.loadTransactions(activity, "u"));
        assertEquals("20000102", PromotionDataManager.loadTransactions(activity, "v"));
        assertEquals("2.0.0", PromotionDataManager.getVersion(activity));
        assertEquals("{\"p\":1}", PromotionDataManager.getOpenHistory(activity, "tk"));
        assertEquals("{\"p\":\"20991231\"}", PromotionDataManager.getEndDate(activity, "tk"));
    }

    @Test
    public void promotionUsesTheConfigurationSet() throws Exception {
        serve("/promotionUrl", 200, "<html><title>t</title></html>");
        N2ZalvovanSUiView.JsetPromotionConfigration("{\"useDim\":false,\"useTitleBar\":false,\"useProgressBar\":true}");
        N2ZalvovanSUiView.JdisplayPromotionView(1);
        waitFor(() -> requested("GET /promotionUrl?location=1"));
        Dialog screen = ShadowDialog.getLatestDialog();
        assertEquals(0, screen.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ArrayList<android.view.View> close = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(close, "Close", android.view.View.FIND_VIEWS_WITH_TEXT);
        assertTrue(close.isEmpty());
        screen.onBackPressed();
        idle();
        assertEquals(List.of(0, 1), states("Promotion"));
    }
}
