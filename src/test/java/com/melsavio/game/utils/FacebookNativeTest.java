/*
 * Tests the Facebook bridge through the started game. Each test fills GraphRequest.GRAPH with /me
 * and /me/friends answers, calls a jni entry point, answers any screen the game opened with a
 * chosen result, and compares the lines logged by the native side. nativeCalls waits for the
 * expected count, because replies can arrive after the call returns.
 */
package com.melsavio.game.utils;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;

import java.util.List;

import org.cocos2dx.cpp.GameTest;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class FacebookNativeTest extends GameTest {
	/**
	 * Expected native lines built from the entries in startWithAGraph: the user's id and name,
	 * then the friend count followed by each friend's id and name.
	 */
	private static final String USER = "nativeUpdateUserInfo 1001 Ann";
	private static final String FRIENDS = "nativeUpdateFriendsList 2 [1002 Bob, 1003 Cid]";
	private ShadowActivity game;

	@Before
	public void startWithAGraph() throws Exception {
		game = shadowOf(startGame().get());
		// GameTest's @Before clears the map first, so these entries are the only answers the
		// requests get.
		GraphRequest.GRAPH.put("/me", new JSONObject("{id: '1001', name: 'Ann'}"));
		GraphRequest.GRAPH.put("/me/friends", new JSONObject("{data: [{id: '1002', name: 'Bob'}, {id: '1003', name: 'Cid'}]}"));
	}

	/** Answers the screen that the game started last, as the user would. */
	private Intent answer(int resultCode, Intent result) {
		// If nothing was started for result, the screen is null and the test fails here, so a test
		// that expects a screen cannot pass without one.
		ShadowActivity.IntentForResult screen = game.getNextStartedActivityForResult();
		game.callOnActivityResult(screen.requestCode, resultCode, result);
		idle();
		return screen.intent;
	}

	private static void haveToken() {
		// A far-future expiry, unlike the 0 used in the login test, gives a token that is not
		// expired.
		AccessToken.setCurrentAccessToken(new AccessToken("token", Long.MAX_VALUE));
	}

	@Test
	public void loginBringsUserAndFriendsThenFinishesAndIsSkippedWithAValidToken() throws Exception {
		FacebookNative.jniShowLogin();
		// A cancelled first login must produce no native call, since the check below expects
		// exactly the three lines from the second login.
		answer(RESULT_CANCELED, null);
		// An expired token does not skip the login screen.
		AccessToken.setCurrentAccessToken(new AccessToken("expired", 0));
		FacebookNative.jniShowLogin();
		Intent login = answer(RESULT_OK, new Intent().putExtra("access_token", "token"));
		assertEquals(List.of("public_profile", "user_friends"), login.getStringArrayListExtra("permissions"));
		assertEquals(List.of(USER, FRIENDS, "nativeLoginFinished"), nativeCalls(3));

		// With the valid token from the second login, the screen is not opened again.
		FacebookNative.jniShowLogin();
		assertNull(game.getNextStartedActivityForResult());
	}

	@Test
	public void loginFinishesOnlyOnceBothRepliesArrived() throws Exception {
		// Without /me/friends only the user line arrives and nativeLoginFinished is withheld;
		// after the map is refilled, the first friends update completes the login and the second
		// adds only another friends line.
		GraphRequest.GRAPH.remove("/me/friends");
		FacebookNative.jniShowLogin();
		answer(RESULT_OK, new Intent().putExtra("access_token", "token"));
		assertEquals(List.of(USER), nativeCalls(1));

		startWithAGraph();
		FacebookNative.jniUpdateFriendsList();
		FacebookNative.jniUpdateFriendsList();
		assertEquals(List.of(USER, FRIENDS, "nativeLoginFinished", FRIENDS), nativeCalls(4));
	}

	@Test
	public void friendsListNeedsAToken() throws Exception {
		FacebookNative.jniUpdateFriendsList();
		// Without a token the request logs nothing; idle lets any posted work finish before the
		// token is set.
		idle();
		haveToken();
		FacebookNative.jniUpdateFriendsList();
		assertEquals(List.of(FRIENDS), nativeCalls(1));
	}

	@Test
	public void userInfoNeedsAToken() throws Exception {
		FacebookNative.jniUpdateUserInfo();
		idle();
		haveToken();
		FacebookNative.jniUpdateUserInfo();
		assertEquals(List.of(USER), nativeCalls(1));
	}

	@Test
	public void invitableFriendsKeepTheCountWhenAnEntryFailsToParse() throws Exception {
		// The second entry has no picture, so it becomes null in the list while the count stays 2.
		GraphRequest.GRAPH.put("/me/invitable_friends", new JSONObject(
				"{data: [{id: 'a1', name: 'Dan', picture: {data: {url: 'http://p/1'}}}, {id: 'a2', name: 'Eve'}]}"));
		haveToken();
		FacebookNative.jniGetInviteAbleFriend();
		assertEquals(List.of("nativeUpdateInviteAbleFriend 2 [a1 Dan http://p/1, null]"), nativeCalls(1));
	}

	@Test
	public void pageOpensInTheFacebookAppWhenInstalledElseOnTheWeb() {
		FacebookNative.jniShowPage("123");
		assertEquals("https://www.facebook.com/123", game.getNextStartedActivity().getDataString());
		PackageInfo facebookApp = new PackageInfo();
		facebookApp.packageName = "com.facebook.katana";
		shadowOf(app.getPackageManager()).installPackage(facebookApp);
		FacebookNative.jniShowPage("123");
		assertEquals("fb://page/123", game.getNextStartedActivity().getDataString());
	}

	@Test
	public void inviteOutcomesReachNativeCode() throws Exception {
		// One loop covers three outcomes: an empty result is success, null with RESULT_CANCELED is
		// cancel, and an error extra is an error; each dialog must carry the app link and the
		// preview image.
		for (Intent result : new Intent[] {new Intent(), null, new Intent().putExtra("error", "network")}) {
			FacebookNative.jniShowInviteDialog("https://fb.me/game", "https://img/invite.png");
			Intent invite = answer(result == null ? RESULT_CANCELED : RESULT_OK, result);
			assertEquals("https://fb.me/game https://img/invite.png",
					invite.getStringExtra("applink_url") + " " + invite.getStringExtra("preview_image_url"));
		}
		assertEquals(List.of("nativeInviteSuccessed", "nativeInviteCanceled", "nativeInviteError"), nativeCalls(3));
	}
}
