/*
 * Shows a web page inside the app, taking the title and URL from the "WEBVIEW_TITLE" and
 * "WEBVIEW_URL" intent extras. When either extra is absent, the HelpTitle string or the bundled
 * about.htm page is used instead. Every link tapped in the page stays in the same WebView: the
 * client hands it to runLoadURL, which posts the load to the main-thread handler and shows the
 * progress bar. The chrome client hides the bar again when progress reaches 100. Toolbar images
 * and the back key move through the page history, and downloads are passed to a browser activity.
 */
package com.zenverex.emu.afba;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class HelpAct extends Activity implements DownloadListener {
    private WebView webview;
    ProgressBar  probressBar;
    Handler handler;
    
    String title;
    String strURL;
    View adView;
    
    ImageView viewBack;
    ImageView viewForward;
    ImageView viewRefresh;
    ImageView viewExit;
	
	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	AgentApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help_view);
		
        probressBar = (ProgressBar) findViewById(R.id.idProgress);
        // Hidden at start. The first page, loaded in onCreate, never sends message 0, so only
        // later link loads show the bar.
        probressBar.setVisibility(ProgressBar.INVISIBLE);
        
		Intent intent = getIntent();
		if (intent != null) {
			title = intent.getStringExtra("WEBVIEW_TITLE");
			if (title == null)
				title = getResources().getString(R.string.HelpTitle);
				
			strURL = intent.getStringExtra("WEBVIEW_URL");
			if (strURL == null)
				strURL="file:///android_asset/about.htm";
		} else {
			title= getResources().getString(R.string.HelpTitle);					
			strURL="file:///android_asset/about.htm";
		}
		
        // Created on the main thread, where links are loaded too: 0 shows the progress bar, 1
        // hides it.
        handler = new Handler() {
            public void handleMessage(Message msg) { 
                // Messages are dropped while the handling thread is flagged as interrupted, and
                // the bar then stays as it is.
                if (!Thread.currentThread().isInterrupted()) {
                    switch (msg.what) {
                    case 0:
                    	probressBar.setVisibility(ProgressBar.VISIBLE);
                    	break;
                    case 1:
                    	probressBar.setVisibility(ProgressBar.INVISIBLE);
                        break;
                    default:
                            break;                    
                    }
                }
                super.handleMessage(msg);
            } 
        };
        webview = (WebView) findViewById(R.id.webView);
        webview.getSettings().setJavaScriptEnabled(true);
        // Pages that declare no charset of their own are decoded as GBK.
        webview.getSettings().setDefaultTextEncodingName("GBK");
        webview.setWebViewClient(new WebViewClient(){
        	// Returning true stops the WebView from loading the URL itself. runLoadURL loads it
        	// into the same view instead, so a tapped link never leaves this activity.
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		HelpAct.this.runLoadURL(view, url);

        		return true;
        	}
        	
        }); 
        
        webview.setWebChromeClient(new WebChromeClient(){
			@Override			
            public void onProgressChanged(WebView view, int progress) {
				// Only the final value of 100 hides the bar; intermediate progress values leave it
				// showing.
				if (progress == 100) {
					handler.sendEmptyMessage(1);
				}
                super.onProgressChanged(view, progress);
			}
			
		});        
        webview.setDownloadListener(this);
        webview.loadUrl(strURL);
        
    	TextView tvTitle = (TextView)findViewById(R.id.topbar_title);
    	tvTitle.setText(title);

    	viewBack = (ImageView) findViewById(R.id.webBack);
    	viewBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (webview.canGoBack())
					webview.goBack();
			}
		});
    	
    	viewForward = (ImageView) findViewById(R.id.webForward);
    	viewForward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (webview.canGoForward())
					webview.goForward();
			}
		});

    	viewRefresh = (ImageView) findViewById(R.id.webRefresh);
    	viewRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				webview.reload();
			}
		});

    	viewExit = (ImageView) findViewById(R.id.webExit);
    	viewExit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HelpAct.this.finish();
			}
		});

	}
		
	public void showAdView() {
		LinearLayout layout1 = (LinearLayout)findViewById(R.id.AdLinearLayout); 
	}

	/**
	 * Posts the load rather than running it inside the WebViewClient callback, so it happens only
	 * after shouldOverrideUrlLoading has returned. The show message is sent from inside the
	 * runnable, so it is queued behind the loadUrl call and the bar appears once that call has
	 * returned. The final copies let the anonymous runnable use the parameters.
	 */
	public void runLoadURL(WebView view, String url) {
		final WebView v=view;
		final String u=url;
		handler.post(new Runnable(){
			public void run(){
				handler.sendEmptyMessage(0);
				v.loadUrl(u);
			}
		});
	
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back moves one page back while there is history and closes the activity only when there
		// is none. Both cases report the key as handled, and every other key goes to the default
		// handling.
		boolean nRet = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		else 
			nRet = super.onKeyUp(keyCode, event);
		
		return nRet;
	}

	/**
	 * Downloads are handed to the stock browser by explicit class name. Where that activity is
	 * absent, any app that views the link takes it, if there is one.
	 */
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		Uri uri = Uri.parse(url);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        intent.setClassName("com.android.browser",
        	                  "com.android.browser.BrowserActivity");
        try {
        	startActivity(intent);
        } catch (ActivityNotFoundException e) {
        	// Clearing the component turns this into an implicit VIEW request. resolveActivity
        	// first checks that some app can take it, so startActivity is skipped, and nothing
        	// happens for the download, when no app can.
        	intent.setComponent(null);
        	if (intent.resolveActivity(getPackageManager()) != null) {
        		startActivity(intent);
        	}
        }
	}
	
}
