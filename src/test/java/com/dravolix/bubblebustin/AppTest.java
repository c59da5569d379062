package com.dravolix.bubblebustin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	static boolean touchesHeld(WebView view) {
		MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0);
		return shadowOf(view).getOnTouchListener().onTouch(view, down);
	}

	@Test
	public void launchLoadsTrackerAndGameAndHoldsTouchesUntilDisplayed() throws Exception {
		App app = Robolectric.buildActivity(App.class).create().get();
		String url = app.getString(R.string.app_functions_url);
		WebView tracker = (WebView) app.findViewById(R.id.webview_tracker);
		WebView game = (WebView) app.findViewById(R.id.webview_game);

		assertEquals(url + "track/?app_package=com.dravolix.bubblebustin&app_version=1.0", shadowOf(tracker).getLastLoadedUrl());
		assertTrue(shadowOf(tracker).getJavascriptInterface("android") instanceof App.webview_tracker_jsint);
		assertEquals("file:///android_asset/game/index.html", shadowOf(game).getLastLoadedUrl());
		app.getAssets().open("game/index.html").close();
		assertTrue(touchesHeld(game));

		((App.webview_game_jsint) shadowOf(game).getJavascriptInterface("android")).display_game();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(touchesHeld(game));
	}
}
