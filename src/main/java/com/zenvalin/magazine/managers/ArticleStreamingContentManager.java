package com.zenvalin.magazine.managers;

import com.zenvalin.magazine.models.Article;
import com.zenvalin.magazine.models.ArticleDao;
import com.zenvalin.magazine.models.Asset;
import com.zenvalin.magazine.models.AssetDao;
import com.zenvalin.magazine.models.Category;
import com.zenvalin.magazine.models.CategoryDao;
import com.zenvalin.magazine.models.DaoSession;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleStreamingContentManager extends StreamingContentManager {

    private static final String TAG = "ArticleStreamingContent";

    /**
     * Prefix the html uses to point at an asset; each occurrence is replaced by the asset's local
     * file name.
     */
    private static final String ASSET_TAG = "asset://";

    public static final String ARTICLE_STATUS_REMOTE = "remote";
    public static final String ARTICLE_STATUS_UNLOCKABLE = "unlockable";

    /**
     * DAOs come from the application's DaoSession and are fetched once, when the singleton is
     * built.
     */
    private ArticleDao articleDao;
    private AssetDao assetDao;
    private CategoryDao categoryDao;

    private static final ArticleStreamingContentManager ourInstance = new ArticleStreamingContentManager();

    public static ArticleStreamingContentManager getInstance()
    {
        return ourInstance;
    }

    private ArticleStreamingContentManager() {

        DaoSession daoSession = ApplicationManager.getInstance().getDaoSession();
        articleDao = daoSession.getArticleDao();
        assetDao = daoSession.getAssetDao();
        categoryDao = daoSession.getCategoryDao();
    }

    /**
     * Merges one page: stored articles absent from jsonData are left alone. Entries are matched by
     * their "id", and an entry that fails to parse is skipped while the rest are still processed.
     */
    public void processArticlesData(JSONArray jsonData)
    {
        for (int i = 0; i < jsonData.length(); i++)
        {
            JSONObject articleObject = null;
            try
            {
                articleObject = jsonData.getJSONObject(i);

                Article article = articleDao.queryBuilder().where(ArticleDao.Properties.ArticleId.eq(articleObject.getLong("id"))).unique();

                if (article == null)
                {
                    addArticleFromData(articleObject);
                }

                else if (article.getArticleUpdated() != articleObject.getLong("updated_at"))
                {
                    // A changed updated_at means a full rebuild: the old asset files, asset rows
                    // and categories are deleted with the old article before the entry is added
                    // again.
                    deleteArticle(article);
                    addArticleFromData(articleObject);
                }
                else
                {

                    // An unchanged article only gets its unlock type refreshed; a missing
                    // unlock_type counts as "free".
                    String unlockType = articleObject.has("unlock_type") ? articleObject.getString("unlock_type") : "free";

                    article.setArticleUnlockType(unlockType);
                    articleDao.save(article);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Runs even when every entry failed, so assets left pending from earlier syncs are still
        // fetched.
        startDownloadingArticleAssets();

    }

    /**
     * A missing required key (id, cover, date, updated_at, info, thumb, title, url, assets,
     * categories or html) throws, and the exception is caught here; rows saved before that point
     * remain. The locale and folder fields are optional and may be JSON null.
     */
    private void addArticleFromData(JSONObject articleObject) {
        try {
            Article article = new Article();
            article.setArticleId(articleObject.getLong("id"));
            article.setArticleCover(articleObject.getString("cover"));
            article.setArticleDate(articleObject.getLong("date"));
            article.setArticleUpdated(articleObject.getLong("updated_at"));
            article.setArticleInfo(articleObject.getString("info"));
            article.setArticleThumb(articleObject.getString("thumb"));
            article.setArticleTitle(articleObject.getString("title"));
            article.setArticleUrl(articleObject.getString("url"));

            String unlockType = articleObject.has("unlock_type") ? articleObject.getString("unlock_type") : "free";
            article.setArticleUnlockType(unlockType);

            if (articleObject.has("locale") && !articleObject.isNull("locale")) {
                article.setArticleLocale(articleObject.getString("locale"));
            }

            if (articleObject.has("locale_parent_id") && !articleObject.isNull("locale_parent_id")) {
                article.setArticleLocaleParentId(articleObject.getString("locale_parent_id"));
            }

            if (articleObject.has("locale_type") && !articleObject.isNull("locale_type")) {
                article.setArticleLocaleType(articleObject.getString("locale_type"));
            }

            if (articleObject.has("folder_id") && !articleObject.isNull("folder_id")) {
                article.setArticleFolderId(articleObject.getString("folder_id"));
            }

            JSONObject assetsObject = articleObject.getJSONObject("assets");
            if (assetsObject != null) {

                Iterator<String> iterAssets = assetsObject.keys();
                while (iterAssets.hasNext()) {
                    String assetId = iterAssets.next();
                    JSONObject assetInfo = assetsObject.getJSONObject(assetId);
                    String assetExtension = assetInfo.getString("extension");
                    // Example: id "a1" with extension "jpg" gives "a1.jpg"; an empty extension
                    // leaves "a1".
                    String assetFileName = assetId;
                    if (assetExtension != null && assetExtension.length() > 0) {
                        assetFileName += "." + assetExtension;
                    }
                    // A name that resolves outside the assets folder, such as one containing
                    // "../", gets no asset row, so it is never downloaded or substituted in the
                    // html.
                    if (!isInsideAssetsFolder(assetFileName)) {
                        continue;
                    }
                    Asset asset = new Asset();
                    asset.setAssetId(assetId);
                    asset.setAssetType(assetInfo.getString("extension"));
                    asset.setAssetUrl(assetInfo.getString("url"));
                    asset.setArticleId(article.getArticleId());
                    // Starts as not downloaded, so the pending query in
                    // startDownloadingArticleAssets picks it up.
                    asset.setAssetStatusDownload(false);

                    assetDao.save(asset);
                }
            }

            JSONArray jsonCategories = articleObject.getJSONArray("categories");
            if (jsonCategories != null) {

                for (int i = 0; i < jsonCategories.length(); i++) {
                    JSONObject jsonCategory = jsonCategories.getJSONObject(i);
                    // Category rows are stored per article and carry the article id, so a shared
                    // category gets one row for each article that has it.
                    Category category = new Category();
                    category.setCategoryId(jsonCategory.getLong("id"));
                    category.setCategoryTitle(jsonCategory.getString("title"));
                    category.setCategoryColor(jsonCategory.getString("color"));
                    category.setCategoryPosition(jsonCategory.getInt("position"));
                    category.setCategoryDate(jsonCategory.getLong("created_at"));
                    category.setCategoryUpdated(jsonCategory.getLong("updated_at"));
                    category.setArticleId(article.getArticleId());

                    categoryDao.save(category);
                }
            }

            // The html is read before the article is saved, so an entry without it adds no article.
            // It is built only after the assets are saved, because replaceAssetsInHtmlArticle reads
            // them back from the asset table.
            String articleHtml = articleObject.getString("html");
            articleDao.save(article);

            article.setArticleHtml(replaceAssetsInHtmlArticle(article, articleHtml));

            // The second save stores the rewritten html on the row created by the first save.
            articleDao.save(article);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Replaces asset:// references in the html with the local asset file names
    private String replaceAssetsInHtmlArticle(Article article, String articleHtml)
    {
        // Null html becomes an empty string, so a stored article never holds null html from this
        // path.
        if (articleHtml != null)
        {
            List<Asset> finalAssetsList = getAssetsByArticle(article);
            // Longer ids first, so an id that starts another id cannot rewrite part of it.
            Collections.sort(finalAssetsList, (a, b) -> b.getAssetId().length() - a.getAssetId().length());

            for (Asset item : finalAssetsList)
            {
                String path = ASSET_TAG + item.getAssetId();
                String fileName = item.getAssetId();

                if (item.getAssetType() != null && item.getAssetType().length() > 0)
                {
                    fileName += "." + item.getAssetType();
                }

                articleHtml = articleHtml.replace(path, fileName);
            }
        }
        else
            articleHtml = "";

        return articleHtml;
    }

    /**
     * Full sync: stored articles that are unchanged in jsonData are kept and changed ones are
     * replaced. All others are deleted, including ones whose entry failed to parse.
     */
    public void replaceArticlesData(JSONArray jsonData)
    {
        // The snapshot is taken before the loop, so articles added during it are not in the list
        // and are not deleted below.
        List<Article> listArticles = getArticles();
        for (int i = 0; i < jsonData.length(); i++)
        {
            JSONObject articleObject = null;
            try
            {
                articleObject = jsonData.getJSONObject(i);

                Article article = articleDao.queryBuilder().where(ArticleDao.Properties.ArticleId.eq(articleObject.getLong("id"))).unique();
                if (article == null)
                {
                    addArticleFromData(articleObject);
                }
                else if (article.getArticleUpdated() != articleObject.getLong("updated_at"))
                {
                    // Removed from the list before the rebuild, because a later deleteArticle on
                    // this stale entry would also delete the asset and category rows of the
                    // re-added article, which share its id.
                    listArticles.remove(article);
                    deleteArticle(article);
                    addArticleFromData(articleObject);
                }
                else
                {
                    listArticles.remove(article);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (listArticles.size() > 0)
        {
            for (Article article : listArticles)
            {
                deleteArticle(article);
            }}


        startDownloadingArticleAssets();
    }

    /**
     * Clears everything: the files on disk first, then the asset, category and article rows.
     * createDirectoryAssets runs after deleteAssets has removed the folder itself.
     */
    public void deleteArticles()
    {
        deleteAssets();
        createDirectoryAssets();
        assetDao.deleteAll();
        categoryDao.deleteAll();
        articleDao.deleteAll();
    }

    public void deleteArticle(Article article)
    {
        // Asset files are deleted while their rows can still be read to build the file names; then
        // the rows, the category rows and the article are deleted.
        deleteAssetsByArticle(article);
        categoryDao.queryBuilder().where(CategoryDao.Properties.ArticleId.eq(article.getArticleId())).buildDelete().executeDeleteWithoutDetachingEntities();
        articleDao.delete(article);
    }

    /**
     * Deletes each entry directly inside the assets folder and then the folder. Returns whether
     * the folder itself was deleted, or false when it does not exist.
     */
    public boolean deleteAssets()
    {
        if (assetsFile != null && assetsFile.exists())
        {
            File contents[];
            if (assetsFile.isDirectory())
            {

                contents = assetsFile.listFiles();

                {
                    // File.delete does not remove a non-empty directory, so a nested folder makes
                    // the final delete fail.
                    for (File file : contents) {
                        file.delete();
                    }
                }
            }
            return assetsFile.delete();
        }
        else
        {
            return false;
        }
    }

    public void deleteAssetsByArticle(Article article)
    {
        List<Asset> list = assetDao.queryBuilder().where(AssetDao.Properties.ArticleId.eq(article.getArticleId())).list();

        for (Asset asset : list)
        {

            String path = asset.getAssetId();

            if (asset.getAssetType() != null && asset.getAssetType().length() > 0)
            {
                path += "." + asset.getAssetType();
            }

            // A name that resolves outside the folder leaves its file untouched, but its row is
            // still deleted below.
            if (!isInsideAssetsFolder(path)) {
                continue;
            }

            File file = new File(assetsFile, path);

            if(file.exists()) {
                file.delete();
            }

        }

        assetDao.queryBuilder().where(AssetDao.Properties.ArticleId.eq(article.getArticleId())).buildDelete().executeDeleteWithoutDetachingEntities();

    }

    /**
     * Newest first by article date; getArticlesData and replaceArticlesData both receive this
     * order.
     */
    public List<Article> getArticles() {
        return articleDao.queryBuilder().orderDesc(ArticleDao.Properties.ArticleDate).list();
    }

    public List<Asset> getAssetsByArticle(Article article)
    {
        return assetDao.queryBuilder().where(AssetDao.Properties.ArticleId.eq(article.getArticleId())).list();
    }

    public Article getArticleById(Long articleId)
    {
        return articleDao.queryBuilder().where(ArticleDao.Properties.ArticleId.eq(articleId)).unique();
    }

    public Article getArticleByLocaleParentId(String parentId)
    {
        // Returns null when no row matches.
        return articleDao.queryBuilder().where(ArticleDao.Properties.ArticleLocaleParentId.eq(parentId)).unique();
    }

    public Article getArticleByFolderId(String folderId)
    {
        return articleDao.queryBuilder().where(ArticleDao.Properties.ArticleFolderId.eq(folderId)).unique();
    }

    // Articles sharing a category come first, then the list is filled up with other articles
    public List<Article> getRelatedArticles(Article article, int limit)
    {
        List<Article> listRelatedArticle = new ArrayList<>();

        // Oldest first, so both passes below prefer earlier articles.
        List<Article> listArticles = articleDao.queryBuilder().orderAsc(ArticleDao.Properties.ArticleDate).list();

        if (article != null && listArticles != null) {
            for (Article item : listArticles ) {
                // This is a reference comparison, so the given article is excluded only if it is
                // this same object.
                if (item != article) {
                    for (Category category : article.getCategories()) {
                        if (item.getCategories().contains(category)) {
                            // Once the limit is reached or the item is already taken, the break
                            // stops scanning this item's remaining categories.
                            if (listRelatedArticle.size() < limit && !listRelatedArticle.contains(item)) {
                                listRelatedArticle.add(item);
                            } else {
                                break;
                            }
                        }
                    }
                }

                if (listRelatedArticle.size() >= limit ) {
                    break;
                }
            }
        }

        // Fill-up pass. Example: with limit 3 and two category matches, it adds the oldest
        // remaining other article. Limit 0 returns an empty list. A null article skips the first
        // pass and returns the oldest articles.
        if (listRelatedArticle.size() < limit && listArticles != null) {

            for (Article item : listArticles ) {

                if (item != article){

                    if (listRelatedArticle.size() >= limit) {
                        break;
                    }
                    if (!listRelatedArticle.contains(item)) {
                        listRelatedArticle.add(item);
                    }
                }
            }
        }

        return listRelatedArticle;
    }

    public JSONArray getArticlesData()
    {
        JSONArray jsonArray = new JSONArray();
        List<Article> listlArticles = getArticles();

        for (Article item : listlArticles )
        {
            JSONObject articleJSONObject = convertArticleObject(item);
            jsonArray.put(articleJSONObject);
        }

        return jsonArray;
    }

    /**
     * A null article gives an empty object. Assets are written as an array of single-key objects,
     * each id mapping to {url, type}, not the keyed object with "extension" that the server sends.
     */
    private JSONObject convertArticleObject(Article article)
    {
        JSONObject result = new JSONObject();

        if (article != null)
        {
            try {
                result.put("id", article.getArticleId());
                result.put("cover", article.getArticleCover());
                result.put("date", article.getArticleDate());
                result.put("updated_at", article.getArticleUpdated());
                result.put("info", article.getArticleInfo());
                result.put("thumb", article.getArticleThumb());
                result.put("title", article.getArticleTitle());
                result.put("html", article.getArticleHtml());
                result.put("url", article.getArticleUrl());
                result.put("unlock_type", article.getArticleUnlockType());
                // Computed from PurchaseManager on every call rather than stored, so it follows
                // the current purchase state.
                result.put("status", getStatus(article));

                JSONArray assetsJSONArray = new JSONArray();
                List<Asset> list = assetDao.queryBuilder().where(AssetDao.Properties.ArticleId.eq(article.getArticleId())).list();
                if (list != null)
                {
                    for (Asset asset : list)
                    {
                        JSONObject itemObject = new JSONObject();
                        JSONObject item = new JSONObject();
                        item.put("url", asset.getAssetUrl());
                        item.put("type", asset.getAssetType());
                        itemObject.put(asset.getAssetId(), item);

                        assetsJSONArray.put(itemObject);

                    }
                }
                result.put("assets",assetsJSONArray);

                JSONArray categoriesJSONArray = new JSONArray();
                List<Category> categories = categoryDao.queryBuilder().where(CategoryDao.Properties.ArticleId.eq(article.getArticleId())).list();
                if (categories != null)
                {
                    for (Category category : categories)
                    {
                        JSONObject item = new JSONObject();
                        item.put("id", category.getCategoryId());
                        item.put("title", category.getCategoryTitle());
                        item.put("color", category.getCategoryColor());
                        item.put("created_at", category.getCategoryDate());
                        item.put("position", category.getCategoryPosition());
                        item.put("updated_at", category.getCategoryUpdated());

                        categoriesJSONArray.put(item);

                    }
                }
                result.put("categories",categoriesJSONArray);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Only "optin" and "subscribe" can give "unlockable". Opt-in articles unlock when the opt-in
     * is registered or validated; any other type, including "free", is remote.
     */
    private String getStatus(Article article) {

        if (article.getArticleUnlockType().equals("optin"))
        {
            Boolean isOptinRegistered = PurchaseManager.getInstance().getIsOptinRegistered();
            Boolean isOptinValidate = PurchaseManager.getInstance().getIsOptinValidated();

            if (isOptinRegistered || isOptinValidate)
            {
                return ARTICLE_STATUS_REMOTE;
            }
            else
            {
                return ARTICLE_STATUS_UNLOCKABLE;
            }

        }
        else if (article.getArticleUnlockType().equals("subscribe"))
        {
            Boolean isSubscribed = PurchaseManager.getInstance().getIsSubscribed();
            if (isSubscribed)
                return ARTICLE_STATUS_REMOTE;
            else
                return ARTICLE_STATUS_UNLOCKABLE;
        }

        return ARTICLE_STATUS_REMOTE;
    }

    /**
     * An article with no asset rows counts as fully downloaded.
     */
    public Boolean isAllAssetsDownloaded(Article article) {

        List<Asset> list = getAssetsByArticle(article);
        for (Asset asset: list) {
            if(!asset.getAssetStatusDownload()){
                return false;
            }
        }
        return true;
    }

    /**
     * Pending rows are fetched first. Only when none are pending is every asset checked on disk,
     * and files that have gone missing are downloaded again.
     */
    public void startDownloadingArticleAssets() {

        List<Asset> listRemoteAssets = assetDao.queryBuilder().where(AssetDao.Properties.AssetStatusDownload.eq(false)).list();
        listRemoteAssets = groupingAssets(listRemoteAssets);

        if (listRemoteAssets.size() > 0) {
            downloadAssets(listRemoteAssets);
        } else {
            List<Asset> listAllAssets = assetDao.queryBuilder().list();
            listAllAssets = groupingAssets(listAllAssets);

            List<Asset> listMissingAssets = new ArrayList<>();

            for (Asset item : listAllAssets) {
                String fileName = item.getAssetId();
                if (item.getAssetType() != null && item.getAssetType().length() > 0) {
                    fileName += "." + item.getAssetType();
                }
                File file = new File(assetsFile, fileName);
                if (!file.exists()) {
                    listMissingAssets.add(item);
                }
            }
            if (listMissingAssets.size() > 0) {
                downloadAssets(listMissingAssets);
            }
        }
    }

    // Keeps one asset per file name; duplicates are marked as downloaded
    private List<Asset> groupingAssets(List<Asset> listAssets){

        JSONObject groupingAssets = new JSONObject();
        List<Asset> result = new ArrayList<>();

        try {

            for (Asset item : listAssets) {

                String fileName = item.getAssetId();
                if (item.getAssetType() != null && item.getAssetType().length() > 0) {
                    fileName += "." + item.getAssetType();
                }
                // Names outside the folder are dropped from the result without changing their
                // rows, so those rows stay pending.
                if (!isInsideAssetsFolder(fileName)) {
                    continue;
                }

                // Grouping is by file name, so two rows with the same id but different types are
                // both kept.
                if(!groupingAssets.has(fileName)){
                    // The JSONObject serves as a map from file name to the first Asset seen, and
                    // it holds the Asset object itself as the value.
                    groupingAssets.put(fileName, item);
                }else{
                    // Saved as downloaded so the pending query no longer returns it; its file is
                    // the one the kept row downloads.
                    item.setAssetStatusDownload(true);
                    assetDao.save(item);
                }
            }

            Iterator<String> iterAssets = groupingAssets.keys();
            while (iterAssets.hasNext()) {
                result.add((Asset) groupingAssets.get(iterAssets.next()));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links before the prefix test; any IOException
     * counts as outside.
     */
    private boolean isInsideAssetsFolder(String fileName) {
        if (fileName == null) {
            return false;
        }
        try {
            // With no assetsFile, both paths resolve against the process's working directory.
            File base = assetsFile != null ? assetsFile : new File("");
            String basePath = base.getCanonicalPath();
            String filePath = new File(assetsFile, fileName).getCanonicalPath();
            // The separator is appended so that a sibling such as /data/assets2/a.png does not
            // pass as being inside /data/assets.
            return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

}
