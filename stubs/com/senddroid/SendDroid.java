// Stand-in for the SendDroid ad service: the project does not hold that SDK, so nothing is sent.
package com.senddroid;

import android.content.Context;

public class SendDroid {
	public SendDroid(Context context, String appId, String packageName, boolean boot) {
	}
}
