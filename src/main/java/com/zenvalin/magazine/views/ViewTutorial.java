package com.zenvalin.magazine.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Tutorial overlay of the shelf: draws its background and children with transparent holes cut
 * over the controls it explains, and hides itself when tapped.
 */
public class ViewTutorial extends RelativeLayout {

    private final List<RectF> mShapes = new ArrayList<>();
    private final Paint mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewTutorial(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHolePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setWillNotDraw(false);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sets the holes, in pixels of this view. Each call passes the whole set, so it replaces the
     * holes of an earlier call.
     */
    public void addShapes(List<RectF> shapes) {
        mShapes.clear();
        mShapes.addAll(shapes);
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // The holes are cleared in an offscreen layer, so they show what lies below this view.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.draw(canvas);
        for (RectF shape : mShapes) {
            float radius = shape.height() / 2;
            canvas.drawRoundRect(shape, radius, radius, mHolePaint);
        }
        canvas.restoreToCount(layer);
    }
}
