// Stand-in for the Facebook SDK: an app invite's link and preview image.
package com.facebook.share.model;

public final class AppInviteContent {
	private String applinkUrl;
	private String previewImageUrl;

	public String getApplinkUrl() {
		return applinkUrl;
	}

	public String getPreviewImageUrl() {
		return previewImageUrl;
	}

	public static class Builder {
		private final AppInviteContent content = new AppInviteContent();

		public Builder setApplinkUrl(String applinkUrl) {
			content.applinkUrl = applinkUrl;
			return this;
		}

		public Builder setPreviewImageUrl(String previewImageUrl) {
			content.previewImageUrl = previewImageUrl;
			return this;
		}

		/**
		 * Same object every call; the SDK builds a new one.
		 */
		public AppInviteContent build() {
			return content;
		}
	}
}
