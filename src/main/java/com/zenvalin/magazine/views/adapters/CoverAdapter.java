/*
 * Shows one page per image URL in a ViewPager. The constructor attaches the adapter to the given
 * pager, so making it is enough to show the pages. Each page view is inflated, added to the pager
 * and returned as its own key, which isViewFromObject matches and destroyItem removes. The click
 * listener may be set at any time, since it is read only when a page is tapped.
 */
package com.zenvalin.magazine.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.zenvalin.magazine.R;

import java.util.List;

/**
 * Pages of an issue's screenshots (or its cover), loaded from their URLs. The adapter sets itself
 * on the given pager; a tap on a page is reported to the listener.
 */
public class CoverAdapter extends PagerAdapter {

    private Context mContext;
    private List<String> mImageUrls;
    private OnItemClickListener mOnItemClickListener;

    public CoverAdapter(Context context, ViewPager viewPager, List<String> imageUrls) {
        mContext = context;
        mImageUrls = imageUrls;
        // Called last so the URL list is already set when the pager asks for the count.
        viewPager.setAdapter(this);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        return mImageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key from instantiateItem is the page view itself, so identity is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.view_cover_cell, container, false);
        ImageView imageCover = v.findViewById(R.id.image_cover);
        // Glide loads the image asynchronously; the page is returned before the image arrives.
        Glide.with(mContext).load(mImageUrls.get(position)).into(imageCover);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No listener set means taps are ignored.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick();
                }
            }
        });
        // The page must be in the container before it is returned, or the pager has nothing to lay
        // out.
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem.
        container.removeView((View) object);
    }

    public interface OnItemClickListener {
        void onItemClick();
    }
}
