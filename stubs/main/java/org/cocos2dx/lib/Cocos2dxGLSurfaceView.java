/*
 * Stand-in for the cocos2d-x engine's Java layer (Cocos2dxGLSurfaceView, studio-modified): the GL
 * view with no renderer started; queueEvent runs the runnable on the render thread's stand-in, the
 * main looper. It holds the edit box and the studio's extra input bar (F3KeyboardExtraUI), whose
 * captions the game sets; the bar's back key closes the keyboard and removes the bar. Its input
 * button and the edit text's Done/Enter send the typed text to the game, then do the same.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import kr.co.seltetro.f3render.support.F3KeyboardExtraUI;
import kr.co.seltetro.utils.JNIGateway;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private static Cocos2dxGLSurfaceView mainView = null;
    private static final Handler sRenderHandler = new Handler(Looper.getMainLooper());

    /** The extra input bar shown over the keyboard; a new one comes with each GL view. */
    public static F3KeyboardExtraUI mKeyboardExtraUI = null;

    private Cocos2dxEditBox mCocos2dxEditText = null;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setFocusableInTouchMode(true);
        mainView = this;
        mKeyboardExtraUI = new F3KeyboardExtraUI();
    }

    @Override
    public void queueEvent(Runnable r) {
        sRenderHandler.post(r);
    }

    public Cocos2dxEditBox getCocos2dxEditText() {
        return mCocos2dxEditText;
    }

    public void setCocos2dxEditText(Cocos2dxEditBox editText) {
        mCocos2dxEditText = editText;
        if (mCocos2dxEditText != null) {
            mCocos2dxEditText.setFocusableInTouchMode(true);
        }
    }

    /**
     * Shows the extra input bar over the keyboard with these captions: inputBtnText on its input
     * button and secondText as the hint of its edit text.
     */
    public static void setKeyboardExtraUITextForJNI(String inputBtnText, String secondText) {
        if (mainView == null || mKeyboardExtraUI == null) {
            return;
        }
        final Activity activity = (Activity) mainView.getContext();
        mKeyboardExtraUI.createLayout(activity, new Rect());
        Button inputBtn = mKeyboardExtraUI.getInputBtn();
        final EditText editText = mKeyboardExtraUI.getEditText();
        if (inputBtn == null || editText == null) {
            return;
        }
        inputBtn.setText(inputBtnText);
        editText.setHint(secondText);
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    closeIMEKeyboard();
                    mKeyboardExtraUI.destroyLayout();
                    return true;
                }
                return false;
            }
        });
        mKeyboardExtraUI.setInputBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendExtraUIText(editText);
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                sendExtraUIText(editText);
                return true;
            }
        });
        mKeyboardExtraUI.setVisible(true);
        mKeyboardExtraUI.setForeground();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    private static void sendExtraUIText(EditText editText) {
        JNIGateway.CallNativeSetText(editText.getText().toString());
        closeIMEKeyboard();
        mKeyboardExtraUI.destroyLayout();
    }

    /** Hides the soft keyboard and the extra input bar (the bar stays built). */
    public static void closeIMEKeyboard() {
        if (mainView == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) mainView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mainView.getWindowToken(), 0);
        if (mKeyboardExtraUI != null) {
            mKeyboardExtraUI.setVisible(false);
        }
    }
}
