/*
 * Shows preview images of one issue in a ViewPager, with menu items whose titles all carry an
 * action label passed in by the caller. onCreate reads the issue id, the label and the preview URL
 * array from the intent, looks the issue up through IssueManager, copies the URLs into a list and
 * logs the title, then builds the action bar and pager. The pager is only filled when the issue is
 * found. Choosing the action finishes with RESULT_OK; the home button finishes without setting a
 * result.
 */
package com.zenvalin.magazine.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.fragments.IssuePreviewFragmentStatePagerAdapter;
import com.zenvalin.magazine.managers.IssueManager;
import com.zenvalin.magazine.managers.LogManager;
import com.zenvalin.magazine.models.Issue;
import com.zenvalin.magazine.utils.helper.ToolbarHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IssuePreviewActivity extends BaseActivity {

    private static final String TAG = "IssuePreviewActivity";

    @BindView(R.id.viewPager) ViewPager mViewPager;
    private ActionBar actionBar;

    private String issueId;
    private String[] mPreviewUrls;
    private List<String> mListPreviewUrls;
    private String issueActionButton;
    private Issue mIssue;

    /*
     * Activity related methods
     */

    @Override
    @SuppressWarnings("NullableProblems")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_preview);
        ButterKnife.bind(this);

        // Retrieving data from Intent
        Intent intent = getIntent();
        issueId = intent.getStringExtra("issueId");
        issueActionButton = intent.getStringExtra("issueActionButton");
        mPreviewUrls = intent.getStringArrayExtra("previewUrls");

        //get issue
        mIssue = IssueManager.getInstance().getIssueById(issueId);
        mListPreviewUrls = new ArrayList<String>();
        // Copying into an ArrayList gives the adapter a resizable list; Arrays.asList on its own
        // is a fixed-size view of the array.
        mListPreviewUrls.addAll(Arrays.asList(mPreviewUrls));
        if (mIssue != null) {
            LogManager.getInstance().addLog("info", "Preview", "previewIssue: issue with title = = " + mIssue.getTitle());
        }
        setupActionBar();
        setupViewPager();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_issue_preview, menu);

        for (int i = 0; i < menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                drawable.mutate();
                drawable.setColorFilter(com.zenvalin.magazine.models.Bundle.getInstance().getAppNavButtonColor(), PorterDuff.Mode.SRC_ATOP);
            }

            // Every inflated item gets the intent's label as its title, replacing the title from
            // the menu resource.
            menu.getItem(i).setTitle(issueActionButton);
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
        if (id == android.R.id.home) {
            close();
            return true;
        }
        else if (id == R.id.action_issue) {
            issueAction();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     * Button actions
     */

    private void issueAction() {
        // Only this path sets RESULT_OK before finishing; close() alone keeps the default result,
        // which the caller receives as RESULT_CANCELED.
        this.setResult(RESULT_OK, new Intent());
        close();
    }

    private void close() {
        this.finish();
    }

    /*
     * Setup Methods
     */

    private void setupActionBar() {
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(com.zenvalin.magazine.models.Bundle.getInstance().getAppNavBackgroundColor()));

            Drawable drawable = getResources().getDrawable(R.drawable.ic_ab_close, getTheme());
            ToolbarHelper.colorizeActionbarWithIcon(actionBar, com.zenvalin.magazine.models.Bundle.getInstance().getAppNavButtonColor(), drawable, this);
        }
    }

    private void setupViewPager() {
        // If the issue id matched nothing, the pager gets no adapter and the screen shows no
        // previews.
        if (mIssue != null && mListPreviewUrls != null) {
            IssuePreviewFragmentStatePagerAdapter previewPagerAdapter = new IssuePreviewFragmentStatePagerAdapter(getSupportFragmentManager(), mListPreviewUrls, mIssue);
            mViewPager.setAdapter(previewPagerAdapter);
        }
    }
}
