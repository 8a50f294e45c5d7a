// Stand-in for the Facebook SDK's login and its sign-in service: the login screen is started for a result with the
// permissions asked for; a RESULT_OK carries "access_token" (and "expires", epoch millis) in its extras, which
// becomes the current token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
	public static final int REQUEST_CODE = 5001;
	private static LoginManager instance;

	public static LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		callbackManager.register(REQUEST_CODE, callback, new CallbackManager.ResultReader<LoginResult>() {
			public LoginResult read(Intent data) {
				AccessToken token = new AccessToken(data.getStringExtra("access_token"), data.getLongExtra("expires", Long.MAX_VALUE));
				AccessToken.setCurrentAccessToken(token);
				return new LoginResult();
			}
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		activity.startActivityForResult(new Intent("com.facebook.LOGIN")
				.putStringArrayListExtra("permissions", new ArrayList<String>(permissions)), REQUEST_CODE);
	}
}
