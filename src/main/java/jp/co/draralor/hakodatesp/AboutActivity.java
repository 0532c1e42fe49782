/*
 * Shows the about screen and, on creation, writes the static AppSettings.AppVersionStr into its
 * version text view.
 */
package jp.co.draralor.hakodatesp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		TextView tv = (TextView) findViewById(R.id.aboutVersion);
		tv.setText(AppSettings.AppVersionStr);
	}
}
