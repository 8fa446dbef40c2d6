package com.zenvalin.magazine.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenvalin.magazine.activities.IssueListActivity;
import com.zenvalin.magazine.managers.ActivityManager;
import com.zenvalin.magazine.managers.AnnotationManager;
import com.zenvalin.magazine.managers.BookmarkManager;
import com.zenvalin.magazine.models.Annotation;
import com.zenvalin.magazine.models.Bookmark;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * One tab of the issue list: the bookmarks or the annotations of an issue, by page number.
 * A tap opens the page; in editing mode a tap deletes the row instead.
 */
public class IssueListFragment extends Fragment {

    public static final int TYPE_BOOKMARKS = 0;

    private static final String ARG_ISSUE_ID = "issue_id";
    private static final String ARG_TYPE = "type";

    private int type;
    private List<?> items;
    private boolean isEditing;
    private ItemsAdapter adapter;

    public IssueListFragment() {}

    public static IssueListFragment newInstance(Long issueId, int type) {
        IssueListFragment fragment = new IssueListFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_ISSUE_ID, issueId);
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Long issueId = getArguments().getLong(ARG_ISSUE_ID);
        type = getArguments().getInt(ARG_TYPE);
        if (type == TYPE_BOOKMARKS) {
            items = BookmarkManager.getInstance().getBookmarksByIssueId(issueId);
        } else {
            items = AnnotationManager.getInstance().getAnnotationsByIssueId(issueId);
        }

        ListView listView = new ListView(getActivity());
        adapter = new ItemsAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> didSelectItem(position));
        return listView;
    }

    public void startEditingMode() {
        isEditing = true;
        adapter.notifyDataSetChanged();
    }

    public void stopEditingMode() {
        isEditing = false;
        adapter.notifyDataSetChanged();
    }

    private void didSelectItem(int position) {
        Object item = items.get(position);
        if (isEditing) {
            if (item instanceof Bookmark) {
                BookmarkManager.getInstance().deleteBookmark((Bookmark) item);
            } else {
                AnnotationManager.getInstance().deleteAnnotation((Annotation) item);
            }
            items.remove(position);
            adapter.notifyDataSetChanged();
            return;
        }

        WeakReference<IssueListActivity> issueListActivityReference = ActivityManager.getInstance().getIssueListActivityInstance();
        IssueListActivity issueListActivity = issueListActivityReference != null ? issueListActivityReference.get() : null;
        if (issueListActivity != null) {
            if (item instanceof Bookmark) {
                issueListActivity.didSelectBookmark((Bookmark) item);
            } else {
                issueListActivity.didSelectAnnotation((Annotation) item);
            }
        }
    }

    private class ItemsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            TextView text1 = view.findViewById(android.R.id.text1);
            TextView text2 = view.findViewById(android.R.id.text2);
            Object item = items.get(position);
            if (item instanceof Bookmark) {
                Bookmark bookmark = (Bookmark) item;
                text1.setText(bookmark.getBookmarkPageTitle());
                text2.setText(String.valueOf(bookmark.getBookmarkPageNumber()));
            } else {
                Annotation annotation = (Annotation) item;
                text1.setText(annotation.getAnnotationText());
                text2.setText(annotation.getAnnotationPageNumber() + " " + annotation.getAnnotationPageTitle());
            }
            // Rows are marked for deletion while editing
            text1.setCompoundDrawablesWithIntrinsicBounds(isEditing ? android.R.drawable.ic_menu_delete : 0, 0, 0, 0);
            return view;
        }
    }
}
