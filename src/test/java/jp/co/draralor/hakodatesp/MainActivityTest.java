/*
 * Drives MainActivity under Robolectric in each site mode, checking its window, orientation, first
 * URL, back-key handling and loading dialog, then the WebView clients it installs. The mode
 * travels through the AppSettings singleton, so it must be set before the activity is built, and
 * getRootUrl read afterwards reflects the last mode set. Browsing checks cover links leaving the
 * site, the loading dialog around page loads, clearing history at the root, the error page and
 * which origins get geolocation.
 */
package jp.co.draralor.hakodatesp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

// The site screen is reached behind the activation check: it is started directly, after the site mode is set as TopActivity sets it.
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * setup() runs create, start and resume, so the mode must already be in the singleton when
	 * onCreate reads it.
	 */
	private static ActivityController<MainActivity> open(AppSettings.SiteMode mode) {
		AppSettings.getIns().setSiteMode(mode);
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/**
	 * Records the last value given to the static WebView debugging switch; it stays false both
	 * when the call passes false and when it is never made.
	 */
	@Implements(WebView.class)
	public static class DebuggingRecordingWebView extends ShadowWebView {
		static boolean debugging;

		@Implementation
		public static void setWebContentsDebuggingEnabled(boolean enabled) {
			debugging = enabled;
		}
	}

	@Test
	@Config(shadows = DebuggingRecordingWebView.class)
	public void siteScreenLoadsTheRootOfEachModeAndHandlesBackAndPause() {
		for (AppSettings.SiteMode mode : AppSettings.SiteMode.values()) {
			MainActivity main = open(mode).get();
			assertTrue(main.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
			// Tablet mode expects sensor landscape; every other mode expects sensor portrait.
			assertEquals(mode == AppSettings.SiteMode.Tablet ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
					: ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, main.getRequestedOrientation());
			assertEquals(AppSettings.getIns().getRootUrl(), shadowOf((MainWebView) main.findViewById(R.id.MainWebView)).getLastLoadedUrl());
		}
		// a build that is not debuggable leaves WebView debugging off
		assertFalse(DebuggingRecordingWebView.debugging);

		ActivityController<MainActivity> controller = open(AppSettings.SiteMode.SmartPhone);
		MainActivity main = controller.get();
		MainWebView wv = main.findViewById(R.id.MainWebView);
		// Two history entries let the first back press go back once; the second press, with no
		// earlier entry left, must finish the activity instead of calling goBack again.
		shadowOf(wv).pushEntryToHistory(AppSettings.getIns().getRootUrl());
		shadowOf(wv).pushEntryToHistory(AppSettings.getIns().getRootUrl() + "page");
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
		assertTrue(main.isFinishing());

		// The latest dialog is the loading dialog, which pausing the activity must dismiss.
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(loading.isShowing());
		controller.pause();
		assertFalse(loading.isShowing());
	}

	@Test
	public void browsingKeepsToTheSite() {
		MainActivity main = open(AppSettings.SiteMode.SmartPhone).get();
		MainWebView wv = main.findViewById(R.id.MainWebView);
		String root = AppSettings.getIns().getRootUrl();
		WebViewClient client = shadowOf(wv).getWebViewClient();

		// A URL off the site returns true so the WebView does not load it, and is handed to
		// another app as an ACTION_VIEW intent.
		assertTrue(client.shouldOverrideUrlLoading(wv, "http://other.example/x"));
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://other.example/x"), view.getData());

		// A finished non-root page hides the loading dialog but keeps history.
		client.onPageFinished(wv, root + "page");
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(shadowOf(wv).wasClearHistoryCalled());
		// An on-site URL returns false so the WebView loads it itself, and the loading dialog is
		// shown again.
		assertFalse(client.shouldOverrideUrlLoading(wv, root + "page"));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Finishing the root clears history, so a back press at the root finishes the activity.
		client.onPageFinished(wv, root);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(shadowOf(wv).wasClearHistoryCalled());

		client.onReceivedError(wv, WebViewClient.ERROR_HOST_LOOKUP, "", root);
		// The host lookup error is expected to load an HTML page whose meta refresh returns to the
		// root after 5 seconds.
		assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("CONTENT=\"5;URL=" + root + "\""));

		Map<String, Boolean> granted = new HashMap<>();
		GeolocationPermissions.Callback callback = (origin, allow, retain) -> granted.put(origin, allow);
		String[] origins = {"http://www.example", "http://other.example", "https://www.example", "http://www.example:8080"};
		for (String origin : origins) {
			shadowOf(wv).getWebChromeClient().onGeolocationPermissionsShowPrompt(origin, callback);
		}
		// Only the exact origin of origins[0] is granted; another host, https and an explicit port
		// are each refused, and every prompt must answer through the callback.
		assertEquals(Map.of(origins[0], true, origins[1], false, origins[2], false, origins[3], false), granted);
	}
}
