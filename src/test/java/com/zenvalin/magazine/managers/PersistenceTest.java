/*
 * Saves, queries and deletes bookmarks, favourites, annotations and streamed articles through the
 * app's managers on a real SQLite database. Each test clears its data with the manager's
 * delete-all call first and last. That keeps results independent of earlier tests. The article and
 * page helpers build JSON records shaped like server responses, which the article managers parse
 * and store.
 */
package com.zenvalin.magazine.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.birbit.android.jobqueue.DefaultQueueFactory;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.JobQueue;
import com.birbit.android.jobqueue.config.Configuration;
import com.birbit.android.jobqueue.network.NetworkUtil;
import com.zenvalin.magazine.models.Annotation;
import com.zenvalin.magazine.models.Article;
import com.zenvalin.magazine.models.Bookmark;
import com.zenvalin.magazine.models.Category;
import com.zenvalin.magazine.models.DaoMaster;
import com.zenvalin.magazine.models.DaoSession;
import com.zenvalin.magazine.models.Favourite;

import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Saves, queries and deletes through the app's managers on a real SQLite database.
 */
@RunWith(RobolectricTestRunner.class)
public class PersistenceTest {


    @Test
    public void bookmarksAreFoundByIssueAndPageAndDeleted() {
        BookmarkManager manager = BookmarkManager.getInstance();
        // Cleared first so the counts below only see rows added here.
        manager.deleteBookmarks();
        // Added out of page order to show the query sorts them.
        manager.addBookmark(1L, 12L, 3, "Third");
        manager.addBookmark(1L, 10L, 1, "First");
        manager.addBookmark(2L, 20L, 2, "Other issue");

        List<Bookmark> issueBookmarks = manager.getBookmarksByIssueId(1L);
        assertEquals(2, issueBookmarks.size());
        // Issue 1's bookmarks come back by ascending page number, page 1 before page 3, though
        // page 3 was added first.
        assertEquals(Integer.valueOf(1), issueBookmarks.get(0).getBookmarkPageNumber());
        assertEquals(Integer.valueOf(3), issueBookmarks.get(1).getBookmarkPageNumber());
        // Lookup by page id reaches bookmarks of any issue.
        assertEquals("Other issue", manager.getBookmarkByPageId(20L).getBookmarkPageTitle());

        manager.deleteBookmark(manager.getBookmarkByPageId(10L));
        assertNull(manager.getBookmarkByPageId(10L));
        // Three were added and one deleted, leaving 2.
        assertEquals(2, manager.getBookmarks().size());

        manager.deleteBookmarks();
        assertTrue(manager.getBookmarks().isEmpty());
    }

    @Test
    public void favouritesAreKeptByIssueNameAndDeleted() {
        FavouriteManager manager = FavouriteManager.getInstance();
        manager.deleteFavourites();
        // Added as b then a, so the order read back comes from the query, not insertion.
        manager.addFavourite("issue-b");
        manager.addFavourite("issue-a");

        assertTrue(manager.isIssueFavourited("issue-a"));
        List<Favourite> favourites = manager.getFavourites();
        // Favourites are returned sorted by issue name.
        assertEquals("issue-a", favourites.get(0).getIssueName());
        assertEquals("issue-b", favourites.get(1).getIssueName());

        manager.deleteFavouriteWithIssueName("issue-a");
        assertFalse(manager.isIssueFavourited("issue-a"));
        assertTrue(manager.isIssueFavourited("issue-b"));

        manager.deleteFavourites();
        assertTrue(manager.getFavourites().isEmpty());
    }

    @Test
    public void annotationsAreFoundByIssueAndPageAndDeleted() {
        AnnotationManager manager = AnnotationManager.getInstance();
        manager.deleteAnnotations();
        // The arguments are issue id, page id, page number, page title, text, two colour values
        // and the serialized form.
        manager.addAnnotation(7L, 72L, 2, "Page 2", "text", "yellow", "#ff0", "serialized-72");
        manager.addAnnotation(7L, 71L, 1, "Page 1", "text", "green", "#0f0", "serialized-71");
        manager.addAnnotation(8L, 80L, 1, "Other issue", "text", "red", "#f00", "serialized-80");

        List<Annotation> issueAnnotations = manager.getAnnotationsByIssueId(7L);
        assertEquals(2, issueAnnotations.size());
        // Page id 71, page number 1, comes first though it was added second.
        assertEquals(Long.valueOf(71L), issueAnnotations.get(0).getAnnoataionPageId());
        assertEquals("serialized-72", manager.getSerializedStringfFromPageId(72L));

        manager.deleteAnnotationsWithPageId(72L);
        assertNull(manager.getSerializedStringfFromPageId(72L));
        // Deleting issue 7 removes the remaining annotation on page 71, leaving only issue 8's, so
        // the count is 1.
        manager.deleteAnnotationsWithIssueId(7L);
        assertTrue(manager.getAnnotationsByIssueId(7L).isEmpty());
        assertEquals(1, manager.getAnnotations().size());

        manager.deleteAnnotations();
        assertTrue(manager.getAnnotations().isEmpty());
    }

