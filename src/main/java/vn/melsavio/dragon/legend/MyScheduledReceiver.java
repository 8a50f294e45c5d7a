/*
 * Turns a received broadcast into a notification titled "Dragon Warrior". Its text is one of four
 * fixed messages, picked at random.
 */
package vn.melsavio.dragon.legend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Random;

public class MyScheduledReceiver extends BroadcastReceiver {

	 String[] Content = {
	    	"Let’s play DRAGON WARRIOR: Legend of World to have the awesome moments",
	    	"DRAGON WARRIOR: Legend of World-the new battle..the new challenge for you",
	    	"Are you capable of winning “DRAGON WARRIOR: Legend's World”? Try it now!",
	    	"Let’s continue to take part in the battle in “DRAGON WARRIOR: Legend of World” to win."
	    };

    @Override
    public void onReceive(Context context, Intent intent) {
    	Log.e("Push", "onReceive Push");
    	// The title is passed explicitly, while the text comes from this class's own message
    	// array.
    	NotificationPush.show(context, "Dragon Warrior", getContent());
    }
    
    private String getContent(){
    	Random r = new Random();
        // nextInt(4) returns an index from 0 to 3, so any of the four messages can be picked.
        return Content[r.nextInt(Content.length)];
    }
}
