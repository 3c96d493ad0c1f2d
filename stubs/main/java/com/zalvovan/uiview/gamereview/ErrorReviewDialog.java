/*
 * Stand-in for the maker SDK's review error dialog (layout nm_gamereview_error): the unexpected
 * error text and a confirm button that dismisses it.
 */
package com.zalvovan.uiview.gamereview;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.zalvovan.gamereview.R;

public class ErrorReviewDialog extends Dialog {

    public ErrorReviewDialog(Activity activity, int theme) {
        super(activity, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nm_gamereview_error);
        findViewById(R.id.nm_gamereview_error_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
