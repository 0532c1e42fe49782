/*
 * Shows the chosen site in a MainWebView with no title bar. The screen is locked to landscape in
 * tablet mode and to portrait otherwise, and the back key steps through page history before
 * leaving.
 */
package jp.co.draralor.hakodatesp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;

public class MainActivity extends Activity {

	@SuppressLint("SetJavaScriptEnabled") @TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
        setRequestedOrientation(AppSettings.getIns().isMainActivityLandscape() ?
        		ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  
            // Remote WebView debugging is turned on only when the app is built debuggable.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);  
        }  
		
		WebView WV = (WebView)findViewById(R.id.MainWebView);
        WV.loadUrl(AppSettings.getIns().getRootUrl());
	}
	
	public void onPause() {  
        super.onPause();
        // The cast requires the view with this id to be a MainWebView. Hiding its loading dialog
        // here keeps the dialog from staying open over a paused screen.
        MainWebView WV = (MainWebView)findViewById(R.id.MainWebView);
        WV.loadingdialog(false);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	//イベントハンドラ
	@Override
    public void onConfigurationChanged(Configuration newConfig){
        //回転時は何もしない。
        super.onConfigurationChanged(newConfig);
    }
	
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rk = false;
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            MainWebView WV = (MainWebView)findViewById(R.id.MainWebView);
            // History is cleared whenever the root page finishes loading, so on the root page
            // canGoBack is false and back falls through to the default handling. Keys other than
            // back return false.
            if(WV.canGoBack()){
            	WV.goBack();
            	rk = true;
            }
            else{
            	rk = super.onKeyDown(keyCode, event);
            }
        }
        return rk;
    }
	
}
