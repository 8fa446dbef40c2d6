/*
 * Feeds a state pager with one WebViewFragment per preview url, in list order, and uses the list
 * size as the page count.
 */
package com.zenvalin.magazine.fragments;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zenvalin.magazine.models.Issue;

import java.util.List;

/**
 * Fragment state pager over the preview urls of an issue, one web page each.
 */
public class IssuePreviewFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private List<String> previewUrls;

    public IssuePreviewFragmentStatePagerAdapter(FragmentManager fm, List<String> previewUrls, Issue issue) {
        super(fm);
        this.previewUrls = previewUrls;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Position is an index into previewUrls, from 0 to getCount() - 1.
        return WebViewFragment.newInstance(previewUrls.get(position));
    }

    @Override
    public int getCount() {
        return previewUrls.size();
    }
}
