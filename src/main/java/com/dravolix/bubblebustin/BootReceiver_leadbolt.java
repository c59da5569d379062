/*
 * Loads the notification ad through a new controller whenever this receiver gets a broadcast, the
 * same call onCreate makes at app start.
 */
package com.dravolix.bubblebustin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.Leadbolt.AdController;

public class BootReceiver_leadbolt extends BroadcastReceiver { 
    	
    public void onReceive(Context context, Intent intent) { 
    	       
    	   AdController mycontroller = new AdController(context, "YOUR_LEADBOLT_NOTIFICATION_ID");
    	   mycontroller.loadNotification(); 			    
    }
}
