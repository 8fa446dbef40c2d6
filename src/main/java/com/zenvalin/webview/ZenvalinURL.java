/*
 * Wraps a URL string, removes any "referrer" query parameter and records its value as one of the
 * REFERRER constants, rebuilding the query from the other parameters. The string passed in is kept
 * unchanged for getOriginalUrl and getOriginalUri. If parsing or rebuilding fails the wrapped URL
 * is null, so isValid must be checked before methods that read it, such as getUri, getLocalPath,
 * getFile, isFile, matches and toString.
 */
package com.zenvalin.webview;

import android.net.Uri;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class ZenvalinURL {

    // constants

    public static final int REFERRER_NONE = 0;
    public static final int REFERRER_SAFARI = 1;
    public static final int REFERRER_EXTERNAL = 2;
    public static final int REFERRER_WEBVIEW = 3;
    public static final int REFERRER_MODALLY = 4;



    /**
     * Stays REFERRER_NONE, the int default, when the URL is malformed because handleReferrer never
     * runs.
     */
    private int referrer;
    private String originalUrl;
    private URL url;

    public ZenvalinURL(String url) {
        originalUrl = url;

        try {
            this.url = new URL(url);
            // A failure while rebuilding the query also leaves the URL null, making the whole
            // object invalid.
            handleReferrer();
        } catch (MalformedURLException | UnsupportedEncodingException e) {
            this.url = null;
        }
    }

    public int getReferrer() {
        return referrer;
    }



    public boolean isValid() {
        return this.url != null;
    }

    public Uri getUri() {
        return Uri.parse(this.url.toString());
    }

    public Uri getOriginalUri() {
        return Uri.parse(getOriginalUrl());
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public String getLocalPath() {
        return "file://" + url.getPath();
    }

    public boolean localFileExists() {
        if (!isFile()) {
            return false;
        }

        File file = getFile();

        if (file != null) {
            return file.exists();
        }

        return false;
    }

    public File getFile() {
        return new File(url.getPath());
    }

    public String getFileName() {
        // Text after the last slash; a path ending in "/" gives an empty name.
        return url.getPath().substring(url.getPath().lastIndexOf("/") + 1);
    }

    public boolean isFile() {
        return this.url.getProtocol().equals("file");
    }

    public boolean matches(String url) {
        // Compares against the rebuilt URL, so a string still holding its referrer parameter does
        // not match.
        return this.url.toString().equals(url);
    }

    @Override
    public String toString() {
        return this.url.toString();
    }

    // handle referrer and truncate URL

    private void handleReferrer() throws UnsupportedEncodingException, MalformedURLException {
        referrer = REFERRER_NONE;

        // page.html?a=1&referrer=WebView&b=2 becomes page.html?a=1&b=2 with REFERRER_WEBVIEW.
        if (this.url.getQuery() != null) {
            String parsedQueryString = "";

            for (Map.Entry<String, String> entry : splitUrlQueryString(this.url).entrySet()) {
                if (entry.getKey().equals("referrer")) {
                    // Unknown referrer values leave REFERRER_NONE, but the parameter is still
                    // removed.
                    switch (entry.getValue()) {
                        case "Safari":
                        case "External":
                            referrer = REFERRER_EXTERNAL;
                            break;
                        case "ZenvaLin":
                        case "Baker":
                            referrer = REFERRER_MODALLY;
                            break;
                        case "WebView":
                            referrer = REFERRER_WEBVIEW;
                            break;
                    }
                } else {
                    // the split decoded them: encoded again so the query keeps its parameters
                    parsedQueryString += URLEncoder.encode(entry.getKey(), "UTF-8") + "=" + URLEncoder.encode(entry.getValue(), "UTF-8") + "&";
                }
            }

            if (!parsedQueryString.isEmpty()) {
                // Drops the trailing "&"; when referrer was the only parameter the string stays
                // empty and the "?" disappears too.
                parsedQueryString = "?" + parsedQueryString.substring(0, parsedQueryString.length() - 1);
            }

            // The raw query is cut out of the full URL text and the rebuilt one put in its place.
            this.url = new URL(url.toString().replace("?" + url.getQuery(), parsedQueryString));
        }
    }

    private Map<String, String> splitUrlQueryString(URL url) throws UnsupportedEncodingException {
        Map<String, String> query_pairs = new LinkedHashMap<>();
        String query = url.getQuery();
        // Pairs without "=" are dropped, the first value of a repeated key wins, and LinkedHashMap
        // keeps the original order.
        String[] pairs = query.split("&");

        if (pairs.length > 0) {
            for (String pair : pairs) {
                int idx = pair.indexOf("=");

                if (idx > -1) {
                    if (!query_pairs.containsKey(URLDecoder.decode(pair.substring(0, idx), "UTF-8"))) {
                        query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
                    }
                }
            }
        }

        return query_pairs;
    }

}
