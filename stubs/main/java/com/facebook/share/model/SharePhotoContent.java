/*
 * Stand-in for the Facebook SDK's photo share content: the photos to post.
 */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SharePhotoContent extends ShareContent {
	private final List<SharePhoto> mPhotos;

	private SharePhotoContent(Builder builder) {
		mPhotos = Collections.unmodifiableList(new ArrayList<SharePhoto>(builder.mPhotos));
	}

	public List<SharePhoto> getPhotos() {
		return mPhotos;
	}

	public static final class Builder {
		private final List<SharePhoto> mPhotos = new ArrayList<SharePhoto>();

		public Builder addPhoto(SharePhoto photo) {
			if (photo != null) {
				mPhotos.add(photo);
			}
			return this;
		}

		public SharePhotoContent build() {
			return new SharePhotoContent(this);
		}
	}
}
