/*
 * Stand-in for the maker SDK's review reward dialog (layout nm_gamereview_view with the confirm
 * button): the reward title, text and close button from the server; the button dismisses it.
 */
package com.zalvovan.uiview.gamereview;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvovan.gamereview.R;
import com.zalvovan.uiview.GameReview;

public class RewardReviewDialog extends Dialog {
    private final GameReview.ReviewInformation reviewInformation;

    public RewardReviewDialog(Activity activity, int theme, GameReview.ReviewInformation reviewInformation) {
        super(activity, theme);
        this.reviewInformation = reviewInformation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nm_gamereview_view);

        if (reviewInformation.bgImgBitmap != null) {
            ((ImageView) findViewById(R.id.nm_gamereview_background)).setImageBitmap(reviewInformation.bgImgBitmap);
        }
        ((TextView) findViewById(R.id.nm_gamereview_title)).setText(reviewInformation.rewardTitle);
        ((TextView) findViewById(R.id.nm_gamereview_description)).setText(reviewInformation.rewardDesc);
        findViewById(R.id.nm_gamereview_ask).setVisibility(View.GONE);

        Button confirm = (Button) findViewById(R.id.nm_gamereview_confirm);
        confirm.setVisibility(View.VISIBLE);
        confirm.setText(reviewInformation.buttonClose);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
