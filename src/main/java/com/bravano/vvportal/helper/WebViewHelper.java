package com.bravano.vvportal.helper;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bravano.vvportal.customview.RoundRectProgressBar;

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
        // The view leaves its parent first, so the layout no longer holds a destroyed WebView.
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();
    }

    /**
     * Rich text without a page around it gets one that fits the screen's width.
     */
    public static String prepare(String data) {
        // Text that already contains "<html" passes unchanged, so a full page is never wrapped
        // twice. The check is case-sensitive, and null data throws.
        if (data.contains("<html")) {
            return data;
        }
        // The style caps images at the screen's width and keeps their aspect ratio.
        return "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,"
                + " initial-scale=1\"><style>img{max-width:100%;height:auto}</style></head><body>"
                + data + "</body></html>";
    }

    /** A card's page: no background of its own, so the card's shows through. */
    public static void initWebView(WebView webView) {
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setHorizontalScrollBarEnabled(false);
    }

    /** The bar shows while the page loads and hides when it is loaded. */
    public static void updateProgress(int progress, RoundRectProgressBar bar) {
        bar.setProgress(progress);
        // Any value of 100 or more hides the bar.
        bar.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
    }

    /** The side that turns away goes back to its top. */
    public static void prepareForFlip(WebView webView) {
        webView.scrollTo(0, 0);
    }

    public static void pauseWebView(WebView webView) {
        webView.onPause();
    }

    public static void resumeWebView(WebView webView) {
        webView.onResume();
    }

    public static void loadContent(WebView webView, String html) {
        // With no base URL, relative links in the text have nothing to resolve against.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
