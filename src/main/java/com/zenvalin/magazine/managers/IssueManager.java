/*
 * Keeps the app's catalogue of magazine issues behind one shared instance. processData turns a
 * JSON array into Issue objects keyed by name and fills in prices cached in a private price.json
 * file. It then asks InAppPurchaseManager to fetch store details for paid issues and
 * subscriptions. updateIssuePrice and updateIssueSubscriptions read those details back later,
 * write changed prices to the file and notify the registered listener. Each processData call
 * rebuilds the downloaded and favourited lists and the categories, and other methods can adjust
 * them one issue at a time.
 */
package com.zenvalin.magazine.managers;

import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.zenvalin.magazine.models.Bundle;
import com.zenvalin.magazine.models.Issue;
import com.zenvalin.magazine.models.Reader;
import com.zenvalin.magazine.models.ShelfStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IssueManager {
  private static final String TAG = "IssueManager";
  private static final IssueManager ourInstance = new IssueManager();
  /**
   * Set true during updateData or processDataPurchased; only the constructor and deleteIssues set
   * these flags back to false.
   */
  boolean isIssueDownloaded;
  boolean isIssuePurchased;
  boolean isHasPriceIssues;
  /**
   * Null until processData or deleteIssues has run.
   */
  private List<String> categories;
  private IssueManagerListener mListener;
  /**
   * Keyed by issue name, so two entries with the same name keep only the later one; updateData
   * replaces the whole map rather than mutating it.
   */
  private ConcurrentHashMap<String,Issue> issueMap;
  private List<Issue> downloadedIssues;
  private List<Issue> favouritedIssues;
  private List<ProductDetails> purchaseSkus;
  private List<ProductDetails> subscriptionSkus;
  /**
   * Holds one entry per paid issue, so a product id shared by several issues appears more than
   * once.
   */
  private ArrayList<String> purchaseProductIds;
  private ArrayList<String> subscriptionProductIds;

  // local file with on-device price
  private final String LOCAL_DATA_ISSUES_PRICE_FILE = "price.json";

  // custom action for issue
  private final String ON_DELETE_CUSTOM_ACTION_KEY = "on_delete";
  /**
   * Value of the on_delete custom action that triggers clearing the reader's message queue.
   */
  private final String ON_DELETE_REMOVE_PUSH_QUEUE = "REMOVE_PUSH_QUEUE";

  /**
   * Only these fields are set here; categories, product id lists and product detail lists stay
   * null until deleteIssues or processData.
   */
  public IssueManager() {
    this.issueMap = new ConcurrentHashMap<>();
    this.downloadedIssues = new ArrayList<>();
    this.favouritedIssues = new ArrayList<>();
    this.isIssueDownloaded = false;
    this.isIssuePurchased = false;
    this.isHasPriceIssues = false;
  }

  public static IssueManager getInstance() {
    return ourInstance;
  }

  // callback listener to notify on asynchronous price loading
  public void setListener( IssueManagerListener pListener) {
    this.mListener = pListener;
  }

  // clears all issues
  public void deleteIssues() {
    // Unlike the constructor, also gives every list field an empty value, so getters return empty
    // lists instead of null afterwards.
    this.issueMap = new ConcurrentHashMap<>();
    this.downloadedIssues = new ArrayList<>();
    this.favouritedIssues = new ArrayList<>();
    this.categories = new ArrayList<>();
    this.purchaseProductIds = new ArrayList<>();
    this.subscriptionProductIds = new ArrayList<>();
    this.purchaseSkus = new ArrayList<>();
    this.subscriptionSkus = new ArrayList<>();
    this.isIssueDownloaded = false;
    this.isIssuePurchased = false;
    this.isHasPriceIssues = false;
  }

  // process issues data
  public void processData(JSONArray pData) {
    // Order matters: updateData rebuilds purchaseProductIds, which fetchIssuePrice reads, and the
    // new issueMap, which extractIssuesCategories walks. A JSONException from updateData skips the
    // other steps and leaves issueMap unchanged, since the map is swapped only at its end.
    if (pData == null) return;
    try {
      this.updateData( pData );
      this.fetchIssueSubscriptions();
      this.fetchIssuePrice();
      this.extractIssuesCategories();
    } catch (JSONException pE) {
      pE.printStackTrace();
    }
  }

  // process purchased issues data
  public void processDataPurchased(JSONArray pData) {
    // pData holds store product ids; every issue with a matching id is marked purchased. For
    // example, ["a","b"] where two issues use "a" and none use "b" gives a list of two issues; the
    // listener is called only when that list is not empty.
    if (pData == null) return;
    try {
      final List<Issue> purchasedIssues = new ArrayList<>();
      for ( int i = 0; i < pData.length(); i++) {

        final String productId = pData.getString(i);
        final List<Issue> issues = this.getIssuesByProductId(productId);
        for (Issue issue: issues) {
          if (null == issue) continue;

          issue.setPurchased(true);

          // Status is read again after setPurchased so the stored status comes from the updated
          // flag.
          final String issueStatus = issue.getIssueStatus();
          issue.setStatus(issueStatus);
          purchasedIssues.add(issue);
        }
      }

      if (purchasedIssues.size() > 0) {
        this.isIssuePurchased = true;

        if (this.mListener != null) {
          mListener.onIssuesPurchasedListLoaded( purchasedIssues);
        }
      }
    } catch (JSONException pE) {
      pE.printStackTrace();
    }
  }

  // updates issues list
  private void updateData(JSONArray pData) throws JSONException {
    // Loaded first so lastUpdatedForIssue below reads current shelf data.
    ShelfStatus.getInstance().load();
    // isHasPriceIssues and isIssueDownloaded are not cleared here, so a true value from an earlier
    // call survives.
    this.downloadedIssues = new ArrayList<>();
    this.favouritedIssues = new ArrayList<>();
    this.purchaseProductIds = new ArrayList<>();

    // Filled completely and swapped in at the end, so readers of issueMap see either the old or
    // the new set, never a half-built one.
    final ConcurrentHashMap<String,Issue> newIssueMap = new ConcurrentHashMap<>();

    // load existing price data with ids for getting price label early
    final JSONObject priceData = this.loadIssuesPrice();
    // Cached prices let paid issues show a price label before the store details arrive.
    final boolean isPriceDataAvailable = ( priceData != null && priceData.length() > 0);

    for (int i = 0; i < pData.length(); i++) {

      // create issue
      final JSONObject issueData = new JSONObject(pData.getString(i));
      final Issue issue = new Issue( issueData );
      final String issueName = issue.getName();
      final String productId = issue.getProductId();

      // if issue+product id & unlock type is paid
      if ( productId != null && issue.getUnlockType().equals("paid")) {
        this.isHasPriceIssues = true;
        this.purchaseProductIds.add(productId);

        // get price value from local price file
        if (isPriceDataAvailable) {
          final String priceLabel = ( priceData.has(productId) ? priceData.getString( productId) : null );
          if (priceLabel != null) {
            issue.setPrice(priceLabel);
          }
        }
      }

      // is there categories?
      final List<String> categories = new ArrayList<>();
      issue.setCategories(categories);
      if ( issueData.has("categories")) {
        final JSONArray data = issueData.getJSONArray("categories");
        final List<String> list = new ArrayList<>();
        for (int j = 0; j < data.length(); j++) {
          String category = data.get(j).toString();
          list.add(category);
        }
        issue.setCategories(list);
      }

      // is there screenshots?
      if ( issueData.has("screenshots")) {
        final JSONArray screenshots = issueData.getJSONArray("screenshots");
        final List<String> list = new ArrayList<>();
        for (int j = 0; j < screenshots.length(); j++) {
          String screenshot = screenshots.get(j).toString();
          list.add(screenshot);
        }
        issue.setScreenShots(list);
      }

      // is there preview urls?
      if ( issueData.has("preview_urls")) {
        final JSONArray previews = issueData.getJSONArray("preview_urls");
        final List<String> list = new ArrayList<>();
        for (int j = 0; j < previews.length(); j++) {
          String preview = previews.get(j).toString();
          list.add( preview );
        }
        issue.setPreviewUrls(list);
      }

      // if there was last updated available update issue state with last updated time
      final long lastUpdated = ShelfStatus.getInstance().lastUpdatedForIssue(issue.getName());
      // A stored timestamp of 0 means none is known, so no update is flagged; for example, stored
      // 1000 and issue 1200 flags an update, while stored 1200 does not.
      if (lastUpdated != 0 && lastUpdated != issue.getLastUpdated()) {
        issue.setUpdateAvailable(true);
      }

      // set favourited state (if any)
      final boolean favourited = FavouriteManager.getInstance().isIssueFavourited(issueName);
      issue.setFavourited(favourited);
      if (favourited) {
        this.favouritedIssues.add(issue);
      }

      // set up the issue status
      final String status = issue.getIssueStatus();
      issue.setStatus(status);
      if (status.equals("downloaded")) {
        this.isIssueDownloaded = true;
        // getDownloadedIssues returns the list just reset above, so this appends to the new list.
        this.getDownloadedIssues().add(issue);
      }

      // keep the existing issue if it is still downloading
      final Issue existing = this.issueMap.get( issueName);
      // An issue that is still downloading keeps its existing object, so code holding that object
      // during the download stays attached to the entry in the map.
      if (existing != null && existing.isIssueDownloading()) {
        newIssueMap.put(issueName, existing);
        continue;
      }

      // update list of issues
      newIssueMap.put(issueName, issue);
    }
    this.issueMap = newIssueMap;
  }

  // fetch subscription product details
  private void fetchIssueSubscriptions() {
    // Rebuilt on each call; if a JSONException stops the loop, the ids read before it are still
    // used.
    this.subscriptionProductIds = new ArrayList<>();
    try {
      final Bundle bundle = Bundle.getInstance();
      final JSONArray appSubscriptionIds = bundle.getAppSubscriptions();
      if (null != appSubscriptionIds) {
        for (int j = 0; j < appSubscriptionIds.length(); j++) {
          this.subscriptionProductIds.add(appSubscriptionIds.getString(j));
        }
      }
    } catch (JSONException pE) {
      pE.printStackTrace();
    }

    // With no subscription ids, no store fetch is made.
    if (this.subscriptionProductIds.size() == 0) return;
    InAppPurchaseManager.getInstance().fetchSubscriptionsProductDetails(this.subscriptionProductIds);
  }

  // update subscription details
  public void updateIssueSubscriptions() {
    // Needs subscriptionProductIds to be non-null, which fetchIssueSubscriptions or deleteIssues
    // provides.
    if (this.subscriptionProductIds.size() > 0) {
      this.subscriptionSkus = new ArrayList<>();
      this.subscriptionSkus = InAppPurchaseManager.getInstance().getSubscriptionsProductDetails(this.subscriptionProductIds);
    }

    // notify that the issues list is loaded
    if (this.mListener != null) {
      this.mListener.onIssuesListLoaded();
    }
  }

  // fetch product information
  private void fetchIssuePrice() {
    // No store request when there are no paid issues.
    if (this.purchaseProductIds.size() == 0) return;
    InAppPurchaseManager.getInstance().fetchPurchasesProductDetails(this.purchaseProductIds);
  }

  // update price and status
  public void updateIssuePrice() {
    // Store details are read back per product. An issue is reported when its price is new or
    // differs from the cached one, or when its status changes; the cache file is rewritten only if
    // at least one issue was reported.
    if (this.purchaseProductIds.size() > 0) {
      this.purchaseSkus = new ArrayList<>();
      this.purchaseSkus = InAppPurchaseManager.getInstance().getPurchasesProductDetails(this.purchaseProductIds);

      // load existing price data and update available
      JSONObject priceData = this.loadIssuesPrice();
      // A missing or unreadable cache counts as empty, so every priced issue is reported the first
      // time.
      if (priceData == null) {
        priceData = new JSONObject();
      }

      // list of updated issues
      final List<Issue> updateIssues = new ArrayList<>();

      final List<ProductDetails> details = this.purchaseSkus;
      for ( ProductDetails detail : details ) {
        if (detail == null) continue;

        final String productId = detail.getProductId();
        // A product without one-time purchase offer details throws NullPointerException here,
        // which this method does not catch.
        final String price = Objects.requireNonNull(detail.getOneTimePurchaseOfferDetails()).getFormattedPrice();

        // several issues can use the same sku; each is compared with the price cached before
        // this update
        final List<Issue> issues = this.getIssuesByProductId(productId);
        final String cachedPrice = priceData.optString(productId, null);
        for (Issue issue: issues) {
          if (null == issue) continue;

          // Read before the purchase flag and price change, so the comparison below can detect a
          // status change caused by them.
          final String oldStatus = issue.getIssueStatus();

          // update of purchase status
          if (InAppPurchaseManager.getInstance().isPurchased( productId)) {
            issue.setPurchased(true);
          }

          // update issue status model with new price
          issue.setProductDetails( detail );
          issue.setPrice( price );

          final String newStatus = issue.getIssueStatus();
          issue.setStatus( newStatus );

          try {

            final String issueProductId = issue.getProductId();

            // check price existence
            String itemPrice = cachedPrice;

            // update price if we have new value or status is updated
            if ( itemPrice == null || !itemPrice.equals(price) || !oldStatus.equals(newStatus)) {
              updateIssues.add(issue);
              priceData.put(issueProductId, price);
            }
          } catch (JSONException pE) {
            pE.printStackTrace();
          }
        }

      }

      // update for new data templates
      if (updateIssues.size() > 0) {

        // update price and save to file
        this.saveIssuesPrice( priceData);

        if (this.mListener != null) {
          mListener.onIssuesPriceLoaded(updateIssues);
        }
      }
    }
  }

  // save price data in joined object
  public void saveIssuesPrice(JSONObject pData) {
    // Replaces the whole file each time; getBytes uses the platform default charset, which is
    // UTF-8 on Android.
    try {
      try (FileOutputStream fileout = ApplicationManager.getInstance().getApplicationContext().openFileOutput(this.LOCAL_DATA_ISSUES_PRICE_FILE, Context.MODE_PRIVATE)) {
        fileout.write( pData.toString().getBytes() );
      }
    } catch (IOException pE) {
      pE.printStackTrace();
    }
  }

  // load price file from local storage and convert to json object
  private String loadIssuesPriceFile() throws IOException {
    // Returns null when the file does not exist; otherwise lines are joined without line breaks,
    // which JSON parsing does not need.
    StringBuilder json = new StringBuilder();
    if (this.isLocalIssuesPriceCacheAvailable()) {
      FileInputStream fis = ApplicationManager.getInstance().getApplicationContext().openFileInput(this.LOCAL_DATA_ISSUES_PRICE_FILE);
      InputStreamReader isr = new InputStreamReader(fis);
      // Closing the BufferedReader also closes the wrapped reader and file stream.
      try (BufferedReader bufferedReader = new BufferedReader( isr )) {
        for (String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine()) {
          json.append(line);
        }
      }

      return json.toString();
    }
    return null;
  }

  // load issues price data from local app files and create json
  public JSONObject loadIssuesPrice() {
    // Returns null when the file is missing, unreadable or not valid JSON; callers treat null as
    // an empty cache.
    try {
      final String data = this.loadIssuesPriceFile();
      if (data != null) return new JSONObject(data );
    } catch (JSONException | IOException pE ) {
      pE.printStackTrace();
    }
    return null;
  }

  // check for local file availability
  public boolean isLocalIssuesPriceCacheAvailable() {
    final File file = this.getLocalIssuesPriceFile();
    return (file != null && file.exists());
  }

  // get the path to the local json data file
  private File getLocalIssuesPriceFile() {
    final Context pContext = ApplicationManager.getInstance().getApplicationContext();
    // Resolves the name inside the app's private files directory, the same place openFileOutput
    // writes to.
    return pContext.getFileStreamPath(this.LOCAL_DATA_ISSUES_PRICE_FILE);
  }

  // extract categories
  private void extractIssuesCategories() {
    // Collects each distinct category once across all issues and sorts them in natural,
    // case-sensitive String order, so "Zoo" comes before "art".
    final List<String> newCategories = new ArrayList<>();
    for ( Issue issue : this.issueMap.values()) {
      final List<String> categories = issue.getCategories();
      for ( String category : categories ) {
        if (!newCategories.contains(category)) {
          newCategories.add(category);
        }
      }
    }

    // sort categories
    Collections.sort(newCategories);
    this.categories = newCategories;
  }

  // get list of categories
  public List<String> getCategories() {
    return this.categories;
  }

  // get one particular subscription by product id
  public Purchase getSubscriptionDetails( String productId) {
    return InAppPurchaseManager.getInstance().getSubscriptionDetails(productId);
  }

  // get list of subscription products after they have been fetched
  public List<ProductDetails> getSubscriptionProducts() {
    // Null until updateIssueSubscriptions has run with subscription ids, or deleteIssues has run.
    return this.subscriptionSkus;
  }

  // get list of available issues ordered by date in descending order
  public List<Issue> getIssues() {
    // Returns a new list on each call, newest issue first; each issue must have a non-null date
    // for the comparator.
    final ArrayList<Issue> issues = new ArrayList<>( this.issueMap.values());
    Collections.sort(issues, (pO1, pO2) -> pO2.getObjDate().compareTo(pO1.getObjDate()));
    return issues;
  }

  // get an issue that can be purchased using Google Play by product id
  public Issue getIssueByProductId( String productId ){
    // Walks issues newest first, so when several issues share a product id the newest one is
    // returned.
    for (Issue issue : this.getIssues()) {
      if (issue.getProductId() != null && issue.getProductId().equals(productId)) {
        return issue;
      }
    }
    return null;
  }

  // get list of issues associated with store product id
  private List<Issue> getIssuesByProductId(String productId ){
    final List<Issue> issues = new ArrayList<>();
    for (Issue issue : this.getIssues()) {
      if (issue.getProductId() != null && issue.getProductId().equals(productId)) {
        issues.add(issue);
      }
    }
    return issues;
  }

  // get list of issues associated with store product ids
  public List<Issue> getIssuesByProductIds(JSONArray data ){
    // An id that appears twice in data adds its issues twice; an unreadable element is skipped and
    // the rest are still matched.
    final List<Issue> issues = new ArrayList<>();
    for (int i = 0; i < data.length(); i++) {
      try {
        final String pid = data.getString( i);
        for (Issue issue : this.getIssues()) {
          if (issue.getProductId() != null && issue.getProductId().equals(pid)) {
            issues.add(issue);
          }
        }
      } catch (JSONException pE) {
        pE.printStackTrace();
      }
    }
    return issues;
  }

  // get a reference to the issue object from given name
  public Issue getIssueByName(String name) {
    // Exact name match; null when no issue has that name.
    return this.issueMap.get(name);
  }

  // get a reference to the issue object by an id
  public Issue getIssueById(String idLike ) {
    // Matches an issue by its own id, its locale parent id or its folder id. Issues are checked
    // newest first and the first match wins; each of the three ids must be non-null.
    if ( idLike != null ) {
      for (Issue issue : this.getIssues()) {

        final String issueId = issue.getID();
        if ( issueId.equals( idLike )) {
          return issue;
        }

        final String parentId = issue.getLocaleParentId();
        if ((parentId.equals(idLike))) {
          return issue;
        }

        final String folderId = issue.getFolderId();
        if ((folderId.equals(idLike))) {
          return issue;
        }
      }
    }
    return null;
  }

  public boolean isHasPriceIssues() {
    return this.isHasPriceIssues;
  }

  public boolean isIssueDownloaded() {
    return this.isIssueDownloaded;
  }

  public boolean isIssuePurchased() {
    return this.isIssuePurchased;
  }

  public void updateDownloadedIssue( Issue issue) {
    // Adds or removes this one issue to match its status; contains and remove rely on Issue
    // equality.
    if ( issue.getStatus().equals("downloaded")) {
      if (!this.getDownloadedIssues().contains(issue)) {
        this.getDownloadedIssues().add(issue);
      }
    } else if (this.getDownloadedIssues().contains( issue)) {
      this.getDownloadedIssues().remove( issue);
    }
  }

  public List<Issue> getDownloadedIssues() {
    return this.downloadedIssues;
  }

  public void updateFavouritedIssue( Issue issue) {
    // Adds or removes this one issue to match its favourited flag, without adding duplicates.
    if ( issue.isFavourited()) {
      if (!this.favouritedIssues.contains(issue)) {
        this.favouritedIssues.add(issue);
      }
    } else {
      this.favouritedIssues.remove( issue);
    }
  }

  public List<Issue> getFavouritedIssues() {
    return this.favouritedIssues;
  }

  // issue deleted by user
  public void onDeleteIssue(Issue issue) {
    // Acts only for issues with a custom action while a reader session exists; an action without
    // an on_delete entry throws JSONException, which is caught, so nothing happens.
    if (issue == null || issue.getCustomAction() == null) return;

    // make sure user is valid
    final Reader reader = Reader.getInstance();
    if (!reader.isUserSession()) return;

    // check for actions
    final JSONObject action = issue.getCustomAction();

    try {
      // is on_delete action?
      final String onDeleteAction = action.getString(ON_DELETE_CUSTOM_ACTION_KEY);
      if ( onDeleteAction.equals(ON_DELETE_REMOVE_PUSH_QUEUE)) {
        this.deleteIssueMessageQueue(issue);
      }
    } catch (JSONException pE) {
      pE.printStackTrace();
    }
  }

  // clear message queue on delete issue
  private void deleteIssueMessageQueue(Issue issue) {
    // The session is checked again here because this method reads the reader's token and custom
    // data.
    if (issue == null) return;

    final Reader reader = Reader.getInstance();
    if (!reader.isUserSession()) return;

    final JSONObject customData = reader.customData;
    if (customData == null) return;

    try {
      // Throws JSONException when customData has no "aboNum", so no request is sent.
      final String uid = customData.getString("aboNum");

      final String userToken = reader.token;

      if (uid != null && userToken != null) {

        // setup request data
        final Map<String, Object> data = new HashMap<>();
        data.put("uid", uid);
        data.put("authenticationToken", userToken);

        // start async post request to clear message queue
        final Map<String, Object> params = new HashMap<>();
        // Request body has the form {"data": {"uid": ..., "authenticationToken": ...}}.
        params.put("data", data);

        // send request
        NetworkManager.getInstance().clearMessageQueue(params, new NetworkManager.NetworkManagerCallback() {
          @Override
          public void onNetworkManagerResponse(Object pResponse) {
            Log.d(TAG, "onNetworkManagerResponse = " + pResponse);
          }
          @Override
          public void onNetworkManagerFailure(Throwable pError) {
            Log.e(TAG, "onNetworkManagerFailure = " + pError.toString());
            LogManager.getInstance().addLog("warning", "Redeem", "clearMessageQueue: request failed with error = " + pError.getLocalizedMessage());
          }
        });
      }
    } catch (JSONException pE) {
      pE.printStackTrace();
    }
  }

  /**
   * Callbacks run from processDataPurchased, updateIssueSubscriptions and updateIssuePrice.
   */
  public interface IssueManagerListener {
    void onIssuesListLoaded();
    void onIssuesPriceLoaded(List<Issue> issues);
    void onIssuesPurchasedListLoaded( List<Issue> issues);
  }
}
