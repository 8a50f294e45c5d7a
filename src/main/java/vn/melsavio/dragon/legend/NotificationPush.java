/*
 * Builds and posts one notification that uses a custom RemoteViews layout for its title and text.
 * Tapping it opens AppActivity. The notification ID is fixed, so each new notification replaces
 * the one still showing.
 */
package vn.melsavio.dragon.legend;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Random;

import org.cocos2dx.cpp.AppActivity;

public class NotificationPush {
	static String title = "Dragon Warrior";
    static String[] Content = {
    	"Let’s play DRAGON WARRIOR: Legend of World to have the awesome moments",
    	"DRAGON WARRIOR: Legend of World-the new battle..the new challenge for you",
    	"Are you capable of winning “DRAGON WARRIOR: Legend's World”? Try it now!",
    	"Let’s continue to take part in the battle in “DRAGON WARRIOR: Legend of World” to win."
    };
    
    /**
     * Uses the default title and a randomly picked message.
     */
    public static void show(Context context){
    	show(context, title, getContent());
    }
    public static void show(Context context, String title, String detail){
    	Log.e("PUSH", "Show Push");
    	// The unique identifier for this type of notification.
    	  int NOTIFICATION_ID = 1;
    
	    	// Use the NotificationManager to show the notification
	    	try{
		    	NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		    	
		    	int icon = R.drawable.icon;
		    	
		    	long when = System.currentTimeMillis();
		    	
		    	// The status-bar ticker shows the title; the expanded view shows the custom layout
		    	// set below.
		    	Notification notification = new Notification(icon, title, when);
		    	
		    	RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notification); 
		    	contentView.setTextViewText(R.id.notification_title, title);
		    	contentView.setTextViewText(R.id.notification_text, detail);
		    	notification.contentView = contentView;
	    
		    	// The PendingIntent to launch our activity if the user selects this notification
		    	PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
		    	new Intent(context, AppActivity.class), 0);
		    	
		    	notification.contentIntent = contentIntent;
	    	
		    	// The flags are ORed in so any defaults already set are kept.
		    	notification.defaults |= Notification.DEFAULT_LIGHTS;
		    	notification.defaults |= Notification.DEFAULT_VIBRATE;
		    
		    	notificationManager.notify(NOTIFICATION_ID, notification);
	    	}catch (Exception e) {
				e.printStackTrace();
    	}
	}
    

	 private static String getContent(){
    	Random r = new Random();
        return Content[r.nextInt(Content.length)];
    }
}
