/*
 * Fetches pages of articles through NetworkManager and stores them locally through
 * ArticleStreamingContentManager, keeping the paging state in a singleton. downloadArticles
 * compares the requested category with the previous one. When the reply arrives, it passes the raw
 * records to the caller and then stores them with updateData. The first load or a change of
 * category replaces the whole store, and later pages are merged into it. After each store,
 * articles and articlesOffset describe what is stored and articlesTotal holds the server's count,
 * which isNeedLoadMoreArticles compares.
 */
package com.zenvalin.magazine.managers;

import android.util.Log;

import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleManager {

	public static final String TAG = "StoryManager";

	public JSONArray articles = new JSONArray();
	public Integer articlesTotal = 0;
	public Integer articlesOffset = 0;
	private Integer categoryId = 0;
	/**
	 * Keeps its last value when params has no category_id, so such a request is compared against
	 * the previous category.
	 */
	int paramCategoryId = 0;
	private Boolean isInitialLoad = true;
	boolean isRequestArticleDifferentCategory;
	private ArticleListener mListener;

	private static final ArticleManager ourInstance = new ArticleManager();

	static public ArticleManager getInstance() {
		return ourInstance;
	}

	private ArticleManager() {

	}

	public void processData(JSONObject data) {
		if (data == null){
			return;
		}
		try {
			updateData(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void updateData(JSONObject data) throws JSONException {
		JSONArray records = data.getJSONArray("records");
		if(isInitialLoad || isRequestArticleDifferentCategory){
			ArticleStreamingContentManager.getInstance().replaceArticlesData(records);
			isInitialLoad = false;
		}else {
			ArticleStreamingContentManager.getInstance().processArticlesData(records);
		}
		articles = loadLocalArticles();
		// isInitialLoad is already false here, because the branch above clears it on the first
		// load, so the offset is the number of stored articles.
		articlesOffset = isInitialLoad ? 0 : articles.length();
		articlesTotal = data.getInt("total");
	}

	public void downloadArticles(Map<String,String> params, ArticleListener callback){

		// params must be mutable, since a category id of 0 is removed from it before the request;
		// a non-numeric id makes parseInt throw.
		if (params.containsKey("category_id")){
			//A category id of 0 requests articles of all categories
			paramCategoryId = Integer.parseInt(Objects.requireNonNull(params.get("category_id")));
			if(paramCategoryId == 0){
				params.remove("category_id");
			}
		}

		// Example: last category 3 and requested 5 gives true, categoryId becomes 5, and the next
		// reply replaces the store instead of merging into it.
		isRequestArticleDifferentCategory = !categoryId.equals(paramCategoryId);
		if (isRequestArticleDifferentCategory) {
			categoryId = paramCategoryId;
		}

		NetworkManager.getInstance().appStories(params, new NetworkManager.NetworkManagerCallback() {
			@Override
			public void onNetworkManagerResponse(Object result) {
				JSONObject jsonObject = (JSONObject) result;
				JSONArray jsonArray = null;
				try {
					jsonArray = jsonObject.getJSONArray("records");
					if (callback != null){
						// The listener receives this page before it is stored, so articles and
						// articlesOffset still hold the previous state during the call.
						callback.onArticlesLoaded(jsonArray);
					}
					updateData(jsonObject);

				} catch (JSONException e) {
					e.printStackTrace();
					// A reply without records is a failure; once records were handed over, the
					// listener has had its answer.
					if (callback != null && jsonArray == null) {
						callback.onArticlesLoadedFailure(e);
					}
				}
			}

			@Override
			public void onNetworkManagerFailure(Throwable throwable) {
				Log.e(TAG, "DownloadStoriesError = " + throwable.getMessage());
				if (callback != null){
					callback.onArticlesLoadedFailure(throwable);
				}
				LogManager.getInstance().addLog("warning", "ArticleReader", "downloadArticles: failed with error = " + throwable.getLocalizedMessage());

			}
		});
	}

	private JSONArray loadLocalArticles(){
		return ArticleStreamingContentManager.getInstance().getArticlesData();
	}

	public void deleteArticles() {
		ArticleStreamingContentManager.getInstance().deleteArticles();
	}

	/**
	 * Example: a total of 40 with 20 stored gives true; once 40 are stored it gives false.
	 */
	public Boolean isNeedLoadMoreArticles(){
		return articlesTotal > articlesOffset;
	}

	public interface ArticleListener {
		void onArticlesLoaded(JSONArray records);
		void onArticlesLoadedFailure(Throwable throwable);
	}

	public void setListener(ArticleListener listener){
		mListener = listener;
	}

	public ArticleListener getListener(){
		return mListener;
	}
}
