package com.zenvalin.magazine.models;

import com.zenvalin.magazine.utils.helper.FileHelper;
import com.zenvalin.magazine.utils.settings.AppConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * The book of an unpacked issue: its book.json ({"title", "contents": [page files], ...}) and the
 * pages listed in "contents", in reading order.
 */
public class Book {

    public static final String BOOK_FILE = "book.json";

    private final String magazineName;
    private final JSONObject bookData;
    private List<Page> pages;

    /**
     * Reads a book.json, or the JSON of toJSON(), whose "pages" it takes back.
     *
     * @param magazineName the issue name, which is also the issue's folder name
     */
    public Book(String magazineName, JSONObject bookData) throws JSONException {
        this.magazineName = magazineName;
        this.bookData = bookData;
        this.pages = new ArrayList<>();
        JSONArray pagesData = bookData.optJSONArray("pages");
        if (pagesData != null) {
            for (int i = 0; i < pagesData.length(); i++) {
                pages.add(new Page(pagesData.getJSONObject(i)));
            }
        }
    }

    /**
     * Builds the book of a downloaded issue from files/<name>/book.json, with one Page per file of
     * "contents": its title, the page id of its <meta name='pageid'> and its text.
     */
    public static Book fromIssue(Issue issue) throws IOException, JSONException {
        File directory = new File(AppConfiguration.getPrivateMagazineAssetPath(issue.getName()));
        Book book = new Book(issue.getName(), new JSONObject(FileHelper.getContentsFromFile(new File(directory, BOOK_FILE))));

        List<Page> pages = new ArrayList<>();
        JSONArray files = book.bookData.getJSONArray("contents");
        for (int i = 0; i < files.length(); i++) {
            String fileName = files.getString(i);
            Document document = Jsoup.parse(new File(directory, fileName), "UTF-8");
            Element meta = document.selectFirst("meta[name=pageid]");
            Long pageId = meta != null ? Long.valueOf(meta.attr("content").trim()) : null;
            pages.add(new Page(pageId, i + 1, fileName, document.title(), document.body().text()));
        }
        book.pages = pages;
        return book;
    }

    /**
     * The book.json with "pages" (id, number, file, title of each page) added.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject(bookData.toString());
        JSONArray pagesData = new JSONArray();
        for (Page page : pages) {
            pagesData.put(page.toJSON());
        }
        json.put("pages", pagesData);
        return json;
    }

    public String getMagazineName() {
        return magazineName;
    }

    public List<Page> getPages() {
        return pages;
    }
}
