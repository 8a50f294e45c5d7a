/*
 * Checks what starting and destroying AppActivity leaves behind. After start, the engine's GL view
 * is the content view's first child, each reminder receiver has one daily alarm, billing setup has
 * succeeded, and the Facebook and analytics helpers are ready. After destroy, the billing helper
 * is gone and its service connection is unbound.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.os.Environment;
import android.view.ViewGroup;

import com.belsanex.test.utils.Utils;
import com.facebook.login.LoginManager;
import com.melsavio.game.utils.FacebookNative;
import com.melsavio.game.utils.GoogleAnalyticsNative;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class AppActivityTest extends GameTest {

	@Test
	public void startShowsTheEngineSetsUpItsPartsAndSchedulesBothDailyReminders() {
		AppActivity game = startGame().get();
		assertSame(Cocos2dxGLSurfaceView.getInstance(), ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0));
		List<String> reminders = new ArrayList<>();
		// The test does not rely on alarm order: receiver names are collected and sorted before
		// comparing.
		for (ScheduledAlarm alarm : shadowOf(game.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
			assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
			reminders.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName());
		}
		reminders.sort(null);
		assertEquals(List.of(".MyScheduledReceiver", ".SampleAlarmReceiver"), reminders);
		assertTrue(logs(IAPAndroid.TAG).contains("Setup successful. Querying inventory."));
		// A true return for the login request code shows that FacebookNative was set up during
		// onCreate.
		assertTrue(FacebookNative.getInstance().onActivityResult(LoginManager.REQUEST_CODE, 0, null));
		GoogleAnalyticsNative.trackScene("Menu");
		assertEquals(1, logs("Analytics").size());
	}

	@Test
	public void storagePathIsTheExternalStoragesAbsolutePath() {
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), Utils.getExternalStorege());
	}

	@Test
	public void shutdownDisposesTheBillingHelper() {
		ActivityController<AppActivity> game = startGame();
		game.destroy();
		// A single unbound connection means dispose unbound the billing service once after a
		// successful bind.
		assertNull(IAPAndroid.mHelper);
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}
}
