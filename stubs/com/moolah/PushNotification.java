// Stand-in for the Moolah push-notification ad service: the project does not hold that SDK, so nothing is pushed.
package com.moolah;

import android.content.Context;

public class PushNotification {
	public PushNotification(Context context, String key) {
	}

	public void startNotifications() {
	}
}
