/*
 * Runs a bundled HTML game in one WebView and a remote tracking page in a second WebView, and
 * starts several ad and analytics SDKs when the activity is created. onCreate loads the tracker
 * with the package name and version, loads the local game page with touches swallowed, then checks
 * connectivity; when offline, stopGame hides the game and a dialog ends the process. Both pages
 * call back through JavaScript bridges registered as "android", and each bridge method posts its
 * work to a main-thread Handler. The game page unlocks touch input through display_game, while the
 * tracker page can force or offer updates, cover the game with its own message, or close the app.
 */
package com.dravolix.bubblebustin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.Leadbolt.AdController;
import com.airpush.android.Airpush;
import com.flurry.android.FlurryAgent;
import com.mobclix.android.sdk.MobclixFullScreenAdView;
import com.moolah.PushNotification;
import com.senddroid.SendDroid;

import java.util.List;

public class App extends Activity {
	
	/**
	 * Both handlers are created during construction on the main thread, so runnables posted from
	 * JavaScript bridge calls, which arrive on a WebView thread, run where views and dialogs may
	 * be touched.
	 */
	private Handler webview_tracker_jsint_Handler = new Handler();
	private Handler webview_game_jsint_Handler = new Handler();
	
	/**
	 * Percentage initial scale that makes 400 pixels of page height fill the screen height: an 800
	 * px screen gives 800/400 = 2.0, times 100 = 200; a 500 px screen gives 125; intValue drops
	 * any fraction.
	 */
	private int getScale(){
	    Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    int height = display.getHeight();
	    Double val = new Double(height)/new Double(400);
	    val = val * 100d;
	    return val.intValue();
	}
	
