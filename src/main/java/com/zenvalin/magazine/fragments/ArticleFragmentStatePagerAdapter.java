/*
 * Feeds the article pager: the article list is taken from ArticleStreamingContentManager once, in
 * the constructor, and each page becomes an ArticleFragment built from that article's id.
 */
package com.zenvalin.magazine.fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zenvalin.magazine.managers.ArticleStreamingContentManager;
import com.zenvalin.magazine.models.Article;

import java.util.List;

/**
 * Fragment state pager for handling articles
 */

public class ArticleFragmentStatePagerAdapter extends FragmentStatePagerAdapter
{
    private List<Article> contents;

    public ArticleFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
        contents = ArticleStreamingContentManager.getInstance().getArticles();
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside the list return null instead of throwing IndexOutOfBoundsException.
        if (position < 0 || position >= contents.size()) {
            return null;
        }

        Article article = contents.get(position);

        return ArticleFragment.newInstance(article.getArticleId());
    }

    @Override
    public int getCount() {
        return contents.size();
    }

}
