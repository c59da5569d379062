/*
 * Starts the push-ad SDK with its app ID and key whenever this receiver gets a broadcast; the
 * object is dropped, so only constructor work runs.
 */
package com.dravolix.bubblebustin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.airpush.android.Airpush;

public class BootReceiver_airpush extends BroadcastReceiver { 
    @Override 
    public void onReceive(Context context, Intent intent) { 
    	Airpush airpush = new Airpush(context, "YOUR_AIRPUSH_APP_ID", "YOUR_AIRPUSH_API_KEY", false, true, true);

    }
}
