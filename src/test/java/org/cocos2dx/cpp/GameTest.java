/*
 * Base class for the game's Robolectric tests. Before each test it clears the Facebook token and
 * the Graph map and binds PlayBillingService to the application, so billing setup has a service to
 * connect to. startGame runs the full activity lifecycle and drains the main looper. logs and
 * nativeCalls read back log lines; those under NativeSide.TAG are what reached native code.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.melsavio.standin.NativeSide;
import com.melsavio.standin.PlayBillingService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts the game as Android does, with the Play billing stand-in to bind, and reads what reached native code. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	protected Application app;
	protected PlayBillingService play;

	@Before
	public void forgetTheLastGame() {
		AccessToken.setCurrentAccessToken(null);
		GraphRequest.GRAPH.clear();
		app = RuntimeEnvironment.getApplication();
		play = PlayBillingService.bind(app);
	}

	protected ActivityController<AppActivity> startGame() {
		ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
		// Idling runs the posted work, such as the service connection callback, so setup has
		// finished by the time startGame returns.
		idle();
		return game;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** The native calls, once count of them arrived or 5 s passed. */
	protected static List<String> nativeCalls(int count) throws InterruptedException {
		// 500 rounds of 10 ms make the 5 s limit, and each idle delivers results that worker
		// threads posted. The list comes back even when short, so a timeout shows up as a failed
		// equality.
		for (int i = 0; i < 500 && logs(NativeSide.TAG).size() < count; i++) {
			Thread.sleep(10);
			idle();
		}
		return logs(NativeSide.TAG);
	}
}
