/*
 * Stand-in for the cocos2d-x engine's Java layer (Cocos2dxEditBox, studio-modified): the GL view's
 * edit text; a back press while the keyboard is up is told to its OnBackPressListener.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class Cocos2dxEditBox extends EditText {
    public interface OnBackPressListener {
        void onBackPress();
    }

    private OnBackPressListener mOnBackPressListener = null;

    public Cocos2dxEditBox(Context context) {
        super(context);
    }

    public Cocos2dxEditBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBackPressListener(OnBackPressListener listener) {
        mOnBackPressListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && mOnBackPressListener != null) {
            mOnBackPressListener.onBackPress();
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
