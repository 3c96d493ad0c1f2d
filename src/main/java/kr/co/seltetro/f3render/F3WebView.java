/*
 * Keeps a set of WebViews, each under an integer key, in one full-screen FrameLayout laid over the
 * activity's content, and exposes them through a single shared instance. initialize must be given
 * an activity first, or every public call does nothing. Each public method passes its arguments to
 * the UI thread, where a matching underscore method finds the WebView by key in m_MapWebCtrl and
 * works on it. Keys freed by removal go on a stack and are handed out again before new ones. Loads
 * of non-http links are caught and either copied or opened outside the view.
 */
package kr.co.seltetro.f3render;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.util.Stack;

public class F3WebView
{

    /**
     * Next new key; it starts at 1, so issued keys are positive and -1 from create can mean "not
     * initialized".
     */
    int mNextKey = 1;

    /**
     * WebViews by key; it is read and written only inside the UI-thread runnables.
     */
    SparseArray<WebView> m_MapWebCtrl = new SparseArray<WebView>();

    /**
     * Keys of removed views, reused last-in first-out before mNextKey grows.
     */
    Stack<Integer> m_poolKey = new Stack<Integer>();

    /**
     * Background given to each WebView when it is created; changing it later leaves existing views
     * as they are.
     */
    int mBackgroundColor = Color.WHITE;

    Activity mActivity = null;

    /**
     * Holder for all WebViews; it is built on the first create after initialize.
     */
    FrameLayout mWebLayout = null;

    // 싱글턴 -------------------------------------------------------------------------------------------

    static F3WebView mSharedInstance;

    /**
     * Passing the same activity again does nothing; a new activity clears mWebLayout, so the next
     * create builds a fresh holder in that activity, while the map keeps its entries.
     */
    public void initialize(Activity act)
    {
        if (mActivity == act)
            return;

        mActivity = act;

        mWebLayout = null;
    }

    public static F3WebView sharedInstance()
    {
        if (mSharedInstance == null)
        {
            mSharedInstance = new F3WebView();
        }

        return mSharedInstance;
    }

    /**
     * Only drops the static reference; views already added stay where they are, and the next
     * sharedInstance starts with an empty map and key 1.
     */
    public static void purgeInstance()
    {
        if (mSharedInstance != null)
        {
            mSharedInstance = null;
        }
    }

    boolean isInitialize()
    {
        return mActivity != null;
    }

