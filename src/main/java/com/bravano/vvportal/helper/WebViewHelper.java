package com.bravano.vvportal.helper;

import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Sets up the WebViews that show rich text, wraps the text into a page, and releases them.
 */
public final class WebViewHelper {

    public static void setup(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.setVerticalScrollBarEnabled(false);
    }

    public static void release(WebView webView) {
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();
    }

    /**
     * Rich text without a page around it gets one that fits the screen's width.
     */
    public static String prepare(String data) {
        if (data.contains("<html")) {
            return data;
        }
        return "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,"
                + " initial-scale=1\"><style>img{max-width:100%;height:auto}</style></head><body>"
                + data + "</body></html>";
    }
}
