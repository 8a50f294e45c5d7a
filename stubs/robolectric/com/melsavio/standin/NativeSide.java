// Stand-in for the game's native code: under Robolectric, shadows of FacebookNative's and IAPAndroid's native
// methods (listed in robolectric.properties) play its side of the JNI calls, logging each with its arguments under
// the tag "Native".
package com.melsavio.standin;

import android.util.Log;

import com.melsavio.game.utils.FacebookNative.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each shadow writes one log line: the method name, then for a user array the size argument as
 * passed, followed by every element, with a null user shown as "null" and a missing image left
 * off.
 */
public class NativeSide {
	public static final String TAG = "Native";

	static String describe(UserInfo user) {
		if (user == null) return "null";
		return user.getUserID() + " " + user.getUsername() + (user.getImage() == null ? "" : " " + user.getImage());
	}

	static String describe(UserInfo[] users, int size) {
		List<String> all = new ArrayList<String>();
		for (UserInfo user : users) {
			all.add(describe(user));
		}
		return size + " " + all;
	}

	@Implements(com.melsavio.game.utils.FacebookNative.class)
	public static class FacebookNative {
		@Implementation
		protected static void nativeUpdateInviteAbleFriend(UserInfo[] users, int size) {
			Log.i(TAG, "nativeUpdateInviteAbleFriend " + describe(users, size));
		}

		@Implementation
		protected static void nativeUpdateFriendsList(UserInfo[] users, int size) {
			Log.i(TAG, "nativeUpdateFriendsList " + describe(users, size));
		}

		@Implementation
		protected static void nativeUpdateUserInfo(UserInfo user) {
			Log.i(TAG, "nativeUpdateUserInfo " + describe(user));
		}

		@Implementation
		protected static void nativeLoginFinished() {
			Log.i(TAG, "nativeLoginFinished");
		}

		@Implementation
		protected static void nativeInviteSuccessed() {
			Log.i(TAG, "nativeInviteSuccessed");
		}

		@Implementation
		protected static void nativeInviteCanceled() {
			Log.i(TAG, "nativeInviteCanceled");
		}

		@Implementation
		protected static void nativeInviteError() {
			Log.i(TAG, "nativeInviteError");
		}
	}

	@Implements(org.cocos2dx.cpp.IAPAndroid.class)
	public static class IAPAndroid {
		@Implementation
		protected static void redirectMethodToCpp(String methodName, String data) {
			Log.i(TAG, "redirectMethodToCpp " + methodName + " " + data);
		}
	}
}
