/*
 * Lets JavaScript in the issue page drive native features through one entry point, postMessage,
 * which takes a JSON string with a "type", a "name" and an optional "request" object. Messages of
 * type "request" carry a "requestId" and get their answer by loading a javascript: URL that calls
 * ZenvalinApiResponse(requestId, result) in the page. Messages of type "event" only cause side
 * effects: analytics, sharing, closing, opening links, showing or hiding the action bar, saving
 * cache data. The held activity and web view are the shared state; page-facing work is posted to
 * the activity's UI thread because JavaScript interface calls arrive on another thread.
 */
package com.zenvalin.webview;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.amway.mobile.eu.R;
import com.zenvalin.magazine.activities.IssueActivity;
import com.zenvalin.magazine.managers.AnalyticManager;
import com.zenvalin.magazine.managers.ImageManager;
import com.zenvalin.magazine.managers.LocalDataManager;
import com.zenvalin.magazine.managers.PushNotificationManager;
import com.zenvalin.magazine.managers.ShareManager;
import com.zenvalin.magazine.managers.StorageManager;
import com.zenvalin.magazine.models.ShareItem;
import com.zenvalin.magazine.utils.helper.FileHelper;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most branches check issueActivity and zenvalinWebView for null before use, so a response or
 * screen action is dropped when either is missing.
 */
public class ZenvalinApi {

    IssueActivity issueActivity;
    ZenvalinWebView zenvalinWebView;

    /**
     * Package-private, so only code in this package creates the bridge and binds it to one
     * activity and one web view.
     */
    ZenvalinApi(IssueActivity issueActivity, ZenvalinWebView zenvalinWebView) {
        this.issueActivity = issueActivity;
        this.zenvalinWebView = zenvalinWebView;
    }

    /**
     * Copies each top-level key of the object into a Bundle as a string, so {"page":"3"} becomes a
     * bundle entry "page" with "3"; an empty object gives an empty bundle.
     */
    private Bundle jsonToBundle(JSONObject jsonData) throws JSONException {

        Bundle bundle = new Bundle();

        Iterator<String> iter = jsonData.keys();
        while (iter.hasNext()) {
            String key = iter.next();

            String value = jsonData.getString(key);

            bundle.putString(key, value);
        }

        return bundle;
    }

    //region test

    public void shareImage(){
        // The asset text is base64 image data; decoding writes it to a file with the given name
        // and returns its path, or null, in which case nothing is shared.
        String encoded_image = FileHelper.getStringFromAsset("shareImage");
        String shareImagePath = ImageManager.getInstance().decodeImageFromBase64String(encoded_image, "wellness-program.jpg");

        if(shareImagePath != null) {
            ShareItem item = new ShareItem("https://www,publisher.example", "Testing Share from XPerience", shareImagePath);
            ShareManager.getInstance().share(issueActivity, item);
        }
    }

    //endregion

    //region postMessage

