/*
 * Lists the pages of an issue that match a search query. The full list is kept in pages and the
 * shown list in filteredPages, which stays empty until a filter runs. The Filter from getFilter
 * matches pages in performFiltering, off the main thread, then publishResults swaps in the result,
 * refreshes the list and hands the query and matches to the callback. Each row shows a page's
 * title and number, and a tap reports that page.
 */
package com.zenvalin.magazine.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvalin.magazine.models.Page;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The pages of an issue whose title or text contain the query, case-insensitively. An empty query
 * finds nothing.
 */
public class IssueSearchAdapter extends RecyclerView.Adapter<IssueSearchAdapter.PageViewHolder> implements Filterable {

    public interface IssueSearchAdapterCallback {
        void onClickPage(Page page);

        void onFilteredPages(String query, List<Page> filteredPages);
    }

    private List<Page> pages;
    /**
     * Starts empty, so nothing is listed before the first filter.
     */
    private List<Page> filteredPages = new ArrayList<>();
    private IssueSearchAdapterCallback callback;

    public IssueSearchAdapter(List<Page> pages, Long issueId) {
        this.pages = pages;
    }

    public void setIssueSearchAdapterCallback(IssueSearchAdapterCallback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        return new PageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {
        // Positions index the filtered list, not the full one.
        final Page page = filteredPages.get(position);
        holder.textTitle.setText(page.getPageTitle());
        holder.textNumber.setText(String.valueOf(page.getPageNumber()));
        // The callback is read at tap time, so it may be set after binding.
        holder.itemView.setOnClickListener(v -> {
            if (callback != null) {
                callback.onClickPage(page);
            }
        });
    }

    @Override
    public int getItemCount() {
        return filteredPages.size();
    }

    @Override
    public Filter getFilter() {
        // A new Filter on each call; its results only reach the adapter through publishResults.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Trimmed and lower-cased with the default locale: "  Ocean " becomes "ocean",
                // which matches a title "Pacific OCEAN".
                String query = constraint != null ? constraint.toString().trim().toLowerCase(Locale.getDefault()) : "";
                List<Page> found = new ArrayList<>();
                // An empty or whitespace-only query leaves found empty, so the list is cleared.
                if (!query.isEmpty()) {
                    for (Page page : pages) {
                        // The order of pages is kept, and a page matching in both title and
                        // content is added once, since the content is checked only when the title
                        // fails.
                        if (contains(page.getPageTitle(), query) || contains(page.getPageContent(), query)) {
                            found.add(page);
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // performFiltering always puts a List<Page> in values, so the cast holds.
                filteredPages = (List<Page>) results.values;
                notifyDataSetChanged();
                if (callback != null) {
                    // The query is passed as typed, untrimmed; a null constraint is reported as
                    // "".
                    callback.onFilteredPages(constraint != null ? constraint.toString() : "", filteredPages);
                }
            }
        };
    }

    private static boolean contains(String text, String query) {
        // Null text never matches; text is lower-cased with the same locale as the query.
        return text != null && text.toLowerCase(Locale.getDefault()).contains(query);
    }

    static class PageViewHolder extends RecyclerView.ViewHolder {
        TextView textTitle;
        TextView textNumber;

        PageViewHolder(View itemView) {
            super(itemView);
            // text1 and text2 are the two lines of the platform's simple_list_item_2 layout.
            textTitle = itemView.findViewById(android.R.id.text1);
            textNumber = itemView.findViewById(android.R.id.text2);
        }
    }
}
