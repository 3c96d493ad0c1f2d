/*
 * Stand-in for the maker SDK's dialog base class: a framework Dialog owned by the given activity.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.app.Dialog;

public class ZalvovanDialog extends Dialog {

    public ZalvovanDialog(Activity activity, int theme) {
        super(activity, theme);
        setOwnerActivity(activity);
    }
}
