/*
 * Creates the messaging SDK with a separate boot app ID and true as the last flag, unlike
 * onCreate, which passes false; the object is dropped.
 */
package com.dravolix.bubblebustin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.senddroid.SendDroid;

public class BootReceiver_senddroid extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) { 
	
		SendDroid senddroid = new SendDroid(context, "YOUR_SENDDROID_BOOT_APP_ID", context.getPackageName(), true);
		
	}
	
}
