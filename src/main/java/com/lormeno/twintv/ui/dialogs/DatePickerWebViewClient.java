/*
 * A web view client that handles every link the page tries to follow itself and ignores page load
 * errors.
 */
package com.lormeno.twintv.ui.dialogs;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class DatePickerWebViewClient extends WebViewClient {
    @Override
    public final boolean shouldOverrideUrlLoading(WebView web, String url) {
        // Returning true tells WebView the URL was handled, so the page never navigates away from
        // the loaded asset.
        return true;
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Errors are ignored.
    }
}
