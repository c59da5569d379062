// Stand-in for the Mobclix full-screen ad view: the project does not hold that SDK, so no ad is shown.
package com.mobclix.android.sdk;

import android.app.Activity;

public class MobclixFullScreenAdView {
	public MobclixFullScreenAdView(Activity activity) {
	}

	public void requestAndDisplayAd() {
	}
}
