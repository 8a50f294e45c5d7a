// Stand-in for the Facebook SDK's app invite dialog: the invite screen is started for a result with the link and
// the image.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
	static final int REQUEST_CODE = 5002;
	private final Activity activity;

	public static final class Result {
	}

	public AppInviteDialog(Activity activity) {
		this.activity = activity;
	}

	public static boolean canShow() {
		return true;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		callbackManager.register(REQUEST_CODE, callback, new CallbackManager.ResultReader<Result>() {
			public Result read(Intent data) {
				return new Result();
			}
		});
	}

	public void show(AppInviteContent content) {
		activity.startActivityForResult(new Intent("com.facebook.APP_INVITE")
				.putExtra("applink_url", content.getApplinkUrl())
				.putExtra("preview_image_url", content.getPreviewImageUrl()), REQUEST_CODE);
	}
}
