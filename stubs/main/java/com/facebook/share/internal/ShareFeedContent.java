/*
 * Stand-in for the Facebook SDK's feed dialog content: a post with a link caption and description
 * on the feed of the user toId (the user's own feed when it is empty).
 */
package com.facebook.share.internal;

import com.facebook.share.model.ShareContent;

public final class ShareFeedContent extends ShareContent {
	private final String mLinkCaption;
	private final String mLinkDescription;
	private final String mToId;

	private ShareFeedContent(Builder builder) {
		mLinkCaption = builder.mLinkCaption;
		mLinkDescription = builder.mLinkDescription;
		mToId = builder.mToId;
	}

	public String getLinkCaption() {
		return mLinkCaption;
	}

	public String getLinkDescription() {
		return mLinkDescription;
	}

	public String getToId() {
		return mToId;
	}

	public static final class Builder {
		private String mLinkCaption;
		private String mLinkDescription;
		private String mToId;

		public Builder setLinkCaption(String linkCaption) {
			mLinkCaption = linkCaption;
			return this;
		}

		public Builder setLinkDescription(String linkDescription) {
			mLinkDescription = linkDescription;
			return this;
		}

		public Builder setToId(String toId) {
			mToId = toId;
			return this;
		}

		public ShareFeedContent build() {
			return new ShareFeedContent(this);
		}
	}
}
