/*
 * Feeds a RecyclerView side menu from a list of SideMenu entries, choosing a row layout from each
 * entry's menuType and passing taps to an optional callback. getItemViewType returns the entry's
 * menuType, and RecyclerView hands that value back to onCreateViewHolder as viewType to pick the
 * layout. The adapter keeps the caller's list reference, so clearSelectedCategory and
 * getAllCategoryMenu work on the same entries that are displayed.
 */
package com.zenvalin.magazine.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.models.SideMenu;
import com.zenvalin.magazine.views.SideMenuViewHolder;

import java.util.List;

public class SideMenuAdapter extends RecyclerView.Adapter<SideMenuViewHolder> {

    /**
     * Not copied: edits the caller makes to this list show up here. getItemCount and
     * getItemViewType use it without a null check.
     */
    private List<SideMenu> mMenus;
    private SideMenuAdapterCallback menuAdapterCallback;

    public SideMenuAdapter(List<SideMenu> menus) {
        mMenus = menus;
    }

    /**
     * The click listener reads this field at tap time, so a callback set after rows are bound
     * still receives taps, and a null callback makes taps do nothing.
     */
    public void setMenuAdapterCallback(SideMenuAdapterCallback menuAdapterCallback) {
        this.menuAdapterCallback = menuAdapterCallback;
    }

    /**
     * Only category entries lose their selected flag; other entries keep theirs. Nothing is
     * redrawn here, so the caller must notify the adapter for visible rows to change.
     */
    public void clearSelectedCategory() {
        if (mMenus == null || mMenus.size() <= 0) {
            return;
        }
        // menu type 1 is a category
        for (SideMenu item : mMenus) {
            if (item.menuType == SideMenu.MENU_TYPE_CATEGORY) {
                item.menuSelected = false;
            }
        }
    }

    /**
     * Returns the first match in list order, or null when the list is null, empty or has no such
     * entry.
     */
    public SideMenu getAllCategoryMenu() {
        //loop through to find the category All, which is set to id 0
        if (mMenus == null || mMenus.size() <= 0) {
            return null;
        }
        for (SideMenu item : mMenus) {
            if (item.menuType == SideMenu.MENU_TYPE_CATEGORY && item.menuCategoryId == 0) {
                return item;
            }
        }
        return null;
    }

    @Override
    public SideMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // 1: category, 3: separator, 4: padding, anything else: item
        if (viewType == SideMenu.MENU_TYPE_CATEGORY) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.side_menu_category, parent, false);
        } else if (viewType == SideMenu.MENU_TYPE_SEPARATOR) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.side_menu_separator, parent, false);
        } else if (viewType == SideMenu.MENU_TYPE_PADDING) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.side_menu_padding, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.side_menu_item, parent, false);
        }
        return new SideMenuViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final SideMenuViewHolder holder, final int position) {
        final SideMenu menu = mMenus.get(position);
        holder.setMenu(menu);
        // The listener captures this binding's entry. Rebinding a recycled holder replaces the
        // listener, so a tap always reports the entry currently shown.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuAdapterCallback != null) {
                    menuAdapterCallback.onSideMenuSelected(menu);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mMenus.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mMenus.get(position).menuType;
    }

    public interface SideMenuAdapterCallback {
        void onSideMenuSelected(SideMenu item);
    }
}
