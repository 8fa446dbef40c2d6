package com.zenvalin.magazine.views;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.models.Bundle;
import com.zenvalin.magazine.models.SideMenu;

/**
 * Row of the side menu. Item and category rows have a title and an icon, category rows also a
 * colour marker; separator and padding rows have none of these views.
 */
public class SideMenuViewHolder extends RecyclerView.ViewHolder {

    private final TextView mTextMenu;
    private final ImageView mImageMenu;
    private final View mViewColor;

    public SideMenuViewHolder(View v) {
        super(v);
        mTextMenu = v.findViewById(R.id.text_menu);
        mImageMenu = v.findViewById(R.id.image_menu);
        mViewColor = v.findViewById(R.id.view_menu_color);
    }

    public void setMenu(SideMenu menu) {
        Bundle bundle = Bundle.getInstance();
        itemView.setSelected(menu.menuSelected);
        if (mTextMenu != null) {
            mTextMenu.setText(menu.menuName);
            mTextMenu.setTextColor(bundle.getAppSideBarTextColor());
            mTextMenu.setTypeface(null, menu.menuSelected ? Typeface.BOLD : Typeface.NORMAL);
        }
        if (mImageMenu != null) {
            // menuImage 0 means the entry has no icon.
            if (menu.menuImage != 0) {
                mImageMenu.setImageResource(menu.menuImage);
                mImageMenu.setColorFilter(bundle.getAppSideBarIconColor());
                mImageMenu.setVisibility(View.VISIBLE);
            } else {
                mImageMenu.setVisibility(View.GONE);
            }
        }
        if (mViewColor != null) {
            mViewColor.setBackgroundColor(menu.menuColor);
        }
    }
}
