/*
 * Stand-in for the cocos2d-x engine's Java layer (ResizeLayout): the frame layout under the
 * activity (windowSoftInputMode adjustResize). When its height shrinks below the full height seen
 * at the same width, the difference is the soft keyboard's height, which it reports to
 * Cocos2dxActivity.setSoftKeyboardHeight.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ResizeLayout extends FrameLayout {
    private int mFullWidth = 0;
    private int mFullHeight = 0;

    public ResizeLayout(Context context) {
        super(context);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != mFullWidth || h > mFullHeight) {
            mFullWidth = w;
            mFullHeight = h;
        }
        if (getContext() instanceof Cocos2dxActivity) {
            ((Cocos2dxActivity) getContext()).setSoftKeyboardHeight(mFullHeight - h);
        }
    }
}
