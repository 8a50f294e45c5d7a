/*
 * Checks that trackScene sends one event hit, with the screen name, category, action and label,
 * under the tracking id that AppActivity passes, and that it sends nothing while the singleton's
 * instance field is null.
 */
package com.melsavio.game.utils;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.analytics.Tracker;

import java.lang.reflect.Field;
import java.util.List;

import org.cocos2dx.cpp.GameTest;
import org.junit.Test;

public class GoogleAnalyticsNativeTest extends GameTest {

	@Test
	public void trackSceneSendsAnEventHitWithTheScreenName() {
		startGame();
		GoogleAnalyticsNative.trackScene("Battle");
		assertEquals(List.of("YOUR_ANALYTICS_TRACKING_ID screen=Battle {category=Track Scene, action=Enter scene, label=Battle}"),
				logs(Tracker.TAG));
	}

	@Test
	public void trackSceneBeforeInitIsDropped() throws Exception {
		// Reflection clears the private instance, so the call runs as it would before init.
		Field instance = GoogleAnalyticsNative.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		GoogleAnalyticsNative.trackScene("Battle");
		assertEquals(List.of(), logs(Tracker.TAG));
	}
}
