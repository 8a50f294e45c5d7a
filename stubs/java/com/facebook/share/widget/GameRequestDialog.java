// Stand-in for the Facebook SDK's game request dialog, only as far as FacebookNative's unused requestFriend needs:
// it is never shown, so no callback is kept.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

public class GameRequestDialog {

	public static final class Result {
		private String requestId;

		public String getRequestId() {
			return requestId;
		}
	}

	public GameRequestDialog(Activity activity) {
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
	}
}
