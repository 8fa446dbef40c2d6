/*
 * Searches the pages of one issue and returns the tapped page number to the caller. onCreate
 * builds the action bar, a single-column list and the placeholder image; the list adapter is made
 * from PageManager's pages for the issue id in the intent. The search view, expanded while the
 * menu is created, passes each query change to the adapter's filter, and the adapter's callback
 * toggles the list and the placeholder. Tapping a page finishes with RESULT_OK and a page_number
 * extra; the cancel item finishes without a result.
 */
package com.zenvalin.magazine.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.managers.PageManager;
import com.zenvalin.magazine.models.Page;
import com.zenvalin.magazine.utils.helper.ToolbarHelper;
import com.zenvalin.magazine.views.adapters.IssueSearchAdapter;

import java.util.List;

public class IssueSearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    private static final String TAG = "IssueSearchActivity";

    private Long issueId;
    private MenuItem searchMenuItem;
    private SearchView searchView;

    @BindView(R.id.recyclerView) RecyclerView recyclerView;
    @BindView(R.id.placeholder_layout) RelativeLayout mPlaceholderLayout;
    @BindView(R.id.placeholder_image) ImageView mPlaceholderImage;
    private IssueSearchAdapter issueSearchAdapter;

    /*
     * Activity related methods
     */

    @Override
    @SuppressWarnings("NullableProblems")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_search);
        ButterKnife.bind(this);
        setupActionBar();
        setupRecyclerView();
        setupPlaceholder();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_issue_search, menu);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        // getSearchableInfo links the view to the searchable configuration declared for this
        // activity.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Together with onActionViewExpanded this opens the field straight away, so typing can
        // start without tapping the search icon.
        searchView.setIconified(false);
        searchView.onActionViewExpanded();
        // Plain text input with the cap-words flag.
        searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        searchView.setOnQueryTextListener(this);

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
        if (id == R.id.action_cancel) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; results already
        // follow each keystroke through onQueryTextChange.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Filtering runs on every change, including the empty string, and the adapter reports back
        // through onFilteredPages.
        issueSearchAdapter.getFilter().filter(query);

        return true;
    }

    /*
     * Setup Methods
     */

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // No up arrow is shown; the screen is left through the cancel item or by tapping a
            // result.
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setBackgroundDrawable(new ColorDrawable(com.zenvalin.magazine.models.Bundle.getInstance().getAppNavBackgroundColor()));
            ToolbarHelper.colorizeActionbar(actionBar, com.zenvalin.magazine.models.Bundle.getInstance().getAppNavButtonColor(), this);
        }
    }

    private void setupRecyclerView() {
        // Get Issue ID
        issueId = getIntent().getLongExtra("issueID", 0);
        if (issueId != 0) {
            // Set Layout Manager
            GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
            recyclerView.setLayoutManager(layoutManager);

            // Set Adapter
            List<Page> listPage = PageManager.getInstance().getPagesByIssueId(this.issueId);
            issueSearchAdapter = new IssueSearchAdapter(listPage, this.issueId);
            recyclerView.setAdapter(issueSearchAdapter);
            // The list starts hidden and only appears once a non-empty query matches pages.
            recyclerView.setVisibility(View.GONE);

            // Set Issue Search Callback
            issueSearchAdapter.setIssueSearchAdapterCallback(new IssueSearchAdapter.IssueSearchAdapterCallback() {
                @Override
                public void onClickPage(Page page) {
                    Intent intent = new Intent();
                    // The caller reads the chosen page from the page_number extra of the result
                    // intent.
                    intent.putExtra("page_number", page.getPageNumber());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onFilteredPages(String query, List<Page> filteredPages) {
                    // Update the view depending on query result
                    recyclerView.setVisibility(query.length() > 0 && filteredPages.size() > 0 ? View.VISIBLE : View.GONE);
                    // Traced cases: an empty query with matches hides both views, no matches shows
                    // the placeholder whatever the query, and a non-empty query with matches shows
                    // only the list.
                    mPlaceholderLayout.setVisibility(filteredPages.size() == 0 ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    private void setupPlaceholder() {
        mPlaceholderImage.setImageResource(R.drawable.placeholder_no_search_result);
    }
}
