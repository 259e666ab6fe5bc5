/*
 * Keeps link navigation inside the WebView: every requested URL is loaded in the same view and
 * reported as handled. Load errors go to the default handling.
 */
package com.lormeno.twintv.ui2.views.components;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class UrlWebViewClient extends WebViewClient {
    private UrlWebViewClient() { }
	/**
	 * The byte argument is ignored.
	 */
	UrlWebViewClient(byte unused) { this(); }

	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String urldata) {  
			view.loadUrl(urldata);
			return true;
    }
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

}
