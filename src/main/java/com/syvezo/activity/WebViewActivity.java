/*
 * Shows a web page in an embedded WebView with JavaScript on. The page address and the heading
 * both come from the launching intent's extras.
 */
package com.syvezo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import insigma.waybook.jinan.R;

/**
 * Shows the page of extra "url" under the heading of extra "title"; links open in the same view.
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		((TextView) findViewById(R.id.webview_title)).setText(getIntent().getStringExtra("title"));
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps navigation from followed links inside this WebView instead
		// of handing it to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	/**
	 * Takes a View so it can serve as an onClick handler; it only finishes the activity.
	 */
	public void back(View view) {
		finish();
	}
}
