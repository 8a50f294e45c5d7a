package vn.melsavio.dragon.legend;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class SampleAlarmReceiver extends WakefulBroadcastReceiver {

	/**
	 * Holds a wake lock until SampleSchedulingService has shown the notification.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		startWakefulService(context, new Intent(context, SampleSchedulingService.class));
	}
}
