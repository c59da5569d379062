// Stand-in for the Flurry analytics service: the project does not hold that SDK, so nothing is recorded.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
