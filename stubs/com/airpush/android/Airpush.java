// Stand-in for the Airpush ad service: the project does not hold that SDK, so nothing is pushed.
package com.airpush.android;

import android.content.Context;

public class Airpush {
	public Airpush(Context context, String appId, String apiKey, boolean test, boolean enablePushNotification, boolean enableIconAd) {
	}
}
