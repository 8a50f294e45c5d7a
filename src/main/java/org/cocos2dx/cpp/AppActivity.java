/*
 * Hosts the game engine's activity and wires its helpers into the lifecycle. onCreate initialises
 * billing, the Facebook bridge and analytics, then schedules two daily reminder alarms. onStart
 * and onDestroy pass through to billing, and onDestroy also reaches Facebook. onActivityResult
 * offers each result first to billing, then to Facebook, and only when both decline to the base
 * class.
 */
package org.cocos2dx.cpp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melsavio.game.utils.FacebookNative;
import com.melsavio.game.utils.GoogleAnalyticsNative;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import vn.melsavio.dragon.legend.MyScheduledReceiver;
import vn.melsavio.dragon.legend.SampleAlarmReceiver;

public class AppActivity extends Cocos2dxActivity {

	static String trackingId = "YOUR_ANALYTICS_TRACKING_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IAPAndroid.init(this);
		FacebookNative.getInstance().onCreate(this, Cocos2dxGLSurfaceView.getInstance());
		GoogleAnalyticsNative.getInstance().init(this, trackingId);
		scheduleDailyReminder(MyScheduledReceiver.class);
		scheduleDailyReminder(SampleAlarmReceiver.class);
	}

	private void scheduleDailyReminder(Class<?> receiver) {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Both receivers use request code 0 yet get separate alarms, because their intents name
		// different components and so are different PendingIntents; with flags 0 a repeat call for
		// the same receiver reuses the existing PendingIntent, and its alarm is replaced.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, receiver), 0);
		// The first reminder comes about a day after start and then roughly daily; RTC_WAKEUP
		// wakes the device for it.
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, alarmIntent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		IAPAndroid.onStart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!IAPAndroid.handleActivityResuilt(requestCode, resultCode, data)
				&& !FacebookNative.getInstance().onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		IAPAndroid.onDestroy();
		FacebookNative.getInstance().onDestroy();
		super.onDestroy();
	}
}
