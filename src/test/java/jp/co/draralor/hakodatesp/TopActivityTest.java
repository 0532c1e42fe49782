/*
 * Tests the launcher screen under Robolectric: its buttons, the activation check each site button
 * starts, the refusal path of the activation task, and the about screen. In the test environment
 * the check is expected to end in the network error dialog, whose OK starts nothing. Site choice
 * is observed through the AppSettings singleton's landscape flag.
 */
package jp.co.draralor.hakodatesp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TopActivityTest {

	// Starts the launcher activity that the manifest declares, as Android does.
	static Activity launch() throws Exception {
		// Resolving the launch intent through the package manager checks that the manifest really
		// names TopActivity as the launcher.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	@Test
	public void launcherShowsItsButtons() throws Exception {
		Activity top = launch();
		assertTrue(top instanceof TopActivity);
		assertTrue(top.findViewById(R.id.ImageButtonSp).isShown());
		assertTrue(top.findViewById(R.id.ImageButtonTab).isShown());
		assertTrue(top.findViewById(R.id.aboutButtonLink).isShown());
	}

	@Test
	public void choosingASiteRunsTheCheckWhichEndsInTheNetworkError() throws Exception {
		Activity top = launch();
		int[] buttons = {R.id.ImageButtonSp, R.id.ImageButtonTab};
		for (int i = 0; i < buttons.length; i++) {
			top.findViewById(buttons[i]).performClick();
			// Index 1 is the tablet button, the only one expected to set landscape.
			assertEquals(i == 1, AppSettings.getIns().isMainActivityLandscape());
			AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(wait instanceof ProgressDialog && wait.isShowing());
			AlertDialog dialog = wait;
			// The check runs off the main thread, so this polls every 100 ms, up to 300 rounds or
			// about 30 seconds, draining the main looper until a new dialog replaces the progress
			// dialog.
			for (int n = 0; n < 300 && dialog == wait; n++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
				dialog = ShadowAlertDialog.getLatestAlertDialog();
			}
			assertFalse(wait.isShowing());
			assertEquals(top.getString(R.string.actres_NetworkError), shadowOf(dialog).getMessage());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(shadowOf(top).getNextStartedActivity());
		}
	}

	@Test
	public void refusalShowsTheMessageAndOkStays() throws Exception {
		TopActivity top = (TopActivity) launch();
		boolean[] wentOn = {false};
		// The task is built directly and its result fields set by hand, so onPostExecute runs on
		// the main thread without any background work; the callback records whether activation
		// went on.
		TopActivity.ActivationAsyncTask task = top.new ActivationAsyncTask(() -> wentOn[0] = true);
		task.mAplValidflg = 0;
		task.mMessage = "refused";
		task.onPostExecute(true);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("refused", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// OK on the refusal dialog must neither run the callback nor start another activity.
		assertFalse(wentOn[0]);
		assertNull(shadowOf(top).getNextStartedActivity());
	}

	@Test
	public void aboutButtonOpensAboutWithTheVersion() throws Exception {
		Activity top = launch();
		top.findViewById(R.id.aboutButtonLink).performClick();
		Intent next = shadowOf(top).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
		// Built from the captured intent, as Android would start it.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
		assertEquals(AppSettings.AppVersionStr, ((TextView) about.findViewById(R.id.aboutVersion)).getText().toString());
		about.onBackPressed();
		assertTrue(about.isFinishing());
	}
}
