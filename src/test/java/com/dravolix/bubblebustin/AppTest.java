package com.dravolix.bubblebustin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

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

	static void pressBack(App app) {
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void offlineLaunchStopsGameUntilBackShowsItAgain() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		App app = Robolectric.setupActivity(App.class);
		WebView game = (WebView) app.findViewById(R.id.webview_game);
		assertEquals(View.GONE, game.getVisibility());

		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Notice", shadowOf(notice).getTitle());
		notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		pressBack(app);
		assertEquals(View.VISIBLE, game.getVisibility());
		assertEquals("file:///android_asset/game/index.html", shadowOf(game).getLastLoadedUrl());
		assertFalse(shadowOf(app).isTaskMovedToBack());
	}

	@Test
	public void onlineLaunchShowsNoNoticeAndBackMovesTaskToBack() {
		App app = Robolectric.setupActivity(App.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		pressBack(app);
		assertTrue(shadowOf(app).isTaskMovedToBack());
		assertEquals(View.VISIBLE, app.findViewById(R.id.webview_game).getVisibility());
	}
}
