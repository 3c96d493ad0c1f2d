/*
 * Shows a text-entry strip pinned above the soft keyboard, on top of a Cocos2d-x GL view, and
 * passes the typed text to native code through JNIGateway.CallNativeSetText. init must run first.
 * show then inflates the strip hidden, adds it to the activity's content view, asks for the
 * keyboard and registers a global layout listener on the ResizeLayout. That listener measures how
 * much of the frame the keyboard covers, places the strip just above it and makes it visible. It
 * removes the strip again once the covered height drops back to zero. The static keep-keyboard
 * flag decides whether text is sent on every change or only when the user confirms.
 */
package com.ralnomex.ModooMarbleKakao;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.seltetro.utils.JNIGateway;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditBox;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.ResizeLayout;

public class KeyboardExtraEditUI
{
    Cocos2dxActivity mMainActivity              = null;
    Cocos2dxGLSurfaceView mGLView               = null;
    LinearLayout mLinearLayout                  = null;
    ResizeLayout mFrameLayout                   = null;
    /**
     * Static, so it is shared by all instances. When true, text is sent only on confirm, with a
     * trailing newline, and the box is cleared instead of closed.
     */
    public static boolean m_bKeepKeyBoard       = false;

    public KeyboardExtraEditUI()
    {
    }

    /**
     * Must run before show. Without the activity and GL view, _createUI returns false. The
     * ResizeLayout is dereferenced without a null check when the layout listener is added or
     * removed.
     */
    public void init(Cocos2dxActivity mainActivity, Cocos2dxGLSurfaceView gLView, ResizeLayout frameLayout)
    {
        mMainActivity   = mainActivity;
        mGLView         = gLView;
        mFrameLayout    = frameLayout;
    }

