package org.cocos2dx.cpp;

import com.melsavio.game.utils.GoogleAnalyticsNative;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The start here: Robolectric, standing in for Android, launches AppActivity with the stand-ins from stubs/, and
 * plays the game's native side at its first menu: it tracks the scene and asks for the shop's items. Every log
 * line, the native side's ("Native") among them, goes to the console. Not a test: run it with the README's command.
 */
public class StartGame extends GameTest {

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		play.addProduct("gem", "Gems", "$0.99", "A bag of gems");
		startGame();
		GoogleAnalyticsNative.trackScene("MainMenu");
		IAPAndroid.redirectMethod("requestItems", "[\"gem\", \"sword\"]");
		nativeCalls(2);
	}
}
