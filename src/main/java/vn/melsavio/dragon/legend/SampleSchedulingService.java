/*
 * Handles each intent on the IntentService worker thread. It posts the default notification from
 * NotificationPush, with a random message, and then hands the intent back to SampleAlarmReceiver.
 */
package vn.melsavio.dragon.legend;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class SampleSchedulingService extends IntentService {
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    public static final String TAG = "Scheduling";

    public SampleSchedulingService() {
        // The name is used for the service's worker thread.
        super("SchedulingService");
    }

    /**
     * Shows a notification and releases the wake lock held for this intent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    	
        NotificationPush.show(getApplicationContext());
        // This must run after the notification is posted, on every path, or the wake lock stays
        // held.
        SampleAlarmReceiver.completeWakefulIntent(intent);
    }
}
