/*
 * Stand-in for the maker SDK's ask-review dialog (layout nm_gamereview_view): the review texts and
 * background image from the server, and three buttons. Market opens the market page for a result
 * with GameReview.GAME_REVIEW_REQUEST_CODE, opinion and later only mark the choice; each then
 * dismisses the dialog, and GameReview acts on the mark.
 */
package com.zalvovan.uiview.gamereview;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.gamereview.R;
import com.zalvovan.uiview.GameReview;
import com.zalvovan.uiview.GameReviewViewConfiguration;

public class AskReviewDialog extends Dialog {
    private static final String TAG = "AskReviewDialog";

    private final Activity activity;
    private final GameReviewViewConfiguration configuration;
    private GameReview.ReviewInformation reviewInformation;
    private String pinId;
    private boolean isUserClickLater = false;
    private boolean isUserClickReview = false;
    private boolean isUserClickMarket = false;

    public AskReviewDialog(Activity activity, int theme, GameReviewViewConfiguration configuration) {
        super(activity, theme);
        this.activity = activity;
        this.configuration = configuration;
    }

    public void setReviewInformation(GameReview.ReviewInformation reviewInformation) {
        this.reviewInformation = reviewInformation;
    }

    public void setPinId(String pinId) {
        this.pinId = pinId;
    }

    public boolean getIsUserClickLater() {
        return isUserClickLater;
    }

    public boolean getIsUserClickReview() {
        return isUserClickReview;
    }

    public boolean getIsUserClickMarket() {
        return isUserClickMarket;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nm_gamereview_view);

        ImageView background = (ImageView) findViewById(R.id.nm_gamereview_background);
        if (reviewInformation.bgImgBitmap != null) {
            background.setImageBitmap(reviewInformation.bgImgBitmap);
        }
        ((TextView) findViewById(R.id.nm_gamereview_title)).setText(reviewInformation.title);
        ((TextView) findViewById(R.id.nm_gamereview_description)).setText(reviewInformation.description);
        findViewById(R.id.nm_gamereview_confirm).setVisibility(View.GONE);

        Button market = (Button) findViewById(R.id.nm_gamereview_market);
        market.setText(reviewInformation.buttonMarket);
        market.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isUserClickMarket = true;
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(reviewInformation.marketUrl));
                    activity.startActivityForResult(intent, GameReview.GAME_REVIEW_REQUEST_CODE);
                } catch (ActivityNotFoundException e) {
                    Log.w(TAG, "no market app for " + reviewInformation.marketUrl);
                }
                dismiss();
            }
        });

        Button opinion = (Button) findViewById(R.id.nm_gamereview_opinion);
        opinion.setText(reviewInformation.buttonOpinion);
        opinion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isUserClickReview = true;
                dismiss();
            }
        });

        // A player who has already turned an opinion page down sees the second wording.
        int status = GameReviewDataManager.loadReviewStatus(activity.getApplicationContext(), pinId, reviewInformation.version);
        Button later = (Button) findViewById(R.id.nm_gamereview_later);
        later.setText(status >= 1 ? reviewInformation.buttonLater2 : reviewInformation.buttonLater1);
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isUserClickLater = true;
                dismiss();
            }
        });
    }
}
