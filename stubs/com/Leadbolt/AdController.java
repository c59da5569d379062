// Stand-in for the Leadbolt ad service's controller: the project does not hold that SDK, so nothing is shown.
package com.Leadbolt;

import android.content.Context;

public class AdController {
	public AdController(Context context, String sectionId) {
	}

	public void loadNotification() {
	}

	public void loadIcon() {
	}
}
