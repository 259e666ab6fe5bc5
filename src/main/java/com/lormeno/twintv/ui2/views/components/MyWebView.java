package com.lormeno.twintv.ui2.views.components;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Web view of HtmlScreen: JavaScript on, and links open in this same view.
 */
public class MyWebView extends WebView {

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new UrlWebViewClient((byte) 0));
	}
}
