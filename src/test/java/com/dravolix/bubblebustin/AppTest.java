/*
 * Robolectric tests that drive the App activity through its two WebViews, the tracker and the
 * game, and through the JavaScript bridge objects each view registers under the name "android".
 * Each test builds the activity, calls a bridge method, lifecycle step, menu item or key event,
 * then reads Robolectric's shadow records: last loaded URL, visibility, latest dialog, next
 * started activity, posted notification, killed process. The helpers keep no state of their own.
 * They read Robolectric's process-wide records, so a dialog must have been shown before press, and
 * an activity started before started.
 */
package com.dravolix.bubblebustin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * Query suffix the tests expect on the tracker and update URLs, so it must match the package
	 * and version the app reports.
	 */
	static final String VERSION = "?app_package=com.dravolix.bubblebustin&app_version=1.0";

	/**
	 * The return type is inferred from the caller, so an id whose view is not a WebView fails with
	 * ClassCastException at the call site.
	 */
	static WebView view(App app, int id) {
		return app.findViewById(id);
	}

	/**
	 * The cast fails if the game view's "android" bridge is some other class, and gives null if no
	 * bridge was registered.
	 */
	static App.webview_game_jsint game(App app) {
		return (App.webview_game_jsint) shadowOf(view(app, R.id.webview_game)).getJavascriptInterface("android");
	}

	static App.webview_tracker_jsint tracker(App app) {
		return (App.webview_tracker_jsint) shadowOf(view(app, R.id.webview_tracker)).getJavascriptInterface("android");
	}

	/**
	 * Runs every task queued on the main looper. Bridge calls below are followed by it so that any
	 * UI work they post has run before the assertions.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Throws NullPointerException if no dialog has been shown yet in this test.
	 */
	static void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	/**
	 * Built from the app's own string resource, so the tests follow whatever base address it
	 * holds.
	 */
	static String url(App app, String path) {
		return app.getString(R.string.app_functions_url) + path;
	}

	/**
	 * Takes the next started intent off Robolectric's queue, so a second call sees the next start,
	 * and it throws if nothing was started.
	 */
	static String started(App app) {
		return shadowOf(app).getNextStartedActivity().getDataString();
	}

	/**
	 * Sends one ACTION_DOWN at (1, 1) to the view's touch listener; true means the listener
	 * consumed it, so the page never receives the touch.
	 */
	static boolean touchesHeld(WebView view) {
		MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0);
		return shadowOf(view).getOnTouchListener().onTouch(view, down);
	}

	static void pressBack(App app) {
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void launchLoadsTrackerAndGameAndHoldsTouches() throws Exception {
		// Only create() runs, so the checks see the state the activity sets up before start and
		// resume.
		App app = Robolectric.buildActivity(App.class).create().get();
		WebView tracker = view(app, R.id.webview_tracker);
		WebView game = view(app, R.id.webview_game);

		assertEquals(url(app, "track/" + VERSION), shadowOf(tracker).getLastLoadedUrl());
		assertTrue(tracker(app) != null && game(app) != null);
		// Below SDK 17, or unannotated, a bridge lets a page reach all of Java by reflection
		assertTrue(app.getApplicationInfo().minSdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1);
		// getDeclaredMethods includes private methods, so every method of each bridge class must
		// carry the annotation; the failure message names the method.
		for (Object bridge : new Object[] {tracker(app), game(app)})
			for (Method method : bridge.getClass().getDeclaredMethods())
				assertTrue(method.getName(), method.isAnnotationPresent(JavascriptInterface.class));
		assertEquals("file:///android_asset/game/index.html", shadowOf(game).getLastLoadedUrl());
		// open throws IOException if the asset is not packaged, failing the test.
		app.getAssets().open("game/index.html").close();
		assertTrue(touchesHeld(game));
	}

	@Test
	public void offlineLaunchStopsGameUntilBackShowsItAgain() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline before the activity is built.
		shadowOf(cm).setActiveNetworkInfo(null);
		App app = Robolectric.setupActivity(App.class);
		WebView game = view(app, R.id.webview_game);
		assertEquals(View.GONE, game.getVisibility());

		assertEquals("Notice", shadowOf(dialog()).getTitle());
		// The negative button kills the process; Robolectric only records the kill, so the test
		// can go on.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		// Back is consumed by bringing the game back, so the task is not moved to the back.
		pressBack(app);
		assertEquals(View.VISIBLE, game.getVisibility());
		assertEquals("file:///android_asset/game/index.html", shadowOf(game).getLastLoadedUrl());
		assertFalse(shadowOf(app).isTaskMovedToBack());
	}

	@Test
	public void onlineLaunchShowsNoNoticeAndBackMovesTaskToBack() {
		App app = Robolectric.setupActivity(App.class);
		assertNull(dialog());
		pressBack(app);
		assertTrue(shadowOf(app).isTaskMovedToBack());
		assertEquals(View.VISIBLE, view(app, R.id.webview_game).getVisibility());
	}

	@Test
	public void trackerLoadsItsOwnLinksAndOpensOthersInBrowser() {
		App app = Robolectric.setupActivity(App.class);
		WebView tracker = view(app, R.id.webview_tracker);
		WebViewClient client = shadowOf(tracker).getWebViewClient();
		// Both calls return true: links under track/ load in the tracker itself, while other
		// addresses go to an outside activity.
		assertTrue(client.shouldOverrideUrlLoading(tracker, url(app, "track/next")));
		assertEquals(url(app, "track/next"), shadowOf(tracker).getLastLoadedUrl());
		assertTrue(client.shouldOverrideUrlLoading(tracker, url(app, "other")));
		assertEquals(url(app, "other"), started(app));
	}

	@Test
	public void displayedGameTakesTouchesAndFullScreenView() {
		App app = Robolectric.setupActivity(App.class);
		WebView game = view(app, R.id.webview_game);
		game(app).display_game();
		idle();
		assertFalse(touchesHeld(game));
		FrameLayout full = new FrameLayout(app);
		// Orientation 0 and a null callback are enough here; the check is that the custom view is
		// attached to the root layout.
		shadowOf(game).getWebChromeClient().onShowCustomView(full, 0, null);
		assertEquals(app.findViewById(R.id.layout), full.getParent());
	}

	@Test
	public void flashCheckAsksForPlayerOnlyWhereNoneIsInstalled() {
		App app = Robolectric.setupActivity(App.class);
		ComponentName player = new ComponentName("com.adobe.flashplayer", "com.adobe.flashplayer.FlashExpandableFileChooser");
		// Registering that activity lets the package manager find the player component, so the
		// check shows no dialog; removing it below makes the dialog appear.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(player);
		game(app).display_flash_alert();
		idle();
		assertNull(dialog());

		shadowOf(app.getPackageManager()).removeActivity(player);
		game(app).display_flash_alert();
		idle();
		assertEquals("Plugin Required", shadowOf(dialog()).getTitle());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(url(app, "get-flash/"), started(app));
		// Accepting the plugin dialog both opens the download page and kills the process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void updateAlertDownloadsOrQuits() {
		App app = Robolectric.setupActivity(App.class);
		tracker(app).display_update_alert();
		idle();
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(url(app, "update/" + VERSION), started(app));
		assertTrue(app.isFinishing());

		// Clears the finishing flag so the next assertion can only pass if the negative button
		// finishes the activity.
		shadowOf(app).resetIsFinishing();
		tracker(app).display_update_alert();
		idle();
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(app.isFinishing());
	}

	@Test
	public void updateNotificationOpensUpdateAddress() {
		App app = Robolectric.setupActivity(App.class);
		tracker(app).display_update_notification();
		idle();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads notification id 1 and the intent saved inside its PendingIntent.
		Intent opened = shadowOf(shadowOf(manager).getNotification(1).contentIntent).getSavedIntent();
		assertEquals(url(app, "update/" + VERSION), opened.getDataString());
	}

	@Test
	public void messageShowsTrackerAndPausesGame() {
		App app = Robolectric.setupActivity(App.class);
		tracker(app).display_message();
		idle();
		assertEquals(View.VISIBLE, view(app, R.id.webview_tracker).getVisibility());
		assertEquals(View.INVISIBLE, view(app, R.id.webview_game).getVisibility());
		// Pausing is done by loading pause.html into the game view.
		assertEquals("file:///android_asset/game/pause.html", shadowOf(view(app, R.id.webview_game)).getLastLoadedUrl());
	}

	@Test
	public void closeAppFinishes() {
		App app = Robolectric.setupActivity(App.class);
		tracker(app).close_app();
		idle();
		assertTrue(app.isFinishing());
	}

	@Test
	public void searchOpensMoreGames() {
		App app = Robolectric.setupActivity(App.class);
		app.onSearchRequested();
		// The query parameter is checked exactly as the app builds it.
		assertEquals(url(app, "more-games/?aw_id=205271812"), started(app));
	}

	@Test
	public void menuClosesOnYesAndOpensFullVersion() {
		App app = Robolectric.setupActivity(App.class);
		RoboMenu menu = new RoboMenu(app);
		app.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.close) != null && menu.findItem(R.id.buy) != null);

		shadowOf(app).clickMenuItem(R.id.close);
		assertEquals("Are you sure you want to exit?", shadowOf(dialog()).getMessage());
		press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(app.isFinishing());
		shadowOf(app).clickMenuItem(R.id.close);
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(app.isFinishing());

		shadowOf(app).clickMenuItem(R.id.buy);
		// Buy opens the store page of the separate full package, not this one.
		assertEquals("market://details?id=com.dravolix.bubblebustinfull", started(app));
	}

	@Test
	public void pauseAndResumeReachGameView() {
		// setup() runs create, start, postCreate and resume, so onResume has reached the game
		// view.
		ActivityController<App> controller = Robolectric.buildActivity(App.class).setup();
		WebView game = view(controller.get(), R.id.webview_game);
		assertTrue(shadowOf(game).wasOnResumeCalled());
		// Resume leaves a javascript: URL as the game view's last load.
		assertEquals("javascript:setflashfocus()", shadowOf(game).getLastLoadedUrl());
		controller.pause().stop();
		assertTrue(shadowOf(game).wasOnPauseCalled());
	}

	@Test
	public void bootStartsTheThreeReceivers() {
		Context context = RuntimeEnvironment.getApplication();
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		// Three receivers declared for boot completion are expected. The broadcast then only
		// checks that they run without throwing.
		assertEquals(3, context.getPackageManager().queryBroadcastReceivers(boot, 0).size());
		context.sendBroadcast(boot);
		idle();
	}
}
