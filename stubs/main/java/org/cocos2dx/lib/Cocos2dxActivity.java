/*
 * Stand-in for the cocos2d-x engine's Java layer (Cocos2dxActivity, studio-modified): onCreate
 * builds the frame layout holding the GL view and its edit box (no GL renderer is started, the
 * game's native side is not here), keeps the static context and calls the surface hooks on the
 * main looper; runOnGLThread runs on the render thread's stand-in, the main looper.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

public abstract class Cocos2dxActivity extends Activity {
    private static final String TAG = "Cocos2dxActivity";
    private static Context sContext = null;

    protected ResizeLayout mFrameLayout = null;
    protected Cocos2dxGLSurfaceView mGLSurfaceView = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        if (Cocos2dxRenderer.gameScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (Cocos2dxRenderer.gameScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        init();
    }

    public void init() {
        ViewGroup.LayoutParams framelayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mFrameLayout = new ResizeLayout(this);
        mFrameLayout.setLayoutParams(framelayoutParams);

        ViewGroup.LayoutParams editLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Cocos2dxEditBox editText = new Cocos2dxEditBox(this);
        editText.setLayoutParams(editLayoutParams);
        mFrameLayout.addView(editText);

        mGLSurfaceView = onCreateView();
        mFrameLayout.addView(mGLSurfaceView);
        mGLSurfaceView.setCocos2dxEditText(editText);

        setContentView(mFrameLayout);

        // The surface "comes up" once the main looper runs: the hooks the renderer would call.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onBeforeSurfaceCreated();
                onAfterSurfaceCreated();
            }
        });
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }

    public void runOnGLThread(Runnable runnable) {
        mGLSurfaceView.queueEvent(runnable);
    }

    /** Called with the soft keyboard's height in pixels each time ResizeLayout sees it change. */
    public void setSoftKeyboardHeight(int heightPx) {
        Log.d(TAG, "soft keyboard height " + heightPx);
    }

    /** Called on the UI thread before the GL surface is created. */
    public void onBeforeSurfaceCreated() {
        Log.d(TAG, "onBeforeSurfaceCreated");
    }

    /** Called on the UI thread once the GL surface exists. */
    public void onAfterSurfaceCreated() {
        Log.d(TAG, "onAfterSurfaceCreated");
    }
}
