/*
 * Checks the game's web views driven through JNIGateway: show, load, back, remove, link handling
 * by the WebViewClient, load errors, and the "momak" JavaScript interface that the event page uses
 * to call native. Ids 0 and 1 live in the activity's private m_WebView array, which is read by
 * reflection. Id 2 is the static ModooMarbleKakao.m_WebViewEvent, and it is the only view given
 * the interface. Interface calls reach native only while a page of EVENT_URL's host has started.
 * Native messages reach the page as javascript: URLs.
 */
package com.ralnomex.ModooMarbleKakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Method;
import java.util.List;

import kr.co.seltetro.utils.JNIGateway;

import nativeside.NativeCalls;

import org.junit.Test;

public class WebViewTest extends AppTestBase {
    /**
     * The event page; its host decides which pages may call native.
     */
    private static final String EVENT_URL = "https://event.example/invite/index.html";

    @Test
    public void gameWebViewsShowLoadGoBackAndClose() {
        launch(null);
        // The three ids run the same cycle. The third displayWebView argument, 300, becomes the
        // layout width.
        for (int id = 0; id <= 2; id++) {
            JNIGateway.displayWebView(10 * id, 20, 300, 200, id);
            JNIGateway.updateURL("https://page.example/" + id, id);
            idle();
            WebView view = view(id);
            assertEquals("https://page.example/" + id, shadowOf(view).getLastLoadedUrl());
            assertEquals(300, view.getLayoutParams().width);
            assertTrue(view.getSettings().getJavaScriptEnabled());
            // Only id 2 carries the "momak" interface.
            assertEquals(id == 2, shadowOf(view).getJavascriptInterface("momak") != null);
            // The view is marked able to go back, so a single back touch can be checked as exactly
            // one goBack call.
            shadowOf(view).setCanGoBack(true);
            JNIGateway.touchBackButtonWebView(id);
            idle();
            assertEquals(1, shadowOf(view).getGoBackInvocations());
            JNIGateway.removeWebView(id);
            idle();
            // Removal both destroys the view and detaches it from its parent.
            assertTrue(shadowOf(view).wasDestroyCalled());
            assertNull(view.getParent());
        }
    }

    @Test
    public void linkRules() {
        launch(null);
        JNIGateway.displayWebView(0, 0, 100, 100, 0);
        idle();
        WebView view = view(0);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // http(s) loads in the view, unless it asks for a popup: then the browser opens it
        assertFalse(client.shouldOverrideUrlLoading(view, "https://page.example/next"));
        assertFalse(client.shouldOverrideUrlLoading(view, "http://page.example/next"));
        // With view_popup=true in the query, the client returns true, and the browser intent is
        // found after idle().
        assertTrue(client.shouldOverrideUrlLoading(view, "https://page.example/a?view_popup=true&x=1"));
        idle();
        assertEquals("https://page.example/a?view_popup=true&x=1", nextStarted().getDataString());
        // xxx://copy puts xxx on the clipboard
        assertTrue(client.shouldOverrideUrlLoading(view, "PROMO123://copy"));
        idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("PROMO123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // any other scheme goes to a VIEW intent
        assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=some.app"));
        // Unlike the popup case, this intent is already started without idle().
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=some.app", intent.getDataString());
    }

    @Test
    public void loadErrorClosesTheViewOnNativeSide() {
        launch(null);
        JNIGateway.displayWebView(0, 0, 100, 100, 1);
        idle();
        WebView view = view(1);
        // Error -2 with its text reaches native only after idle(): nativeCallCloseWebView with no
        // arguments, and nativeWebviewError with the code and the text.
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "host lookup", "https://page.example/");
        assertEquals(0, calls("JNIGateway.nativeWebviewError").size());
        idle();
        assertEquals(List.of(args()), calls("JNIGateway.nativeCallCloseWebView"));
        assertEquals(List.of(args(-2, "host lookup")), calls("JNIGateway.nativeWebviewError"));
    }

    @Test
    public void eventPageCallsReachNative() throws Exception {
        // Each method maps to the native call of the same name with "native" in front, except
        // callSendWebData, which goes to nativeCallRecvWebData. The last two undo URL escapes:
        // "%7B%22a%22%3A1%7D" becomes {"a":1}, and "x%20y" becomes "x y".
        Object momak = eventPage();
        call(momak, "callWebView", 5);
        call(momak, "callWebFriendList", "me");
        call(momak, "callWebFriendSendCode", "f1", "code");
        call(momak, "callWebFriendSendPester", "f2");
        call(momak, "callWebFriendInvite");
        call(momak, "callWebFriendInviteNickName", "nick");
        call(momak, "callWebNoInstallFriendSendCode", "f3", "code3");
        call(momak, "callWebFriendCloverSend", "f4", 2);
        call(momak, "callWebRefreshBillingReward");
        call(momak, "callCloseWebView");
        call(momak, "callSendWebData", "%7B%22a%22%3A1%7D");
        call(momak, "callClientWebData", "x%20y");
        idle();
        String expected = "[JNIGateway.nativeCallWebView[5], JNIGateway.nativeCallWebFriendList[me], "
                + "JNIGateway.nativeCallWebFriendSendCode[f1, code], JNIGateway.nativeCallWebFriendSendPester[f2], "
                + "JNIGateway.nativeCallWebFriendInvite[], JNIGateway.nativeCallWebFriendInviteNickName[nick], "
                + "JNIGateway.nativeCallWebNoInstallFriendSendCode[f3, code3], "
                + "JNIGateway.nativeCallWebFriendCloverSend[f4, 2], JNIGateway.nativeCallWebRefreshBillingReward[], "
                + "JNIGateway.nativeCallCloseWebView[], JNIGateway.nativeCallRecvWebData[{\"a\":1}], "
                + "JNIGateway.nativeCallClientWebData[x y]]";
        // NativeCalls.all() lists every recorded call in order, so this one string also checks the
        // order and that nothing else was sent.
        assertEquals(expected, NativeCalls.all().toString());
    }

