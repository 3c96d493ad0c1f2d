/*
 * Tests the shared web-view manager, which hands out integer keys for web views it adds to its own
 * layout. create returns -1 before initialize and counts keys up from 1. Keys drive layout,
 * loading and history, and a removed key is reused. The view's client keeps http pages inside,
 * copies a code-style scheme to the clipboard, and opens other schemes through a VIEW intent. The
 * setup purges the singleton so each test starts with no keys.
 */
package kr.co.seltetro.f3render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ralnomex.ModooMarbleKakao.AppTestBase;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class F3WebViewTest extends AppTestBase {
    private F3WebView web;

    @Before
    public void start() {
        F3WebView.purgeInstance();
        launch(null);
        web = F3WebView.sharedInstance();
    }

    @Test
    public void keyedWebViewsAreCreatedDrivenAndRemoved() {
        // Without an activity from initialize, create fails and returns -1.
        assertEquals(-1, web.create());
        web.initialize(activity);
        int first = web.create();
        int second = web.create();
        idle();
        assertEquals(List.of(1, 2), List.of(first, second));
        WebView view = view(first);
        // A new view has zero width until updateLayout sizes it.
        assertEquals(0, view.getLayoutParams().width);

        web.updateLayout(10, 20, 300, 200, first);
        web.updateURL("http://127.0.0.1/a", first);
        web.updateURL("http://127.0.0.1/b", first);
        idle();
        // the pages load into the view's history
        shadowOf(view).pushEntryToHistory("http://127.0.0.1/a");
        shadowOf(view).pushEntryToHistory("http://127.0.0.1/b");
        // Back and forward are each forwarded once to the view's history.
        web.touchBackwardButton(first);
        web.touchForwardButton(first);
        idle();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        // The view is placed by top-left margins: 300x200 at (10, 20).
        assertEquals(List.of(10, 20, 300, 200, Gravity.LEFT | Gravity.TOP), List.of(lp.leftMargin, lp.topMargin, lp.width, lp.height, lp.gravity));
        assertEquals("http://127.0.0.1/b", shadowOf(view).getLastLoadedUrl());
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertEquals(1, shadowOf(view).getGoForwardInvocations());
        assertTrue(view.getSettings().getJavaScriptEnabled());
        assertEquals(Color.WHITE, shadowOf(view).getBackgroundColor());

        web.remove(first);
        web.setDefaultBackgroundTransparent(true);
        // The freed key 1 is handed out again before any new key.
        int reused = web.create();
        idle();
        assertEquals(first, reused);
        assertTrue(shadowOf(view).wasDestroyCalled());
        // The layout keeps the reused view and the second view; the removed view is destroyed, not
        // kept.
        assertEquals(2, web.mWebLayout.getChildCount());
        // The transparent default applies to views created after it is set.
        assertEquals(Color.TRANSPARENT, shadowOf(view(reused)).getBackgroundColor());

        F3WebView.purgeInstance();
        // Purging drops the singleton, so the next sharedInstance is a new object.
        assertFalse(F3WebView.sharedInstance() == web);
    }

    @Test
    public void linkRules() {
        web.initialize(activity);
        int key = web.create();
        idle();
        WebView view = view(key);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // An https page loads inside the view, so the client does not override it.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://127.0.0.1/page"));

        // The part before "://" is put on the clipboard, and the page does not navigate.
        assertTrue(client.shouldOverrideUrlLoading(view, "ABCD-1234://copy"));
        idle();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("ABCD-1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        shadowOf(activity).clearNextStartedActivities();
        // A market link leaves the page and is started as an ACTION_VIEW intent with the link as
        // data.
        assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=com.example"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=com.example", opened.getDataString());

        // a scheme that no installed app handles leaves the page where it is
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(view, "nosuchapp://open"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    private WebView view(int key) {
        // m_MapWebCtrl maps each key to its WebView.
        return web.m_MapWebCtrl.get(key);
    }
}
