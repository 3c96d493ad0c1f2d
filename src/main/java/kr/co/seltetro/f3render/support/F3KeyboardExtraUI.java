/*
 * Inflates a text-entry bar, made of an EditText and a confirm Button, and adds it to an
 * activity's content view, then tracks whether it is in front. createLayout builds it once and
 * puts it at child index 0, behind the other content. setForeground raises it and focuses the edit
 * text. destroyLayout removes it and tells the back-press listener. The layout and view ids are
 * fields, so one class can serve layouts other than the default.
 */
package kr.co.seltetro.f3render.support;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import kr.co.seltetro.f3render.R;

public class F3KeyboardExtraUI
{
    /**
     * Called by destroyLayout when an attached bar is removed.
     */
    public interface OnBackPressListener
    {
        public void onBackPress();
    }

    ViewGroup mViewGroup = null;
    LinearLayout mLinearLayout = null;
    int mLayoutID = R.layout.n2support_extra_edit_text_layout;
    int mEditTextId = R.id.content_edit_text;
    int mInputBtnId = R.id.confirm_button;
    /**
     * True after setForeground and until the next createLayout; destroyLayout does not clear it.
     */
    boolean mIsForeground = false;

    private OnBackPressListener _listener = null;

    public void setOnBackPressListener(OnBackPressListener listener)
    {
        _listener = listener;
    }

    public F3KeyboardExtraUI()
    {
        mLayoutID = R.layout.n2support_extra_edit_text_layout;
        mEditTextId = R.id.content_edit_text;
        mInputBtnId = R.id.confirm_button;
        mIsForeground = false;
    }

    public F3KeyboardExtraUI(int layoutId, int editTextId, int inputBtnId)
    {
        mLayoutID = layoutId;
        mEditTextId = editTextId;
        mInputBtnId = inputBtnId;
        mIsForeground = false;
    }

    /**
     * findViewById-based getters use the new ids at once; the layout id takes effect at the next
     * createLayout.
     */
    public void setResourceId(int layoutId, int editTextId, int inputBtnId)
    {
        mLayoutID = layoutId;
        mEditTextId = editTextId;
        mInputBtnId = inputBtnId;
    }

    public void destroyLayout()
    {
        // The listener fires only when the bar was attached to a parent, not when it was only
        // inflated.
        if (mLinearLayout != null)
        {
            if (mViewGroup != null)
            {
                mViewGroup.removeView(mLinearLayout);
                mViewGroup = null;
                if (_listener != null)
                {
                    _listener.onBackPress();
                }
            }
            mLinearLayout = null;
        }
    }

    public boolean isForeground()
    {
        return mIsForeground;
    }

    public void setForeground()
    {
        if (mLinearLayout != null && mViewGroup != null)
        {
            // Runs only the first time after a createLayout; later calls do nothing until the bar
            // is built again.
            if (true != mIsForeground)
            {
                mIsForeground = true;
                mViewGroup.bringChildToFront(mLinearLayout);
                getEditText().requestFocus();
            }
        }
    }

    public LinearLayout createLayout(Activity activity, Rect editTextRect)
    {
        // Returns the bar that already exists, ignoring the new activity and rect, so a second
        // call changes nothing.
        if (mLinearLayout != null)
        {
            return mLinearLayout;
        }

        if (activity == null)
        {
            return null;
        }

        ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (viewGroup == null)
        {
            return null;
        }

        mLinearLayout = (LinearLayout) activity.getLayoutInflater().inflate(mLayoutID, null);
        if (mLinearLayout == null)
        {
            return null;
        }

        // Only left and right of editTextRect are used, as margins; 0 keeps the inflated margin.
        // For example, left 40 and right 0 sets the edit text's left margin to 40 and leaves the
        // button unchanged.
        if (0 != editTextRect.left)
        {
            final EditText editText = (EditText) findViewById(getEditTextId());
            if (null != editText)
            {
                // This cast requires the edit text and button to be direct children of a
                // LinearLayout in the inflated layout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) editText.getLayoutParams();
                if (null != params)
                {
                    if (params.leftMargin != editTextRect.left)
                    {
                        params.leftMargin = editTextRect.left;
                        editText.setLayoutParams(params);
                    }
                }
            }
        }

        if (0 != editTextRect.right)
        {
            final Button inputBtn = (Button) findViewById(getInputBtnId());
            if (null != inputBtn)
            {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) inputBtn.getLayoutParams();
                if (null != params)
                {
                    if (params.rightMargin != editTextRect.right)
                    {
                        params.rightMargin = editTextRect.right;
                        inputBtn.setLayoutParams(params);
                    }
                }
            }
        }

        mViewGroup = viewGroup;

        FrameLayout.LayoutParams gLayoutParamsPortrait = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
        // Index 0 puts the bar under the other content until setForeground brings it to the front.
        mViewGroup.addView(mLinearLayout, 0, gLayoutParamsPortrait);
        mLinearLayout.setVisibility(android.view.View.VISIBLE);
        mIsForeground = false;
        return mLinearLayout;
    }

    public int getEditTextId()
    {
        return mEditTextId;
    }

    public int getInputBtnId()
    {
        return mInputBtnId;
    }

    public void setVisible(boolean isVisible)
    {
        if (mLinearLayout == null)
            return;

        if (isVisible == true)
        {
            mLinearLayout.setVisibility(android.view.View.VISIBLE);
        }
        else
        {
            // INVISIBLE hides the bar but keeps its space in the layout.
            mLinearLayout.setVisibility(android.view.View.INVISIBLE);
        }

    }

    public LinearLayout getLayout()
    {
        return mLinearLayout;
    }

    public View findViewById(int id)
    {
        // Returns null before createLayout or after destroyLayout, so every getter that uses it
        // can return null.
        if (mLinearLayout == null)
            return null;

        return mLinearLayout.findViewById(id);
    }

    public EditText getEditText()
    {
        return (EditText) findViewById(getEditTextId());
    }

    public Button getInputBtn()
    {
        return (Button) findViewById(getInputBtnId());
    }

    public void setInputBtnListener(View.OnClickListener listener)
    {
        Button inputBtn = getInputBtn();
        if (inputBtn != null)
            inputBtn.setOnClickListener(listener);
    }
}
