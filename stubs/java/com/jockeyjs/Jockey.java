// Small working replacement of Jockey (com.jockeyjs, not served): the event bridge from the app to the
// page's JavaScript in a WebView.
package com.jockeyjs;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public interface Jockey {
    /**
     * Enables JavaScript on the WebView and puts Jockey's client on it, which passes page events to
     * the client given with setWebViewClient.
     */
    void configure(WebView webView);

    void setWebViewClient(WebViewClient client);

    /**
     * Triggers the event with the payload (sent as JSON) on the page's Jockey.
     */
    void send(String type, WebView toWebView, Object withPayload);
}
