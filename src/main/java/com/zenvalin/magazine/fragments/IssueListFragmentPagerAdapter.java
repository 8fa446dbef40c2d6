/*
 * Supplies the tabs of the issue list activity: each position gets an IssueListFragment built from
 * the issue id and that position, and the page count is fixed when the adapter is built.
 * instantiateItem and destroyItem keep a position-to-fragment map in step with the fragments the
 * pager holds, so getFragment can reach a live tab. Tab titles come from the activity's strings.
 */
package com.zenvalin.magazine.fragments;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.activities.IssueListActivity;

/**
 * Tabs of the issue list: bookmarks first, then annotations.
 */
public class IssueListFragmentPagerAdapter extends FragmentPagerAdapter {

    private IssueListActivity context;
    private Long issueId;
    private int pagesCount;
    private SparseArray<IssueListFragment> fragments = new SparseArray<>();

    public IssueListFragmentPagerAdapter(IssueListActivity context, FragmentManager fm, Long issueId, int pagesCount) {
        super(fm);
        this.context = context;
        this.issueId = issueId;
        this.pagesCount = pagesCount;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return IssueListFragment.newInstance(issueId, position);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The parent may hand back a fragment the manager already holds instead of calling
        // getItem, so the map is filled here rather than in getItem.
        IssueListFragment fragment = (IssueListFragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removed first, so getFragment returns null for a tab the pager has let go.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * The fragment of a tab, or null when the tab has not been created.
     */
    public IssueListFragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return pagesCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Only TYPE_BOOKMARKS gets the bookmarks title; every other position is titled
        // annotations.
        return context.getString(position == IssueListFragment.TYPE_BOOKMARKS ? R.string.READER_TAB_BOOKMARKS : R.string.READER_TAB_ANNOTATIONS);
    }
}
