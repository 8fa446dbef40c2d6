/*
 * Draws one dot per page of a ViewPager's adapter and fills the dot of the page the pager shows.
 * setViewPager stores the pager, reads its current page and keeps mCurrentPage in step through a
 * page listener, asking for a redraw each time. onMeasure gives the view just the height of one
 * dot plus padding. onDraw lays the dots out from the adapter's count at draw time and draws
 * nothing until a pager with an adapter is set.
 */
package com.zenvalin.magazine.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots under a ViewPager, one per page, with the current page's dot filled.
 */
public class CirclePageIndicator extends View {

    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private ViewPager mViewPager;
    private int mCurrentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 3dp in pixels, e.g. 6px on a screen with density 2.0.
        mRadius = 3 * getResources().getDisplayMetrics().density;
        mPaintPage.setColor(Color.LTGRAY);
        mPaintFill.setColor(Color.DKGRAY);
    }

    /**
     * The pager must already have its adapter; the dots follow the page it shows.
     */
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // Read now so the right dot is filled before the first page change is reported.
        mCurrentPage = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // onPageSelected fires for swipes and for setCurrentItem alike.
                mCurrentPage = position;
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // One dot's diameter plus vertical padding, with 1 added after the cast drops the
        // fraction: radius 6px and no padding gives 13px. resolveSize keeps it unless the spec is
        // exact or caps it lower.
        int height = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom() + 1;
        // The width is whatever the parent offers; the dots are centred in it in onDraw.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        // The count is read on each draw, so a changed adapter shows after the next invalidate.
        int count = mViewPager.getAdapter().getCount();
        // Dots are 2 radii wide with 2 radii between them, centred in the view.
        float step = 4 * mRadius;
        // First dot's centre: for 3 dots of radius 6 the row spans 3*24-12 = 60px, so in a 100px
        // view it starts at 20 and the centres are 26, 50 and 74.
        float left = (getWidth() - (count * step - 2 * mRadius)) / 2 + mRadius;
        // Centred vertically within the padded area, not the whole view.
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, centerY, mRadius, i == mCurrentPage ? mPaintFill : mPaintPage);
        }
    }
}
