/*
 * Entry screen where the user picks the smartphone or tablet layout, or opens the about screen.
 * Picking a layout stores the mode in AppSettings, then an ActivationAsyncTask fetches a JSON
 * control record from the activation URL off the main thread while a loading dialog shows.
 * Depending on the record's validity flag and message, MainActivity starts at once, starts after
 * an information dialog is acknowledged, or doesn't start.
 */
package jp.co.draralor.hakodatesp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import java.io.ByteArrayOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class TopActivity extends Activity {

	private ProgressDialog mProgressDialog=null;
	private volatile ActivationAsyncTask ActivationTask = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_top2);
		
		//AppSettings初期化
		AppSettings.getIns().initSettings(this);
		
		//SMART PHONE
		ImageButton ib = (ImageButton) findViewById(R.id.ImageButtonSp);
		ib.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goMainActivity(false);
			}
		});		
		
		//TABLET
		ib = (ImageButton) findViewById(R.id.ImageButtonTab);
		ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goMainActivity(true);
			}
		});
		
		loadingdialog(false);
		
		Button bt = (Button) findViewById(R.id.aboutButtonLink);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TopActivity.this, AboutActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		// Replaces the stored intent, so getIntent returns the newest one when this activity is
		// reused.
		setIntent(intent);
	}

	private void loadingdialog(boolean show){
		if(show){
			if(mProgressDialog != null){
				try {
					mProgressDialog.dismiss();
				} catch (Exception e) {}
			}
			// The three-argument show gives a dialog the user cannot cancel.
			mProgressDialog = ProgressDialog.show(this, "Please wait", "Loading data...");
		}
		else{
			if(mProgressDialog != null){
				try {
					mProgressDialog.dismiss();
				} catch (Exception e) {}
			}
			mProgressDialog = null;
		}
	}
	
	private void goMainActivity(boolean tab){
		// The mode is set before the check because MainActivity and MainWebView read it through
		// AppSettings to pick orientation, URL and scale.
		AppSettings.getIns().setSiteMode(tab ? AppSettings.SiteMode.Tablet : AppSettings.SiteMode.SmartPhone);
		{
			//アクティベーション待機処理
			//override method onPostExecute is called at MainThread
			new ActivationAsyncTask(new Runnable(){
				@Override
				public void run() {
					Intent intent = new Intent(TopActivity.this, MainActivity.class);
					startActivity(intent);
				}
			}).execute(new Void[0]);

		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Any dialog still open when the user returns to this screen is closed.
		loadingdialog(false);
		super.onResume();
	}
	
	
	
	//////
	//// アクティベーションチェック
	//////
	// JSONをRestAPIで取得する
	private String getJSONObject(String url) {
		String jsondataStr = "";
		
		Log.v("LoadJSON", "Start load " + url);
		HttpClient	httpClient = new DefaultHttpClient();
		HttpGet request = new HttpGet(url);
		HttpResponse httpResponse;
		
		// Requestの実行
		try {
			// A failure to execute the request and any status other than 200 both return null,
			// which doInBackground treats as a failed check.
			httpResponse = httpClient.execute(request);
		} catch (Exception e) {
			Log.e("LoadJSON", "HttpClient　Error Execute " + e.toString());
			return null;
		}
		
		// ステータスチェック
		int status = httpResponse.getStatusLine().getStatusCode();
		if (HttpStatus.SC_OK == status) {
			try {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				httpResponse.getEntity().writeTo(stream);
				jsondataStr = stream.toString();				
			} catch (Exception e) {
				// A failed body read only logs and leaves jsondataStr empty. The empty string then
				// fails JSON parsing, so it still counts as a failed check.
				Log.d("LoadJSON", "Error");
			}
		} 
		else{
			Log.e("LoadJSON", "HttpStatus Status" + status + " " + url);
			return null;
		}
		
		return jsondataStr;
	}

	class ActivationAsyncTask extends AsyncTask<Void, Void, Boolean> {
		String mMessage = "";
		Runnable mCompletedrun = null;
		/**
		 * Stays -1 until a server record is read. onPostExecute treats 0 as invalid.
		 */
		int	mAplValidflg = -1;
		public ActivationAsyncTask(Runnable completedrun){
			super();
			mCompletedrun = completedrun;
		}
		@Override
		protected void onPreExecute(){
			loadingdialog(true);
		}
		@Override
		protected Boolean doInBackground(Void... arg0) {
			// Runs off the main thread. False means there is no usable record: no response, a
			// missing or null AplCntl, or an exception from a missing apl_validflg or msg key.
			Boolean rk = true;
			String jsonStr = getJSONObject(AppSettings.getIns().getActivationUrl());
			if(jsonStr == null){
				//接続失敗
				rk =  false;
			}
			else{
				try {
					JSONObject jsonRoot = new JSONObject(jsonStr);
					if(jsonRoot.isNull("AplCntl")){
						rk =  false;
					}
					else{
						JSONObject aplcntl = jsonRoot.getJSONObject("AplCntl");
						if(aplcntl == null){
							rk =  false;
						}
						else{
							mAplValidflg = aplcntl.getInt("apl_validflg");
							mMessage = aplcntl.getString("msg");
						}
					}
			    }
			    catch (Exception e) {
			    	rk =  false;
			    }
			}
			return	rk;
		}
		
		@Override
		protected void	onPostExecute(Boolean result) {
			loadingdialog(false);
			// A failed check gets the network-error text and flag 0, so the dialog's OK does
			// nothing. Flag 1 with an empty msg starts MainActivity at once. Flag 1 with a msg
			// shows the message, and OK starts MainActivity. Flag 0 with a server msg shows the
			// message and doesn't proceed.
			if(!result){
				mMessage = TopActivity.this.getResources().getString(R.string.actres_NetworkError);
				mAplValidflg = 0;
			}
			else if(mAplValidflg == 0 ||(mMessage != null && !mMessage.isEmpty())){
			}
			else{
				//結果オーケー
				if(mCompletedrun != null){
					mCompletedrun.run();
				}
				return;
			}
			
			AlertDialog.Builder ab = new AlertDialog.Builder(TopActivity.this)
					.setTitle("Information")
					.setMessage(mMessage);
			if(mAplValidflg == 0){
				ab.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
			}
			else{
				ab.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(mCompletedrun != null){
							mCompletedrun.run();
						}
					}
				});
			}
			ab.create().show();
			ActivationTask = null;
		}
	};
}
