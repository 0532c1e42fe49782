/*
 * A WebView that shows the configured site and keeps navigation inside the site root. Links that
 * point elsewhere go to an external viewer, and geolocation is granted only to the site's own
 * origin. A progress dialog opens on construction and on each in-site navigation, and closes when
 * a page finishes or MainActivity pauses. A load error replaces the page with an inline page that
 * refreshes back to the root URL.
 */
package jp.co.draralor.hakodatesp;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MainWebView extends WebView {

    private Context     mContext;
    private ProgressDialog mProgressDialog=null;
    
    /**
     * Showing always dismisses any previous dialog first, so at most one is open, and dismissal
     * errors are ignored. The shown dialog is indeterminate and the user can cancel it.
     */
    public void loadingdialog(boolean show){
    	if(show){
    		if(mProgressDialog != null){
    			try {
    				mProgressDialog.dismiss();
				} catch (Exception e) {}
    		}
            mProgressDialog = ProgressDialog.show(mContext, "Please wait", "Loading data...", true, true);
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

    public MainWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView(context);
    }

    public MainWebView(Context context) {
        super(context);
        initWebView(context);
    }

    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" }) 
    private void initWebView(Context context) {
        mContext = context;
        setVerticalScrollbarOverlay(true);

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        
        this.setPadding(0, 0, 0, 0);

        
        //現在のスケールを算出
        if(AppSettings.getIns().isMainActivityLandscape()){
          //タブレットの場合は1920幅に収める
          settings.setLoadWithOverviewMode(true);
          settings.setUseWideViewPort(true);
          // Tablet mode lays the page out over a wide viewport zoomed out to fit, with an initial
          // scale of 10 percent.
          this.setInitialScale(10);
        }
        else{
            // Phone mode scales the page so that 320 page pixels fill the screen width.
            int scale = getScale(context);
            this.setInitialScale(scale);
        }
        loadingdialog(true);
        
        
        this.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	boolean overridden = false;
            	// Matching is a case-insensitive prefix test on the root URL. Other URLs go to an
            	// ACTION_VIEW intent and return true, so this view doesn't load them. Site URLs
            	// show the dialog and return false, so they load here.
            	if(!url.toLowerCase().startsWith(AppSettings.getIns().getRootUrl().toLowerCase())){
            		//サイトじゃないので、別のブラウザで開く
                    Uri webpage = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    mContext.startActivity(intent);
                    overridden = true;
            	}
            	else{
            		loadingdialog(true);
            	}
            	return overridden;
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
            	loadingdialog(false);
            	// Clearing history on the root page makes it the bottom of the back stack, so
            	// MainActivity's back key leaves instead of returning to earlier pages.
            	if(url.equalsIgnoreCase(AppSettings.getIns().getRootUrl())){
            		view.clearHistory();
            	}
            	
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl){
            	showErrorPage();
            }

        });
        
        setWebChromeClient(new WebChromeClient() {
          @Override
          public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // The final false means the grant is not retained, so later requests are checked
            // again.
            callback.invoke(origin, isSiteOrigin(origin), false);
          }
        });
    }

    private static boolean isSiteOrigin(String origin) {
        if (origin == null) {
            return false;
        }
        Uri o = Uri.parse(origin);
        Uri r = Uri.parse(AppSettings.getIns().getRootUrl());
        // Scheme and host compare case-insensitively, and ports must be equal. Uri.getPort gives
        // -1 when no port is written, so an origin with an explicit :80 won't match a root URL
        // without one.
        return o.getScheme() != null && o.getScheme().equalsIgnoreCase(r.getScheme())
                && o.getHost() != null && o.getHost().equalsIgnoreCase(r.getHost())
                && o.getPort() == r.getPort();
    }
    
    private int getScale(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        disp.getMetrics(metrics);
        // A 1080-pixel-wide phone gives 1080 / 320 = 3.375; times 100 that is 337.5, truncated to
        // a scale of 337 percent. Tablet mode divides by 1920 instead.
        Double val = Double.valueOf(metrics.widthPixels)/(AppSettings.getIns().isMainActivityLandscape() ? 1920 : 320);
        val = val * 100d;
        return val.intValue();
    }
    
    public void showErrorPage() {
		String ErrorHtmlStr = new StringBuilder()
		    .append("<!DOCTYPE html>")
		    .append("<html>")
		    .append("<head>")
		    .append("<title>Error</title>")
		    .append("<META HTTP-EQUIV=\"Refresh\" CONTENT=\"5;URL=")
		    .append(AppSettings.getIns().getRootUrl())
		    .append("\">")
		    .append("</head>")
		    .append("<body>")
		    .append("<h3>サーバーに接続できませんでした。5秒後にリロードします。</h3>")
		    .append("</body>")
		    .append("</html>").toString();
		// The base URL makes relative references resolve against the app's drawable resources. The
		// meta refresh loads the root URL after 5 seconds.
		super.loadDataWithBaseURL("file:///android_res/drawable/", ErrorHtmlStr, "text/html", "UTF-8", null);
    }
}
