/*
 * Shows a bundled HTML page from the app's assets in a WebView with JavaScript enabled, and
 * requests a new ad into the layout's AdView.
 */
package com.dalrimex.top30.toronto.cityinfo;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.dalrimex.top30.toronto.R;

public class Top30TorontoCityInfoActivity extends Activity {
	   WebView mWebView;
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_info);

        mWebView = (WebView) findViewById(R.id.webviewCityInfo);
       
        mWebView.getSettings().setJavaScriptEnabled(true);
        
        mWebView.loadUrl("file:///android_asset/webpages/Toronto.html");
    }
		   
	@Override
	protected void onResume() {
		super.onResume();

		// This runs on every resume, not only on creation, so each return to the screen makes a
		// fresh ad request.
		AdView adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(new AdRequest());
	}
}
