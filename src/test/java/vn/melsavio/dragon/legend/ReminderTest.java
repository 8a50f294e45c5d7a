/*
 * Fires each daily reminder alarm that a started game set, and checks the notification it leads
 * to: id 1, the title Dragon Warrior, a text from NotificationPush.Content, and a tap that opens
 * AppActivity. The wakeful path also checks that its service starts under a wake lock, which is
 * released once the notification is shown.
 */
package vn.melsavio.dragon.legend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;

import org.cocos2dx.cpp.GameTest;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPowerManager;

public class ReminderTest extends GameTest {

	/** Fires the daily alarm that the started game set for the receiver. */
	private void fireReminder(Class<?> receiver) throws Exception {
		startGame();
		// Clearing leaves the reminder's service as the next started one for the wakeful test.
		shadowOf(app).clearStartedServices(); // the bind to the billing service
		for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
				// send() delivers the broadcast as the alarm would, and idle then runs the
				// receiver.
				alarm.operation.send();
			}
		}
		idle();
	}

	private void assertReminderShown() {
		Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
		// The notification uses a custom RemoteViews layout, so its texts are read by inflating it
		// into a throwaway parent.
		View view = shown.contentView.apply(app, new FrameLayout(app));
		assertEquals("Dragon Warrior", ((TextView) view.findViewById(R.id.notification_title)).getText().toString());
		String text = ((TextView) view.findViewById(R.id.notification_text)).getText().toString();
		assertTrue(text, Arrays.asList(NotificationPush.Content).contains(text));
		assertEquals("org.cocos2dx.cpp.AppActivity", shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void reminderShowsTheNotificationThatOpensTheGame() throws Exception {
		fireReminder(MyScheduledReceiver.class);
		assertReminderShown();
	}

	@Test
	public void wakefulReminderShowsTheNotificationThenReleasesTheWakeLock() throws Exception {
		fireReminder(SampleAlarmReceiver.class);
		Intent work = shadowOf(app).getNextStartedService();
		assertEquals(SampleSchedulingService.class.getName(), work.getComponent().getClassName());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Robolectric does not run started services by itself, so the service is built by hand and
		// its work is run directly.
		Robolectric.buildIntentService(SampleSchedulingService.class, work).create().get().onHandleIntent(work);
		assertReminderShown();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
