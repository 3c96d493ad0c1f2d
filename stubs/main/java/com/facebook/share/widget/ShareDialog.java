/*
 * Stand-in for the Facebook SDK's share dialog: show opens the Facebook screen
 * (com.facebook.FacebookActivity) for a result on the Share request code with the content to
 * post; when the host activity hands the result to the registered CallbackManager, the callback
 * hears of the post made, a cancel or an error.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.internal.ShareFeedContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public class ShareDialog {
	/**
	 * Play services' counterpart here, the Facebook SDK's ShareDialog.Mode, also has NATIVE and
	 * WEB; this stub has only AUTOMATIC and FEED.
	 */
	public enum Mode {
		AUTOMATIC,
		FEED
	}

	private final Activity mActivity;

	public ShareDialog(Activity activity) {
		mActivity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
		((CallbackManagerImpl) callbackManager).registerCallback(
				CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode(), callback,
				new CallbackManagerImpl.ResultReader<Sharer.Result>() {
					@Override
					public Sharer.Result read(Intent data) {
						return new Sharer.Result(data.getStringExtra(FacebookActivity.EXTRA_POST_ID));
					}
				});
	}

	/**
	 * Unlike the SDK, which picks the Facebook app, a web dialog or a feed dialog according to the
	 * mode, this show always starts FacebookActivity and only passes the mode's name along as an
	 * extra.
	 */
	public void show(ShareContent content, Mode mode) {
		Intent intent = new Intent(mActivity, FacebookActivity.class);
		intent.putExtra(FacebookActivity.EXTRA_ACTION, FacebookActivity.ACTION_SHARE);
		intent.putExtra(FacebookActivity.EXTRA_MODE, mode.name());
		if (content instanceof SharePhotoContent) {
			ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
			ArrayList<String> captions = new ArrayList<String>();
			for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
				bitmaps.add(photo.getBitmap());
				captions.add(photo.getCaption());
			}
			intent.putParcelableArrayListExtra(FacebookActivity.EXTRA_BITMAPS, bitmaps);
			intent.putStringArrayListExtra(FacebookActivity.EXTRA_CAPTIONS, captions);
		} else if (content instanceof ShareLinkContent) {
			ShareLinkContent link = (ShareLinkContent) content;
			intent.putExtra(FacebookActivity.EXTRA_LINK, link.getContentUrl() == null ? null : link.getContentUrl().toString());
			intent.putExtra(FacebookActivity.EXTRA_QUOTE, link.getQuote());
		} else if (content instanceof ShareFeedContent) {
			ShareFeedContent feed = (ShareFeedContent) content;
			intent.putExtra(FacebookActivity.EXTRA_LINK_CAPTION, feed.getLinkCaption());
			intent.putExtra(FacebookActivity.EXTRA_LINK_DESCRIPTION, feed.getLinkDescription());
			intent.putExtra(FacebookActivity.EXTRA_TO_ID, feed.getToId());
		}
		mActivity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode());
	}
}