    @JavascriptInterface
    public boolean postMessage(String data) throws JSONException {

        // Parsing happens outside the try, so a malformed message throws JSONException to the
        // caller instead of returning false.
        JSONObject jsonData = new JSONObject(data);

        Log.d("ZenvalinWebView", "get postMessage = " + jsonData);

        // parse json object for details

        try {
            // getString throws when "type" is absent, which lands in the catch and returns false.
            String type = jsonData.getString("type");

            JSONObject requestData;
            // An absent "request" becomes an empty object, so later field reads throw
            // JSONException and return false rather than failing on null.
            if (jsonData.has("request")) {
                requestData = jsonData.getJSONObject("request");
            } else {
                requestData = new JSONObject();
            }

            if (type == null) {
                return false;
            }

            if (type.equals("request")) {
                // The id is echoed back so the page can match each response to its call; requestId
                // 7 with token abc gives javascript:ZenvalinApiResponse(7, "abc");
                int requestId = jsonData.getInt("requestId");
                String name = jsonData.getString("name");

                if (name.equals("requestPushPermissions")) {
                    // JSONObject.quote wraps the token in double quotes and escapes it, so the
                    // page receives a string literal.
                    String javascript = "javascript:ZenvalinApiResponse(" + requestId + ", " + JSONObject.quote(PushNotificationManager.getInstance().token) + ");";

                    //@ sending requestPushPermissions response to API

                    if (issueActivity != null && zenvalinWebView != null) {
                        // loadUrl is posted to the UI thread because this method runs on the
                        // bridge's background thread.
                        issueActivity.runOnUiThread(() -> {
                            zenvalinWebView.loadUrl(javascript);
                        });
                    }

                } else if (name.equals("loadData")) {

                    if (requestData != null) {

                        String filename = requestData.getString("filename");
                        if (filename != null) {

                            JSONObject cacheData = LocalDataManager.getInstance().loadCacheData(filename);
                            // The cache object is concatenated unquoted, so the page receives it
                            // as an object literal; a null result is written as the word null.
                            String javascript = "javascript:ZenvalinApiResponse(" + requestId + ", " + cacheData + ");";

                            //@ sending loadData response to API

                            if (issueActivity != null && zenvalinWebView != null) {
                                issueActivity.runOnUiThread(() -> {
                                    zenvalinWebView.loadUrl(javascript);
                                });
                            }
                        }
                    }

                } else if (name.equals("login")) {

                    if (issueActivity != null) {

                        //@ sending login response to API

                        issueActivity.signInRequestId = requestId;
                        // Only the id is stored on the activity before the sign-in screen opens;
                        // this branch sends no response itself.
                        issueActivity.runOnUiThread(() -> {
                            issueActivity.openSignInScreen();
                        });
                    }
                } else if (name.equals("setItem")) {

                    String key = requestData.getString("key");
                    String value = requestData.getString("value");

                    if (key != null && value != null) {

                        // A reply with only the id tells the page the value was stored.
                        StorageManager.getInstance().setItemForKey(key, value);

                        //@ sending setItem response to API

                        String javascript = "javascript:ZenvalinApiResponse(" + requestId + ");";

                        if (issueActivity != null && zenvalinWebView != null) {
                            issueActivity.runOnUiThread(() -> {
                                zenvalinWebView.loadUrl(javascript);
                            });
                        }
                    }


                } else if (name.equals("getItem")) {

                    String key = requestData.getString("key");

                    if (key != null) {

                        String value = StorageManager.getInstance().itemForKey(key);
                        // Starts as a null reply so a key with no stored value still answers the
                        // page.
                        String javascript = "javascript:ZenvalinApiResponse(" + requestId + ", null);";

                        if (value != null) {
                            //@ sending getItem response to API, value escaped as a JS string literal

                            javascript = "javascript:ZenvalinApiResponse(" + requestId + ", " + JSONObject.quote(value) + ");";
                        }

                        // Copied into an unchanging variable because javascript is reassigned
                        // above and a lambda can only capture effectively final locals.
                        String finalJavascript = javascript;
                        if (issueActivity != null && zenvalinWebView != null) {
                            issueActivity.runOnUiThread(() -> {
                                zenvalinWebView.loadUrl(finalJavascript);
                            });
                        }
                    }

                } else if (name.equals("removeItem")) {

                    String key = requestData.getString("key");

                    if (key != null) {

                        StorageManager.getInstance().removeItemForKey(key);

                        //@ sending removeItem response to API

                        String javascript = "javascript:ZenvalinApiResponse(" + requestId + ");";

                        if (issueActivity != null && zenvalinWebView != null) {
                            issueActivity.runOnUiThread(() -> {
                                zenvalinWebView.loadUrl(javascript);
                            });
                        }
                    }

                } else if (name.equals("clear")) {

                    // Needs no request fields; the reply carries only the id.
                    StorageManager.getInstance().clear();

                    //@ sending clear response to API

                    String javascript = "javascript:ZenvalinApiResponse(" + requestId + ");";

                    if (issueActivity != null && zenvalinWebView != null) {
                        issueActivity.runOnUiThread(() -> {
                            zenvalinWebView.loadUrl(javascript);
                        });
                    }
                }
            } else if (type.equals("event")) {
                // Events never send a ZenvalinApiResponse reply.
                String name = jsonData.getString("name");

                if(name != null) {

                    if (name.equals("trackEvent")) {

                        if(requestData != null) {

                            // "parameters" must be an object; absent, it throws and the method
                            // returns false. The event name comes from request.name, not the
                            // top-level name:
                            // {"type":"event","name":"trackEvent","request":{"name":"page_view","parameters":{"page":"3"}}}
                            // logs page_view with page=3.
                            JSONObject parameters = requestData.getJSONObject("parameters");

                            if(parameters != null) {

                                //@ proceed to parse the parameters

                                Bundle firebaseAnalyticsParameters = jsonToBundle(parameters);

                                //@ proceed to parse the name

                                String firebaseAnalyticsName = requestData.getString("name");

                                if(firebaseAnalyticsName != null) {

                                    //@ forward parameters and name to analytics

                                    AnalyticManager.getInstance().logEvent(firebaseAnalyticsName, firebaseAnalyticsParameters);
                                }
                            }
                        }

                    } else if (name.equals("shareIssue")) {
                        if (issueActivity != null) {
                            // Sharing the whole issue is left to the activity.
                            issueActivity.share();
                        }

                    } else if (name.equals("shareUrl")) {
                        if (requestData != null) {

                            String url = requestData.getString("url");

                            if (url != null) {

                                ShareItem item = new ShareItem(url, null, null);
                                // Shares the URL alone, with no message or file.
                                ShareManager.getInstance().share(issueActivity, item);

                                // analytics

                                if (issueActivity != null) {
                                    // Logs share_page with the current issue's id, parent id and
                                    // folder id plus the shared URL.
                                    Bundle bundle = new Bundle();
                                    bundle.putString("issue_id", issueActivity.issue.getID());
                                    bundle.putString("issue_parent_id", issueActivity.issue.getLocaleParentId());
                                    bundle.putString("issue_folder_id", issueActivity.issue.getFolderId());
                                    bundle.putString("share_url", url);
                                    AnalyticManager.getInstance().logEvent("share_page", bundle);
                                }
                            }
                        }

                    } else if (name.equals("shareFile")) {
                        if (requestData != null) {

                            // Each field is read only if present, so missing ones stay null
                            // instead of throwing; "file" (base64 data) and "type" are required,
                            // "url" and "message" are optional.
                            String file = null;
                            if (requestData.has("file")) {
                                file = requestData.getString("file");
                            }

                            String type_ = null;
                            if (requestData.has("type")) {
                                type_ = requestData.getString("type");
                            }

                            String url = null;
                            if (requestData.has("url")) {
                                url = requestData.getString("url");
                            }

                            String message = null;
                            if (requestData.has("message")) {
                                message = requestData.getString("message");
                            }

                            if (file != null && type_ != null) {

                                // Types other than image and pdf are ignored and still return
                                // true.
                                if (type_.equals("image")) {

                                    // The decoded image is always written under the fixed name
                                    // share.jpg.
                                    String imagePath = ImageManager.getInstance().decodeImageFromBase64String(file, "share.jpg");

                                    if (imagePath != null) {
                                        ShareItem item = new ShareItem(url, message, imagePath);
                                        ShareManager.getInstance().share(issueActivity, item);
                                    }

                                } else if (type_.equals("pdf")) {

                                    // Uses share.pdf unless the page supplies "fileName".
                                    String fileNamePdf = "share.pdf";

                                    if (requestData.has("fileName")) {
                                        fileNamePdf = requestData.getString("fileName");
                                    }

                                    String pdfPath = ImageManager.getInstance().decodePdfFromBase64String(file, fileNamePdf);

                                    if (pdfPath != null) {
                                        // The four-argument ShareItem takes no image path and the
                                        // PDF path last.
                                        ShareItem item = new ShareItem(url, message, null, pdfPath);
                                        ShareManager.getInstance().share(issueActivity, item);
                                    }
                                }
                            }
                        }

                    } else if (name.equals("close")) {
                        // Finishing the activity is posted to the UI thread like every other
                        // screen change.
                        if (issueActivity != null) {
                            issueActivity.runOnUiThread(() -> {
                                issueActivity.finish();
                            });
                        }

                    } else if (name.equals("openUrl")) {
                        if (requestData != null) {

                            String url = requestData.getString("url");

                            if (url != null && issueActivity != null) {

                                // target is optional
                                String target = requestData.optString("target", null);

                                // A target of "_blank" asks the reader to confirm leaving the app;
                                // any other or missing target opens the link in the in-app modal.
                                issueActivity.runOnUiThread(() -> {
                                    if (target != null && target.equals("_blank")) {
                                        // Ask before opening URL in external browser
                                        new AlertDialog.Builder(issueActivity)
                                                .setMessage(issueActivity.getString(R.string.MESSAGE_ACTION_LEAVE_APP))
                                                .setNegativeButton(issueActivity.getString(R.string.TITLE_NO), null)
                                                .setPositiveButton(issueActivity.getString(R.string.TITLE_YES), (dialogInterface, i) -> {
                                                    // ACTION_VIEW lets the system pick an app that
                                                    // handles the URL, usually a browser.
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                    issueActivity.startActivity(intent);})
                                                .show();
                                    } else {
                                        // Open URL in modal
                                        issueActivity.openLinkInModal(url);
                                    }
                                });
                            }
                        }
                    } else if (name.equals("toggleNavigator")) {

                        // With "active" the bar is set explicitly; without it the current state is
                        // flipped.
                        if(requestData.has("active")) {

                            boolean active = requestData.getBoolean("active");

                            if(active) {

                                if (issueActivity != null) {
                                    issueActivity.runOnUiThread(() -> {
                                        issueActivity.showActionBar();
                                    });
                                }
                            }
                            else {

                                if (issueActivity != null) {
                                    issueActivity.runOnUiThread(() -> {
                                        issueActivity.hideActionBar();
                                    });
                                }
                            }

                        } else {

                            if (issueActivity != null) {
                                issueActivity.runOnUiThread(() -> {
                                    issueActivity.toggleActionBar();
                                });
                            }
                        }
                    } else if (name.equals("saveData") && requestData != null) {

                        // Both "filename" and the "data" object are required; the saved object is
                        // what a later loadData request with the same filename reads back.
                        String filename = requestData.getString("filename");
                        JSONObject dataObject = requestData.getJSONObject("data");

                        if (filename != null && dataObject != null) {
                            LocalDataManager.getInstance().saveCacheData(dataObject, filename);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A missing or wrongly typed field ends up here and the page gets false.
            e.printStackTrace();
            // a field the message needs is missing: the page is told it failed
            return false;
        }

        // True means the message was understood, including unknown names, not that the action
        // succeeded.
        return true;
    }

    //endregion
}