    /**
     * 컨텐츠를 출력할 웹뷰컨트롤을 추가
     */
    private boolean _create(int key)
    {
        // A key that already has a view is left alone and false is returned.
        if (m_MapWebCtrl.get(key) != null)
            return false;

        if (mWebLayout == null)
        {
            mWebLayout = new FrameLayout(mActivity);
            // The holder fills the window and is added over whatever content the activity already
            // shows.
            mActivity.addContentView(mWebLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        WebView webview = new WebView(mActivity);

        mWebLayout.addView(webview);

        // New views start at 0 by 0 size, so they stay hidden until updateLayout gives them a
        // size.
        _updateLayout(0, 0, 0, 0, webview);

        // 캐쉬 지우기
        webview.setBackgroundColor(mBackgroundColor);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setDomStorageEnabled(true);


        String str = webview.getClass().getSimpleName();
        try
        {
            // The method is looked up by name, and three named interfaces are removed; if the
            // lookup or a call throws, the error is logged under the view's simple class name and
            // setup goes on.
            Method method = webview.getClass().getMethod("removeJavascriptInterface", new Class[] { String.class });
            method.invoke(webview, new Object[] { "searchBoxJavaBridge_" });
            method.invoke(webview, new Object[] { "accessibility" });
            method.invoke(webview, new Object[] { "accessibilityTraversal" });
        }
        catch (Exception e)
        {
            Log.d(str, "removeJavascriptInterface: " + e.toString());
        }

        webview.setWebViewClient(mWebViewClient);
        webview.setOnTouchListener(mTouchListener);

        // Hardware layer when the view is hardware accelerated, software layer otherwise.
        if (webview.isHardwareAccelerated() == true)
        {
            webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        else
        {
            webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // The view goes into the map only after it is set up, so key lookups never find a
        // half-built view.
        m_MapWebCtrl.put(key, webview);
        return true;
    }

    void _updateLayout(int x, int y, int width, int height, WebView webview)
    {
        if (webview == null)
            return;

        // This cast works because addView without params gives the view FrameLayout.LayoutParams.
        FrameLayout.LayoutParams frameLayout = (FrameLayout.LayoutParams) webview.getLayoutParams();

        frameLayout.leftMargin = x;
        frameLayout.topMargin = y;
        frameLayout.width = width;
        frameLayout.height = height;
        // With top-left gravity the margins act as x and y offsets; for example 10, 20, 300, 200
        // puts a 300 by 200 view 10 px from the left and 20 px from the top.
        frameLayout.gravity = (Gravity.LEFT | Gravity.TOP);

        webview.setLayoutParams(frameLayout);
    }

    void _updateLayout(int x, int y, int width, int height, int key)
    {
        // An unknown key gives null, which the other overload ignores.
        _updateLayout(x, y, width, height, m_MapWebCtrl.get(key));
    }

    /**
     * 웹뷰 컨트롤에서 출력할 URL 변경
     */
    void _updateURL(String url, int key)
    {
        WebView webview = m_MapWebCtrl.get(key);
        if (webview == null)
            return;

        webview.loadUrl(url);
    }

    /**
     * 출력된 웹뷰 컨트롤을 뷰에서 삭제
     */
    void _remove(int key)
    {
        WebView webview = m_MapWebCtrl.get(key);
        // The key is pushed back to the pool only if a view was there, so removing the same key
        // twice does not add it twice.
        m_MapWebCtrl.remove(key);
        if (webview == null)
            return;

        m_poolKey.push(key);

        // The view is detached from the holder it was added to, which a later initialize may have
        // replaced. Any exception from detaching or destroying is printed and ignored; the key is
        // already freed.
        try
        {
            ((ViewGroup) webview.getParent()).removeView(webview);
            webview.destroy();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 웹뷰에서 [뒤로]버튼 클릭한다.
     */
    void _touchBackwardButton(int key)
    {
        WebView webview = m_MapWebCtrl.get(key);
        if (webview == null)
            return;

        try
        {
            webview.goBack();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 웹뷰에서 [앞으로]버튼 클릭한다.
     */
    void _touchForwardButton(int key)
    {
        WebView webview = m_MapWebCtrl.get(key);
        if (webview == null)
            return;

        try
        {
            webview.goForward();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    void _setDefaultBackgroundTransparent(boolean isBackgroundTransparent)
    {
        if (isBackgroundTransparent == true)
        {
            mBackgroundColor = Color.TRANSPARENT;
        }
        else
        {
            mBackgroundColor = Color.WHITE;
        }
    }

    // public 함수 ---------------------------------------------------------------------------------

    /**
     * 컨텐츠를 출력할 웹뷰컨트롤을 추가
     */
    public int create()
    {
        // Returns -1 with no view made when initialize has not been called.
        if (isInitialize() == false)
            return -1;

        int key = 0;

        // For example, create gives 1 and 2, remove(1) pools 1, and the next create gives 1 again,
        // not 3.
        if (m_poolKey.empty() == true)
        {
            key = mNextKey++;
        }
        else
        {
            key = m_poolKey.pop(); // 빈 키값을 받아온다.
        }

        final int _key = key;

        // runOnUiThread runs calls in the order they are made, so an updateLayout or updateURL
        // made right after create sees the new view.
        mActivity.runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                _create(_key);
            }
        });

        // The key comes back before the view exists; callers use it at once with the other
        // methods.
        return key;
    }

    /**
     * 웹뷰 컨트롤의 위치와 사이즈 변경
     */
    public void updateLayout(int x, int y, int width, int height, int key)
    {
        // Same pattern as the other public methods: values are copied to finals and the work runs
        // on the UI thread, where an unknown key is ignored.
        if (isInitialize() == false)
            return;

        final int _x = x;
        final int _y = y;
        final int _width = width;
        final int _height = height;
        final int _key = key;

        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                _updateLayout(_x, _y, _width, _height, _key);
            }
        });
    }

    /**
     * 웹뷰 컨트롤에서 출력할 URL 변경
     */
    public void updateURL(String strURL, int key)
    {
        if (isInitialize() == false)
            return;

        final String _strURL = strURL;
        final int _key = key;

        mActivity.runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                _updateURL(_strURL, _key);
            }
        });
    }

    /**
     * 출력된 웹뷰 컨트롤을 뷰에서 삭제
     */
    public void remove(int key)
    {
        if (isInitialize() == false)
            return;

        final int _key = key;

        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                _remove(_key);
            }
        });
    }

    /**
     * 웹뷰에서 [뒤로]버튼 클릭한다.
     */
    public void touchBackwardButton(int key)
    {
        if (isInitialize() == false)
            return;

        final int _key = key;
        mActivity.runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                _touchBackwardButton(_key);
            }
        });
    }

    /**
     * 웹뷰에서 [앞으로]버튼 클릭한다.
     */
    public void touchForwardButton(int key)
    {
        if (isInitialize() == false)
            return;

        final int _key = key;
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                _touchForwardButton(_key);
            }
        });
    }

    /**
     * Only views created after this runnable runs get the new background.
     */
    public void setDefaultBackgroundTransparent(boolean isBackgroundTransparent)
    {
        if (isInitialize() == false)
            return;

        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                _setDefaultBackgroundTransparent(isBackgroundTransparent);
            }
        });
    }
    // WebClient ------------------------------------------------------------------------------------

    WebViewClient mWebViewClient = new WebViewClient()
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Web links return false, so they load inside the WebView.
            if (url.startsWith("http:") || url.startsWith("https:"))
            {
                return false;
            }

            // The part before the first colon goes to F3PlatformUtil.setClipboardString; any error
            // is printed, and the link counts as handled, so nothing loads.
            if(url.contains("://copy"))
            {
                String[] token = url.split(":");
                try
                {
                    F3PlatformUtil.setClipboardString(token[0]);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return true;
            }

            // With no activity there is nothing to open an intent with, so the WebView handles the
            // link itself.
            if (null == mActivity)
            {
                return false;
            }

            // Any other scheme opens through an ACTION_VIEW intent, and the WebView stays on its
            // page, also when no installed app handles the scheme.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            try
            {
                mActivity.startActivity(intent);
            }
            catch (ActivityNotFoundException e)
            {
                e.printStackTrace();
            }

            return true;
        }
    };

    View.OnTouchListener mTouchListener = new View.OnTouchListener()
    {

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            final int action = event.getAction();

            // Taking focus on press and release lets the WebView get key input, such as typing
            // into page fields.
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP)
            {
                if (!v.hasFocus())
                {
                    v.requestFocus();
                }
            }

            // Returning false lets the WebView go on handling the touch as usual.
            return false;
        }
    };
}
