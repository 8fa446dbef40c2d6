// Small working replacement of Jockey (com.jockeyjs, not served): sends an event by evaluating
// Jockey.trigger(type, id, payload) in the WebView, where the page's jockey.js dispatches it to its
// listeners. Messages the page sends back (jockey: URLs) are taken off the navigation; nothing
// handles them, as no handler is registered in the app.
package com.jockeyjs;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

public class JockeyImpl implements Jockey {
    private static final String JOCKEY_SCHEME = "jockey";

    private WebViewClient delegate = new WebViewClient();
    private int messageCount = 0;

    public static Jockey getDefault() {
        return new JockeyImpl();
    }

    @Override
    public void configure(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                delegate.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                delegate.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith(JOCKEY_SCHEME + ":")) {
                    return true;
                }
                return delegate.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        delegate = client;
    }

    @Override
    public void send(String type, WebView toWebView, Object withPayload) {
        Object payload = JSONObject.wrap(withPayload);
        String json = payload instanceof String ? JSONObject.quote((String) payload) : String.valueOf(payload);
        String script = "Jockey.trigger(" + JSONObject.quote(type) + ", " + (messageCount++) + ", " + json + ")";
        toWebView.evaluateJavascript(script, null);
    }
}