    @Test
    public void eventPageCallsOnlyFromTheGivenHost() throws Exception {
        Object momak = eventPage();
        WebView view = view(2);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // a page of another host, or no page started yet, is not heard
        client.onPageStarted(view, "https://other.example/invite/index.html", null);
        // The last page started on another host, so this call is dropped.
        call(momak, "callWebView", 1);
        // Reopening id 2 and loading EVENT_URL gives a fresh interface. No page has started on it
        // yet, so its call is dropped too.
        JNIGateway.displayWebView(0, 0, 100, 100, 2);
        JNIGateway.updateURL(EVENT_URL, 2);
        idle();
        Object fresh = shadowOf(view(2)).getJavascriptInterface("momak");
        call(fresh, "callWebView", 2);
        idle();
        assertEquals(0, NativeCalls.all().size());
        // another page of the same host is
        shadowOf(view(2)).getWebViewClient().onPageStarted(view(2), "https://event.example/invite/step2.html", null);
        call(fresh, "callWebView", 3);
        idle();
        assertEquals(List.of(args(3)), calls("JNIGateway.nativeCallWebView"));
    }

    @Test
    public void nativeMessagesReachTheEventPage() {
        eventPage();
        WebView view = view(2);
        // Text goes into a single-quoted JavaScript string, with double and single quotes, new
        // lines and backslashes escaped: [{"n":"it's"}] is sent as [{\"n\":\"it\'s\"}], a real new
        // line as \n, and n\1 as n\\1.
        JNIGateway.webViewSendFriendList("[{\"n\":\"it's\"}]");
        idle();
        assertEquals("javascript:window.momakandroid.setFriendList('[{\\\"n\\\":\\\"it\\'s\\\"}]');",
                shadowOf(view).getLastLoadedUrl());
        JNIGateway.webViewSendFriendInvite("a\nb");
        idle();
        assertEquals("javascript:window.momakandroid.sendWebFriendInvite('a\\nb');", shadowOf(view).getLastLoadedUrl());
        JNIGateway.webViewSendFriendInviteNickName("n\\1");
        idle();
        assertEquals("javascript:window.momakandroid.sendWebFriendInviteNickName('n\\\\1');",
                shadowOf(view).getLastLoadedUrl());
        JNIGateway.webViewSendCloverAndInviteResult("ok");
        idle();
        assertEquals("javascript:window.momakandroid.sendCloverAndInviteFriendResult('ok');",
                shadowOf(view).getLastLoadedUrl());
        ((ModooMarbleKakao) JNIGateway.getJavaActivity()).webViewSendFriendInviteFirst("k1");
        idle();
        assertEquals("javascript:window.momakandroid.sendWebFriendInviteFirst('k1');", shadowOf(view).getLastLoadedUrl());
        // sendWebViewFromApp loads its argument unchanged.
        JNIGateway.sendWebViewFromApp("javascript:alert(1)");
        idle();
        assertEquals("javascript:alert(1)", shadowOf(view).getLastLoadedUrl());
    }

    /** Opens the event page at EVENT_URL and returns its "momak" interface. */
    private Object eventPage() {
        launch(null);
        JNIGateway.displayWebView(0, 0, 100, 100, 2);
        JNIGateway.updateURL(EVENT_URL, 2);
        idle();
        WebView view = view(2);
        // The page start uses EVENT_URL so the host check passes. Recorded calls are then reset,
        // so only later interface calls count.
        shadowOf(view).getWebViewClient().onPageStarted(view, EVENT_URL, null);
        NativeCalls.reset();
        Object momak = shadowOf(view).getJavascriptInterface("momak");
        assertNotNull(momak);
        return momak;
    }

    private WebView view(int id) {
        // Id 2 reads the static event view; ids 0 and 1 read the activity's array.
        return id == 2 ? ModooMarbleKakao.m_WebViewEvent : findWebView(id);
    }

    private WebView findWebView(int id) {
        try {
            // m_WebView is private, so it is read by reflection. Any reflection failure becomes an
            // AssertionError, so the test fails with the cause attached.
            java.lang.reflect.Field field = ModooMarbleKakao.class.getDeclaredField("m_WebView");
            field.setAccessible(true);
            return ((WebView[]) field.get(activity))[id];
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private Intent nextStarted() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static void call(Object target, String name, Object... values) throws Exception {
        // The first public method with that name is taken, so overloads are not told apart. Boxed
        // values such as 5 reach int parameters through Method.invoke's unboxing. A missing name
        // fails with the name as message.
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                method.invoke(target, values);
                return;
            }
        }
        throw new AssertionError(name);
    }

}
