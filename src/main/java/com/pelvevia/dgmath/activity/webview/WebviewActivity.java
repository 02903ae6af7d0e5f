/*
 * Shows the page whose address arrives in the intent extra "webUrl" inside an in-app WebView. A
 * SimpleHUD loading overlay covers it until a page finishes. The chrome client copies each
 * received page title into the header text view, and the view client keeps followed links inside
 * the same WebView.
 */
package com.pelvevia.dgmath.activity.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pelvevia.dgmath.R;
import com.pelvevia.dgmath.activity.base.BaseActivity;
import com.pelvevia.dgmath.ui.hud.SimpleHUD;

public class WebviewActivity extends BaseActivity {
	
	private WebView webView;
	private Activity activity;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// If the extra is absent, this is null and is passed unchanged to loadUrl below.
		String webUrl = getIntent().getStringExtra("webUrl");

		setContentView(R.layout.webview_layout);
		
		activity = this;
		
	    // The close text view draws its characters with this icon font bundled in the assets.
	    Typeface iconFont = Typeface.createFromAsset(getAssets(), "iconfont/jollyicons.ttf");
	    
	    TextView textview = (TextView) findViewById(R.id.webview_close);
	    textview.setTypeface(iconFont);
	    
	    final TextView headTitleView = (TextView) findViewById(R.id.webview_head_title);
	    
		webView = (WebView) findViewById(R.id.webview);
		
		webView.loadUrl(webUrl);
		
		webView.getSettings().setJavaScriptEnabled(true);
		
		SimpleHUD.showLoadingMessage(this, getResources().getString(R.string.loading), true);
		
		webView.setWebChromeClient(new WebChromeClient() {  
			
            @Override  
            public void onReceivedTitle(WebView view, String title) {  
                headTitleView.setText(title);  
            }  
        });
		
		webView.setWebViewClient(new WebViewClient(){
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
        	
			@Override
            public void onPageFinished(WebView view, String url) {
				
				// Dismisses the overlay shown in onCreate; this runs for every finished page,
				// including pages reached later through links.
				SimpleHUD.dismiss();
				
                super.onPageFinished(view, url);
                
            }
        	
        });
	}
}
