/*
 * WebView shadow whose loadUrl also fetches the URL without following redirects. On a 3xx answer
 * it resolves the Location header and passes that URL to the WebViewClient's
 * shouldOverrideUrlLoading.
 */
package com.bravano.vvportal.course;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plays a WebView's part in navigation: a page that the server redirects goes to the
 * WebViewClient's shouldOverrideUrlLoading, as a device's WebView does.
 */
@Implements(WebView.class)
public class RedirectingWebView extends ShadowWebView {
    /**
     * The real WebView, handed to the client as the view being navigated.
     */
    @RealObject
    private WebView real;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        // Keeps the base shadow's record of the loaded URL.
        super.loadUrl(url);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are not followed, so the 3xx code and the Location header stay visible.
            conn.setInstanceFollowRedirects(false);
            // Integer division picks out the whole 3xx range, for example 302 / 100 = 3.
            if (conn.getResponseCode() / 100 == 3) {
                String next = new URL(new URL(url), conn.getHeaderField("Location")).toString();
                getWebViewClient().shouldOverrideUrlLoading(real, next);
            }
        } catch (IOException e) {
            // loadUrl declares no checked exception, so I/O failures are rethrown unchecked.
            throw new UncheckedIOException(e);
        }
    }
}