	/**
	 * Blackens the root layout and sets the game WebView to GONE; onKeyDown treats GONE as the
	 * sign to reload the game on Back. Always returns true.
	 */
	public boolean stopGame() {
    	FrameLayout layout = (FrameLayout) findViewById(R.id.layout);
		layout.setBackgroundColor(Color.parseColor("#000000"));
		
		WebView webview_game = (WebView) findViewById(R.id.webview_game);		
		webview_game.setVisibility(View.GONE);

		return true;
	}

	
	/**
	 * Returns true only when an active network exists and is connected; getActiveNetworkInfo gives
	 * null with no network, which the null check routes to the offline branch, where the game is
	 * hidden and a non-cancelable dialog offers only Exit before false is returned.
	 */
	public boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnected()) {
	        return true;
	    } else {stopGame();
			// no connection
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			alertbox.setTitle("Notice");
			alertbox.setMessage("An active internet connection is required to download game files. Please connect to the internet and try again.");
			alertbox.setCancelable(false);
    		alertbox.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
	    	 public void onClick(final DialogInterface dialog, final int id) {
	    		 // Kills the whole process directly, without finishing the activity first.
	    		 android.os.Process.killProcess(android.os.Process.myPid());
	        	}
	        });
    		alertbox.show();
    		
	    }
        return false;
	}
		
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		Airpush airpush = new Airpush(getApplicationContext(), "YOUR_AIRPUSH_APP_ID", "YOUR_AIRPUSH_API_KEY", false, true, true);

		//LeadBolt Floating Notifications http://developer.leadbolt.com
		AdController myController = new AdController(getApplicationContext(), "YOUR_LEADBOLT_NOTIFICATION_ID");			
		myController.loadNotification();
		
		//LeadBolt Icon http://developer.leadbolt.com
		AdController myController2 = new AdController(getApplicationContext(), "YOUR_LEADBOLT_ICON_ID");			
		myController2.loadIcon();
		
		//MobClix
		MobclixFullScreenAdView adview = new MobclixFullScreenAdView(this);
        adview.requestAndDisplayAd();
		
        //Moolah Advertising 
	    String moolahKey = "YOUR_MOOLAH_KEY";
	    PushNotification moolah = new PushNotification(this, moolahKey);
	    moolah.startNotifications();
	    
        //Start Senddroid
		SendDroid senddroid = new SendDroid(this, "YOUR_SENDDROID_APP_ID", this.getPackageName(), false);	    
		
		//flurry
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		
		// These three resource strings build the tracker query; the update dialog and the update
		// notification read them again, so all of them use the same base URL, package and version.
		String app_functions_url = getString(R.string.app_functions_url);
		String app_package = getString(R.string.app_package);
		String app_version = getString(R.string.app_version);
		
		//load tracker
        WebView webview_tracker=(WebView)findViewById(R.id.webview_tracker);
        webview_tracker.getSettings().setJavaScriptEnabled(true);
        webview_tracker.addJavascriptInterface(new webview_tracker_jsint(), "android");        
        webview_tracker.loadUrl(app_functions_url+"track/?app_package="+app_package+"&app_version="+app_version);
        
        webview_tracker.setWebViewClient(new WebViewClient() {
        // Links under the functions URL plus "track/" stay in the tracker WebView; any other URL
        // goes to an ACTION_VIEW activity, and if none can take it the exception is swallowed and
        // the link is dropped. Returning true in both branches means the WebView never navigates
        // by itself.
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String app_functions_url = getString(R.string.app_functions_url)+"track/";
                if(url != null && url.startsWith(app_functions_url)) {
                        view.loadUrl(url);
                        return true;  // Load in current WebView
                } else { //open other URLs in browser, where one is installed
                        try {
                        view.getContext().startActivity(
                                        new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch(ActivityNotFoundException e) { }
                        return true;  // Handled by the browser
                }
        };
        });
        
        //load game
        WebView webview_game=(WebView)findViewById(R.id.webview_game);
        webview_game.getSettings().setJavaScriptEnabled(true);
        webview_game.setBackgroundColor(Color.parseColor("#000000"));               
        webview_game.addJavascriptInterface(new webview_game_jsint(), "android");

    	webview_game.setVerticalScrollBarEnabled(false);
    	webview_game.setHorizontalScrollBarEnabled(false);

        // Plugin support is switched on for the game page; display_flash_alert is the bridge call
        // that checks whether the plugin's package is installed.
        webview_game.getSettings().setPluginsEnabled(true);
        webview_game.getSettings().setPluginState(WebSettings.PluginState.ON);
        
        webview_game.setInitialScale(getScale());
        webview_game.loadUrl("file:///android_asset/game/index.html");
        // The black background set earlier is replaced by transparent right after the load call,
        // so whatever lies behind the WebView shows through the page's transparent areas.
        webview_game.setBackgroundColor(Color.TRANSPARENT);
        
        // Ignore touches until the game page reports it is displayed
        webview_game.setOnTouchListener(new View.OnTouchListener() {
        	// Returning true consumes every touch, so the game cannot be played until display_game
        	// installs a listener that returns false.
        	@Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        
        // Build.VERSION.SDK holds the API level as a string; it is parsed so the overscroll effect
        // is turned off only on releases newer than API 8.
        if (Integer.valueOf(android.os.Build.VERSION.SDK) > Build.VERSION_CODES.FROYO ) {  webview_game.setOverScrollMode(View.OVER_SCROLL_NEVER); }
        // Runs after both pages have started loading; the result is ignored, since the offline
        // branch already hides the game and blocks with the exit dialog.
        isOnline();
		
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		// Ends the analytics session that onCreate starts.
		FlurryAgent.onEndSession(this);
	}
	@Override
	protected void onPause() {
	    super.onPause();

	    // WebView.onPause is invoked by reflection
		WebView webview_game = (WebView) findViewById(R.id.webview_game);
        // WebView.onPause is looked up at run time; if lookup or invocation fails, the exception
        // is swallowed and only pauseTimers runs, which pauses JavaScript timers for every WebView
        // in the process, the tracker included.
        try {Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null)
        .invoke(webview_game, (Object[]) null);
		} catch(Exception e) {	}
        webview_game.pauseTimers();
 
	    // A new full-screen ad object is created on every pause and asked to show an ad.
	    MobclixFullScreenAdView adview = new MobclixFullScreenAdView(this);
	    adview.requestAndDisplayAd();
	}
	
	protected void onResume() {
		super.onResume();
		
		// WebView.onResume is invoked by reflection
		WebView webview_game = (WebView) findViewById(R.id.webview_game);
		try {Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null)
		.invoke(webview_game, (Object[]) null);
	    } catch(Exception e) { }
		// Undoes the process-wide timer pause from onPause, then calls the page's setflashfocus
		// function.
		webview_game.resumeTimers();

	    webview_game.loadUrl("javascript:setflashfocus()");

	}	

	@Override
	public boolean onSearchRequested() {
		// The search key opens the more-games page in an external activity; returning false
		// reports that no in-app search was started.
		String app_functions_url = getString(R.string.app_functions_url);
		Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(app_functions_url+"more-games/?aw_id=205271812"));
		startActivity(intent);
		return false;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back is always consumed. If stopGame left the game GONE, it is shown and reloaded from
	    // its start page; otherwise the task moves to the background instead of finishing.
	    // INVISIBLE, as set by display_message, is not GONE, so Back then also backgrounds the
	    // task. Other keys get default handling.
	    boolean result      = true;
	    
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	final WebView webview_game = (WebView) findViewById(R.id.webview_game);
	    	if (findViewById(R.id.webview_game).getVisibility() == View.GONE) {
				webview_game.setVisibility(View.VISIBLE);
				webview_game.loadUrl("file:///android_asset/game/index.html");	    		
	    	} else {
	    		moveTaskToBack(true);
	    	}
	    }
	    else {
	        result = super.onKeyDown(keyCode, event);
	    }
	    return result;
	}

	//Menu	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Close asks for confirmation: Yes finishes and kills the process, No only dismisses the
		// dialog. Buy opens a store listing for a different package id. Every item, unknown ids
		// included, returns true.
		switch (item.getItemId()) {
		case R.id.close:


			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Are you sure you want to exit?")
					.setCancelable(false)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							App.this.finish();
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();			
			
			break;
		case R.id.buy:
    		Intent buy_intent=new Intent(Intent.ACTION_VIEW,  Uri.parse("market://details?id=com.dravolix.bubblebustinfull"));
    		startActivity(buy_intent);
			break;
			
		default:
			break;
		}
		return true;
	}
		
	/**
	 * Methods the game page calls on its "android" object; each one only posts a runnable, so the
	 * real work runs later on the main thread.
	 */
	final class webview_game_jsint  {
		@JavascriptInterface
		public void display_flash_alert() {
			
			// Asks the package manager for an activity by explicit component; an empty or null
			// result means that package is absent. A non-cancelable dialog then offers the
			// functions URL plus "get-flash/" or Exit, and both buttons kill the process. When the
			// package is present, nothing happens.
			webview_game_jsint_Handler.post(new Runnable() {
				public void run() {					
					
					
					Intent intent = new Intent();
					intent.setComponent(new ComponentName("com.adobe.flashplayer", "com.adobe.flashplayer.FlashExpandableFileChooser"));
					PackageManager packageManager = getPackageManager();
					List<ResolveInfo> list = packageManager.queryIntentActivities(intent,0);
					if (list == null ||list.size() <= 0) {
						
				    // Not installed
						AlertDialog.Builder alertbox = new AlertDialog.Builder(App.this);
						alertbox.setTitle("Plugin Required");
						alertbox.setMessage("The Adobe Flash Player plugin is required to play this game.");
						alertbox.setCancelable(false);
						
						

						    alertbox.setPositiveButton("Download Now", new DialogInterface.OnClickListener() {
						    	 public void onClick(final DialogInterface dialog, final int id) {
									String app_functions_url = getString(R.string.app_functions_url);
									Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(app_functions_url+"get-flash/"));
									startActivity(intent);
						    		android.os.Process.killProcess(android.os.Process.myPid());
						        	}
						        });
						
						
						
						
							
				    	     
							alertbox.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
								 public void onClick(final DialogInterface dialog, final int id) {
									 android.os.Process.killProcess(android.os.Process.myPid());
									}
					    	});
					    	
				    		alertbox.show();
						}
					
				}
			});
		}
		
		@JavascriptInterface
		public void display_game() {
			// Blackens the layout, replaces the touch-swallowing listener from onCreate with one
			// returning false so touches reach the page, and installs a chrome client for
			// full-screen custom views.
			webview_game_jsint_Handler.post(new Runnable() {
				public void run() {					
			    	FrameLayout layout = (FrameLayout) findViewById(R.id.layout);
					layout.setBackgroundColor(Color.parseColor("#000000"));
					
					WebView webview_game=(WebView)findViewById(R.id.webview_game);
			        
			        webview_game.setOnTouchListener(new View.OnTouchListener() {
			        	@Override
			            public boolean onTouch(View view, MotionEvent event)
			            {
			                return false;
			            }
			        });
			        
			    
			        
			        webview_game.setWebChromeClient(new WebChromeClient() {
			            @Override
			            public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback cb) {
			                // The three-argument callback forwards to the two-argument super. On
			                // API 14 and later, a FrameLayout custom view is added full size and
			                // centred on top of the root layout.
			                super.onShowCustomView(view,cb);
			                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			                    if (view instanceof FrameLayout) {			                    	
			                        FrameLayout base = (FrameLayout) findViewById(R.id.layout);
			                        base.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
			                        base.setVisibility(View.VISIBLE);
			                    }
			                }
			            }
			        });
			        
				}
			});
		}
		
	}
	

	/**
	 * Methods the remote tracker page calls on its "android" object; each only posts a runnable,
	 * so the page decides when update prompts, messages or closing happen.
	 */
	final class webview_tracker_jsint  {
		@JavascriptInterface
		public void display_update_alert() {
			// A non-cancelable dialog whose two buttons both finish the activity and kill the
			// process; Download first opens the update URL built from the functions URL, package
			// and version.
			webview_tracker_jsint_Handler.post(new Runnable() {
				public void run() {
					
					AlertDialog.Builder builder = new AlertDialog.Builder(App.this);
					builder.setMessage("A new update is now available, this update is required in order to continue playing.")
							.setCancelable(false)
							.setPositiveButton("Download", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
							    	final String app_functions_url = getString(R.string.app_functions_url);
							    	final String app_package = getString(R.string.app_package);
							    	final String app_version = getString(R.string.app_version);
									Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(app_functions_url+"update/?app_package="+app_package+"&app_version="+app_version));
									startActivity(intent);
							    	App.this.finish();
									android.os.Process.killProcess(android.os.Process.myPid());
								}
							})
							.setNegativeButton("Quit", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
			    					App.this.finish();
			    					android.os.Process.killProcess(android.os.Process.myPid());

								}
							});
					AlertDialog alert = builder.create();
					alert.show();				
				}	
			});
		}

		@JavascriptInterface
		public void display_update_notification() {
			// Posts a notification whose tap opens the same update URL as the update dialog; it
			// carries the default sound and disappears once tapped.
			webview_tracker_jsint_Handler.post(new Runnable() {
				public void run() {
			    	String app_functions_url = getString(R.string.app_functions_url);
			    	String app_package = getString(R.string.app_package);
			    	String app_version = getString(R.string.app_version);
			    	
		        	//Get a reference to the NotificationManager  
		        	String ns = Context.NOTIFICATION_SERVICE;  
		        	NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);  
		         
		        	//Instantiate the Notification:  
		        	int icon = R.drawable.ic_launcher;  
		        	CharSequence tickerText = "Update Available";  
		        	long when = System.currentTimeMillis();  
		         
		        	Notification notification = new Notification(icon, tickerText, when);  
		       
		        	//Define the Notification's expanded message and Intent:  
		        	CharSequence contentTitle = "Update Available";  
		        	CharSequence contentText = "An update is now available for download";  


					Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(app_functions_url+"update/?app_package="+app_package+"&app_version="+app_version));  
		        	// Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent
		        	// of the same match before creating this one.
		        	PendingIntent contentIntent = PendingIntent.getActivity(App.this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);  
		         
		        	
		        	
		        	//Pass the Notification to the NotificationManager:  
		     	   	Context context = getApplicationContext();			        	
					
					
					notification.defaults |= Notification.DEFAULT_SOUND;  
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					
					notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
	
		        	// A fixed id of 1 makes a repeated call replace the earlier notification
		        	// instead of adding a second one.
		        	final int UNIQUE_ID = 1;  
		        	mNotificationManager.notify(UNIQUE_ID, notification);
			    	
				}
			});
		}		
		

	    
		@JavascriptInterface
		public void display_message() {
			// Shows the tracker WebView over the game, swaps the game page for pause.html and
			// makes it INVISIBLE; the game page's state is discarded, and only a later load brings
			// it back.
			webview_tracker_jsint_Handler.post(new Runnable() {
				public void run() {
					WebView webview_tracker=(WebView)findViewById(R.id.webview_tracker);
					webview_tracker.setVisibility(View.VISIBLE);
					
					WebView webview_game = (WebView) findViewById(R.id.webview_game);
					webview_game.loadUrl("file:///android_asset/game/pause.html");
					webview_game.setVisibility(View.INVISIBLE);
					
					
					
				}
			});
		}
		
		@JavascriptInterface
		public void close_app() {
			// Finishes the activity and then kills the process, so closing cannot be cancelled
			// once the page calls this.
			webview_tracker_jsint_Handler.post(new Runnable() {
				public void run() {
							App.this.finish();
							android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
		}		
	}	
	
}