    @Test
    public void streamedArticlesKeepAssetsAndCategoriesUntilReplacedOrDeleted() throws Exception {
        ArticleManager articleManager = ArticleManager.getInstance();
        ArticleStreamingContentManager content = ArticleStreamingContentManager.getInstance();
        articleManager.deleteArticles();

        // The HTML refers to its image by asset name, which storage is expected to rewrite.
        JSONObject first = article(100L, 300L, 1L, 1L, "<img src=\"asset://img1\">");
        // Assets are keyed by name, each with a file extension and a download URL.
        first.put("assets", new JSONObject().put("img1", new JSONObject().put("extension", "jpg").put("url", "http://127.0.0.1:9/img1.jpg")));
        // Shares category 1 with the first article, so it is the related article checked below.
        JSONObject sameCategory = article(101L, 200L, 1L, 1L, "");
        // The oldest article shares no category with the first, so it is related only as a filler.
        JSONObject otherCategory = article(102L, 100L, 1L, 2L, "");
        // Parses the page and stores every record, along with its assets and categories.
        articleManager.processData(page(first, sameCategory, otherCategory));

        assertEquals(3, articleManager.articles.length());
        // page() reports a total of 5 while only 3 records arrived, so more remain to load.
        assertTrue(articleManager.isNeedLoadMoreArticles());
        Article stored = content.getArticleById(100L);
        // The asset reference img1 became img1.jpg, the asset name plus its extension.
        assertEquals("<img src=\"img1.jpg\">", stored.getArticleHtml());
        assertEquals(1, content.getAssetsByArticle(stored).size());
        // No asset file was fetched in the test, so the article's assets count as not all
        // downloaded.
        assertFalse(content.isAllAssetsDownloaded(stored));
        // With a limit of 1, the article sharing category 1 is returned ahead of the filler.
        assertEquals(Long.valueOf(101L), content.getRelatedArticles(stored, 1).get(0).getArticleId());

        // A changed updated_at replaces the article with its assets and categories.
        JSONObject changed = article(100L, 300L, 2L, 3L, "");
        // The same asset object is reused so the asset count can be checked after replacement.
        changed.put("assets", first.getJSONObject("assets"));
        // updated_at changes from 1 to 2 and the category from 1 to 3, which triggers the
        // replacement.
        articleManager.processData(page(changed, sameCategory, otherCategory));
        Article replaced = content.getArticleById(100L);
        List<Category> categories = replaced.getCategories();
        // The old category 1 is gone and only category 3 remains.
        assertEquals(1, categories.size());
        assertEquals(3L, categories.get(0).getCategoryId());
        // Still one asset, so replacing did not duplicate it.
        assertEquals(1, content.getAssetsByArticle(replaced).size());

        // A full sync that brings it back changed replaces it the same way.
        JSONObject changedAgain = article(100L, 300L, 3L, 4L, "");
        changedAgain.put("assets", first.getJSONObject("assets"));
        // The full-sync path takes the records array directly rather than a whole page.
        content.replaceArticlesData(page(changedAgain, sameCategory, otherCategory).getJSONArray("records"));
        replaced = content.getArticleById(100L);
        assertEquals(1, replaced.getCategories().size());
        assertEquals(4L, replaced.getCategories().get(0).getCategoryId());
        assertEquals(1, content.getAssetsByArticle(replaced).size());

        content.deleteArticle(replaced);
        assertNull(content.getArticleById(100L));
        // Deleting the article also removed its assets.
        assertTrue(content.getAssetsByArticle(replaced).isEmpty());
        // Three stored articles minus the deleted one leaves 2.
        assertEquals(2, content.getArticles().size());

        articleManager.deleteArticles();
        assertTrue(content.getArticles().isEmpty());
    }

    /**
     * Builds one server-shaped article with a single category. Only the ids, dates, title, URL and
     * HTML vary. Assets default to empty and callers put their own.
     */
    private static JSONObject article(long id, long date, long updated, long categoryId, String html) throws Exception {
        JSONObject category = new JSONObject().put("id", categoryId).put("title", "Category " + categoryId)
                .put("color", "#000000").put("position", 1).put("created_at", 1L).put("updated_at", 1L);
        return new JSONObject().put("id", id).put("cover", "cover.jpg").put("date", date).put("updated_at", updated)
                .put("info", "info").put("thumb", "thumb.jpg").put("title", "Article " + id)
                .put("url", "http://127.0.0.1:9/" + id).put("assets", new JSONObject())
                .put("categories", new JSONArray().put(category)).put("html", html);
    }

    private static JSONObject page(JSONObject... records) throws Exception {
        JSONArray array = new JSONArray();
        for (JSONObject record : records) {
            array.put(record);
        }
        // The fixed total of 5 exceeds the 3 records every caller passes, so more articles always
        // remain to load.
        return new JSONObject().put("records", array).put("total", 5);
    }
}
