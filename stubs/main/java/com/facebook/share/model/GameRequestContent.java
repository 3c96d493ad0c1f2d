/*
 * Stand-in for the Facebook SDK's game request content: title, message and which friends the
 * request dialog offers (APP_NON_USERS: those who do not use the app).
 */
package com.facebook.share.model;

public final class GameRequestContent {
	public enum Filters {
		APP_NON_USERS
	}

	private final String mTitle;
	private final String mMessage;
	private final Filters mFilters;

	private GameRequestContent(Builder builder) {
		mTitle = builder.mTitle;
		mMessage = builder.mMessage;
		mFilters = builder.mFilters;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getMessage() {
		return mMessage;
	}

	public Filters getFilters() {
		return mFilters;
	}

	public static final class Builder {
		private String mTitle;
		private String mMessage;
		private Filters mFilters;

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		public Builder setFilters(Filters filters) {
			mFilters = filters;
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(this);
		}
	}
}
