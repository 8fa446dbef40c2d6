/*
 * Shows IssueListFragment pages in a tabbed ViewPager and lets a selection move the open
 * IssueActivity to a page. onCreate registers this activity with ActivityManager and takes the
 * IssueActivity held there as a weak reference. It then reads the issue id, start tab and page
 * count from the intent before building the action bar and the pager, both of which read those
 * fields. The current tab index is shared between the page listener and the options menu: the edit
 * item shows only on tab 0, and leaving tab 0 stops that fragment's editing mode. The back button,
 * the home item and both selection callbacks end in close(), which returns RESULT_OK.
 */
package com.zenvalin.magazine.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.zenvalin.magazine.R;
import com.zenvalin.magazine.fragments.IssueListFragment;
import com.zenvalin.magazine.fragments.IssueListFragmentPagerAdapter;
import com.zenvalin.magazine.managers.ActivityManager;
import com.zenvalin.magazine.models.Annotation;
import com.zenvalin.magazine.models.Bookmark;
import com.zenvalin.magazine.utils.helper.ToolbarHelper;

import java.lang.ref.WeakReference;

public class IssueListActivity extends BaseActivity {

    @BindView(R.id.view_pager) ViewPager mViewPager;
    @BindView(R.id.tabs) TabLayout mTabs;

    private Long issueId;
    private int currentIndex;
    private int pagesCount;

    private IssueActivity issueActivity;
    /*
     * Activity override methods
     */

    @Override
    @SuppressWarnings("NullableProblems")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_list);
        ButterKnife.bind(this);

        // Register the IssueListActivity to the ActivityManager.
        ActivityManager.getInstance().setIssueListActivityInstance(this);

        // Register IssueActivity WeakReference
        WeakReference<IssueActivity> issueActivityWeakReference = ActivityManager.getInstance()
                .getIssueActivityInstance();
        // The weak reference may be missing or already cleared; issueActivity then stays null and
        // the selection callbacks only close the screen.
        if (issueActivityWeakReference != null)
            issueActivity = issueActivityWeakReference.get();

        // setupData must run first, because setupActionBar checks pagesCount and setupViewPager
        // needs issueId and currentIndex.
        setupData();
        setupActionBar();
        setupViewPager();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_issue_list, menu);

        // Each icon is mutated before tinting, so the color filter does not spread to other users
        // of the same drawable resource.
        for (int i = 0; i < menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                drawable.mutate();
                drawable.setColorFilter(com.zenvalin.magazine.models.Bundle.getInstance().getAppNavButtonColor(),
                        PorterDuff.Mode.SRC_ATOP);
            }

            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.action_edit) {
                // Only the first tab offers editing; invalidateOptionsMenu in the page listener
                // rebuilds the menu after each tab change, so the item hides on tabs 1 and up.
                item.setVisible(currentIndex == 0);

                // The title is wrapped in a span so its text takes the nav button color, matching
                // the tinted icons.
                SpannableString title = new SpannableString(item.getTitle().toString());
                title.setSpan(new ForegroundColorSpan(com.zenvalin.magazine.models.Bundle.getInstance().getAppNavButtonColor()),
                        0, title.length(), 0);
                item.setTitle(title);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == R.id.action_edit) {
            edit();
            return true;
        }
        else if (id == android.R.id.home) {
            close();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        close();
    }

    /*
     * Setup methods
     */

    private void setupData() {
        Intent intent = getIntent();
        // Missing extras default to issue id 0, tab 0 and one page; an id of 0 later leaves the
        // pager without an adapter.
        issueId = intent.getLongExtra("issueID", 0);
        currentIndex = intent.getIntExtra("index", 0);
        pagesCount = intent.getIntExtra("pagesCount", 1);
    }

    private void setupActionBar() {
        int default_color = com.zenvalin.magazine.models.Bundle.getInstance().getAppNavBackgroundColor();
        int button_color = com.zenvalin.magazine.models.Bundle.getInstance().getAppNavButtonColor();
        int title_color = com.zenvalin.magazine.models.Bundle.getInstance().getAppNavTitleColor();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(default_color));

            Drawable closeIcon = getResources().getDrawable(R.drawable.ic_ab_close, getTheme());
            ToolbarHelper.colorizeActionbarWithIcon(actionBar, button_color, closeIcon, this);
        }

        // base tab
        mTabs.setBackgroundColor(default_color);

        // indicator
        mTabs.setSelectedTabIndicatorColor(title_color);

        // tab text color for selected & not selected
        mTabs.setTabTextColors(com.zenvalin.magazine.models.Bundle.getInstance().convertToTransparent(title_color,80),
                title_color);

        // single page: hide the tabs
        if(this.pagesCount == 1) {
            // GONE also frees the strip's space in the layout, unlike INVISIBLE.
            mTabs.setVisibility(View.GONE);
        }
    }

    private void setupViewPager() {
        // An id of 0 means the intent carried none; the pager and tabs are then left empty.
        if (this.issueId != 0) {
            IssueListFragmentPagerAdapter pagerAdapter = new IssueListFragmentPagerAdapter(this, getSupportFragmentManager(), this.issueId, this.pagesCount);
            mViewPager.setAdapter(pagerAdapter);
            // The pager opens on the tab requested in the intent, not always on the first one.
            mViewPager.setCurrentItem(this.currentIndex);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // currentIndex still holds the previous tab at this point, so editing on tab 0
                    // is ended when the user leaves it, before the index moves to the new
                    // position.
                    if (currentIndex == 0) {
                        IssueListFragmentPagerAdapter adapter = (IssueListFragmentPagerAdapter) mViewPager.getAdapter();
                        if (adapter != null) {
                            IssueListFragment fragment = adapter.getFragment(currentIndex);
                            if (fragment != null) {
                                fragment.stopEditingMode();
                            }
                        }
                    }

                    currentIndex = position;

                    invalidateOptionsMenu();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Tabs are attached after the adapter is set, so their titles come from the adapter's
            // page titles.
            mTabs.setupWithViewPager(mViewPager);
        }
    }

    /*
     * Button actions
     */

    private void close() {
        // An empty intent with RESULT_OK is returned whether the user just closed or picked a
        // bookmark or annotation.
        this.setResult(RESULT_OK, new Intent());
        this.finish();
    }

    private void edit() {
        // This local shadows the field and reads the pager's own position; since the edit item
        // shows only on tab 0, this normally targets the first fragment.
        int currentIndex = mViewPager.getCurrentItem();
        IssueListFragmentPagerAdapter adapter = (IssueListFragmentPagerAdapter) mViewPager.getAdapter();
        if (adapter != null) {
            IssueListFragment fragment = adapter.getFragment(currentIndex);
            fragment.startEditingMode();
        }
    }

    /*
     * Callback methods
     */

    public void didSelectBookmark(Bookmark bookmark) {
        // Page numbers are 1-based while navigateToPageIndex takes a 0-based index: page 5 becomes
        // index 4.
        int index = bookmark.getBookmarkPageNumber().intValue() - 1;

        // Without a live IssueActivity the selection is dropped and the list simply closes.
        if (issueActivity != null) {
            issueActivity.navigateToPageIndex(index);
        }
        close();
    }

    public void didSelectAnnotation(Annotation annotation) {
        int index = annotation.getAnnotationPageNumber().intValue() - 1;

        if (issueActivity != null) {
            issueActivity.navigateToPageIndex(index);
        }
        close();
    }
}
