/*
 * A chrome client that ignores page load progress.
 */
package com.lormeno.twintv.ui.dialogs;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class DatePickerChromeClient extends WebChromeClient {
    @Override
    public final void onProgressChanged(WebView web, int progress) {
    }
}