    public void show(String text, int inputLimit, boolean bKeepKeyBoard, String strConfirmButtonText, String strHintText)
    {
        m_bKeepKeyBoard = bKeepKeyBoard;

        if (!_createUI(inputLimit))
            return;

        // Stops the GL view's own edit text from taking focus in touch mode while the strip is up.
        // This comes after _createUI, whose _destroyUI turns it back on.
        _setGLViewFocusableTouchMode(false);

        Cocos2dxEditBox editBox = _getUIEdit();
        if(editBox != null)
        {
            editBox.requestFocus();
            // Putting the cursor after the preset text lets typing continue it. Outside keep mode,
            // setText also fires onTextChanged, so the preset text is sent to native code right
            // away.
            if (null != text && 0 < text.length())
            {
                editBox.setText(text);

                Editable editable = editBox.getText();
                int position = editable.length();
                editBox.setSelection(position);
            }
        }

        Button confirmButton = mLinearLayout.findViewById(R.id.confirm_button);
        if (confirmButton != null)
        {
            if (null == strConfirmButtonText || strConfirmButtonText.isEmpty()) strConfirmButtonText = "Input";
            confirmButton.setText(strConfirmButtonText);

            confirmButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    confirmText();
                }
            });
        }

        // The listener is added after _createUI, which has already run _destroyUI and removed any
        // earlier registration. Calling show twice therefore leaves a single registration.
        _setGlobalLayoutListener(true);
    }

    /**
     * The keyboard must be hidden before the strip is destroyed. _shownhideKeyboard needs the edit
     * box for its window token, and _getUIEdit returns null once mLinearLayout is cleared.
     */
    public void hide()
    {
        _shownhideKeyboard(false);
        _destroyUI();
    }

    /**
     * Sends the current text to native code. It then either closes the IME and removes the strip,
     * or, in keep mode, clears the box for the next entry. The clearing setText("") fires
     * onTextChanged, but that listener returns early in keep mode, so no empty string is sent.
     */
    private void confirmText()
    {
        Cocos2dxEditBox editBox = _getUIEdit();
        if (editBox != null)
        {
            Editable editable = editBox.getText();
            _updateGLViewText(editable);
        }

        if (false == m_bKeepKeyBoard)
        {
            Cocos2dxGLSurfaceView.closeIMEKeyboard();
            _destroyUI();
        }
        else
        {
            editBox.setText("");
        }
    }

    private void _setGLViewFocusableTouchMode(boolean focusableInTouchMode)
    {
        if (null != mGLView && null != mGLView.getCocos2dxEditText())
        {
            mGLView.getCocos2dxEditText().setFocusableInTouchMode(focusableInTouchMode);
        }
    }

    private void _updateGLViewText(Editable editable)
    {
        if (editable == null)
            return;

        _updateGLViewText(editable.toString());
    }

    /**
     * Example: "abc" is sent as "abc\n" when the keyboard is kept open, and as "abc" otherwise.
     * Nothing is sent if the GL view was never set.
     */
    private void _updateGLViewText(String text)
    {
        if (mGLView == null)
            return;

        // A trailing newline is appended while the keyboard is kept open
        String textString = text + (true == m_bKeepKeyBoard ? "\n" : "");

        JNIGateway.CallNativeSetText(textString);
    }

    /**
     * Returns null whenever the strip has not been created or has already been destroyed.
     */
    Cocos2dxEditBox _getUIEdit()
    {
        if(mLinearLayout == null) return null;
        return mLinearLayout.findViewById(R.id.content_edit_text);
    }

    private ViewGroup _getContentViewGroup()
    {
        if(mMainActivity == null)
            return null;

        return mMainActivity.getWindow().getDecorView().findViewById(android.R.id.content);
    }

    /**
     * Can run repeatedly, for example from _createUI and again from _onReposition. The view is
     * removed only while the strip exists, but listener removal and restoring touch focus always
     * run.
     */
    private void _destroyUI()
    {
        if (mLinearLayout != null)
        {
            ViewGroup contentViewGroup = _getContentViewGroup();
            contentViewGroup.removeView(mLinearLayout);
            mLinearLayout = null;
        }
        _setGlobalLayoutListener(false);
        _setGLViewFocusableTouchMode(true);
    }

    private void _shownhideKeyboard(boolean bShowHide)
    {
        if(mMainActivity == null)
            return;

        Cocos2dxEditBox editBox = _getUIEdit();
        if(editBox == null)
            return;

        InputMethodManager imm = (InputMethodManager)mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null)
            return;

        if (bShowHide == true)
        {
            imm.showSoftInput(editBox, 0);
        }
        else
        {
            imm.hideSoftInputFromWindow(editBox.getWindowToken(), 0);
        }
    }

    /**
     * An earlier strip is destroyed first, so only one strip is attached at a time. The layout is
     * inflated with no parent, so its layout params are supplied when it is added below.
     */
    private boolean _createUI(int inputLimit)
    {
        if(mMainActivity == null || mGLView == null)
            return false;

        _destroyUI();

        ViewGroup contentViewGroup = _getContentViewGroup();
        if(contentViewGroup == null)
            return false;

        LayoutInflater layoutInflater = mMainActivity.getLayoutInflater();
        mLinearLayout = (LinearLayout)layoutInflater.inflate(R.layout.extra_edit_text_layout, null);

        Cocos2dxEditBox editBox = _getUIEdit();
        if (editBox != null)
        {
            // Caps the box at inputLimit characters. Longer input, including preset text from
            // show, is truncated by the filter.
            InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(inputLimit);
            editBox.setFilters(new InputFilter[] {lengthFilter});
            editBox.setOnBackPressListener(ModooMarbleKakao.mModooMarble.onBackPressListener);
            editBox.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView pTextView, int pActionID, KeyEvent pEvent)
                {
                    // IME_NULL is the action ID reported when Enter is pressed, for its key-down
                    // and again for its key-up, so the Enter key's key-down confirms the text just
                    // as the Done action does.
                    if (pActionID == EditorInfo.IME_ACTION_DONE || pActionID == EditorInfo.IME_NULL)
                    {
                        if (pEvent == null || pEvent.getAction() == KeyEvent.ACTION_DOWN)
                            confirmText();

                        return true;
                    }

                    return false;
                }
            });
            editBox.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void afterTextChanged(Editable s)
                {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    // In keep mode, edits are not streamed to native code; only confirmText sends
                    // them.
                    if(s == null || m_bKeepKeyBoard)
                        return;

                    _updateGLViewText(s.toString());
                }

            });
        }

        // The strip stays GONE until _onReposition sees the keyboard and gives it a bottom margin.
        // This keeps it from appearing at the top of the screen first.
        mLinearLayout.setVisibility(View.GONE);
        // Width fills the parent and height wraps the content. _onReposition later casts these
        // params to FrameLayout.LayoutParams to set gravity and margins.
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentViewGroup.addView(mLinearLayout, frameParams);

        _shownhideKeyboard(true);

        return true;
    }

    /**
     * The same listener instance is always added and removed, so removal matches the earlier add.
     */
    private void _setGlobalLayoutListener(boolean bGlobalLayoutListener)
    {
        if(mMainActivity == null)
            return;

        View frameLayout = mFrameLayout;

        if (bGlobalLayoutListener)
        {
            frameLayout.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        }
        else
        {
            frameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
        }
    }

    ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
    {
        @Override
        public void onGlobalLayout()
        {
            _onReposition();
        }
    };

    /**
     * heightDiff is the frame height minus the visible display height, which is the keyboard's
     * height. Example: a 1920 px frame with a 1120 px visible area gives heightDiff 800, so the
     * strip gets bottom gravity and an 800 px bottom margin. When heightDiff is 0, a visible strip
     * means the keyboard was dismissed, and the strip is destroyed. A still-hidden strip means the
     * keyboard has not opened yet, so it waits.
     */
    private void _onReposition()
    {
        if (mMainActivity == null || mLinearLayout == null)
            return;

        View frameLayout = mFrameLayout;
        Rect frameLayoutVisibleRect = new Rect();
        frameLayout.getWindowVisibleDisplayFrame(frameLayoutVisibleRect);

        Rect windowFrameRect = new Rect();
        windowFrameRect.left = frameLayout.getLeft();
        windowFrameRect.top = frameLayout.getTop();
        windowFrameRect.right = windowFrameRect.left + frameLayout.getWidth();
        windowFrameRect.bottom = windowFrameRect.top + frameLayout.getHeight();

        int heightDiff = windowFrameRect.height() - frameLayoutVisibleRect.height();
        if (heightDiff == 0)
        {
            if (mLinearLayout.getVisibility() == View.VISIBLE)
            {
                _destroyUI();
            }
        }
        else
        {
            FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams)mLinearLayout.getLayoutParams();
            boolean bChangedLayout = false;
            if (heightDiff != linearParams.bottomMargin)
            {
                linearParams.gravity = Gravity.BOTTOM;
                linearParams.topMargin = 0;
                linearParams.bottomMargin = heightDiff;

                bChangedLayout = true;
            }

            // Side insets are clamped at 0. Example: frame right 2340 with visible right 2200
            // gives a 140 px right margin.
            int rightInsetDiff = windowFrameRect.right - frameLayoutVisibleRect.right;
            rightInsetDiff = (rightInsetDiff < 0) ? 0 : rightInsetDiff;
            if (rightInsetDiff != linearParams.rightMargin)
            {
                linearParams.rightMargin = rightInsetDiff;

                bChangedLayout = true;
            }
            int leftInsetDiff = frameLayoutVisibleRect.left - windowFrameRect.left;
            leftInsetDiff = (leftInsetDiff < 0) ? 0 : leftInsetDiff;

            if (leftInsetDiff != linearParams.leftMargin)
            {
                linearParams.leftMargin = leftInsetDiff;

                bChangedLayout = true;
            }

            // Params are applied only when something changed. setLayoutParams starts another
            // layout pass that calls this method again, and unchanged margins on that pass end the
            // cycle.
            if(bChangedLayout)
            {
                mLinearLayout.setLayoutParams(linearParams);
                mLinearLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
