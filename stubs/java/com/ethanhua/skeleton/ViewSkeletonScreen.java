// Small working replacement of Skeleton (com.ethanhua.skeleton, not served): shows a skeleton layout
// in place of a view until hide().
package com.ethanhua.skeleton;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewSkeletonScreen implements SkeletonScreen {
    private final View view;
    private final int layoutResId;
    private ViewGroup parent;
    private View skeletonView;
    private int index;

    private ViewSkeletonScreen(View view, int layoutResId) {
        this.view = view;
        this.layoutResId = layoutResId;
    }

    private void show() {
        parent = (ViewGroup) view.getParent();
        index = parent.indexOfChild(view);
        skeletonView = LayoutInflater.from(view.getContext()).inflate(layoutResId, parent, false);
        parent.removeView(view);
        parent.addView(skeletonView, index, view.getLayoutParams());
    }

    @Override
    public void hide() {
        if (skeletonView != null) {
            parent.removeView(skeletonView);
            parent.addView(view, index);
            skeletonView = null;
        }
    }

    public static class Builder {
        private final View view;
        private int layoutResId;

        Builder(View view) {
            this.view = view;
        }

        public Builder load(int skeletonLayoutResID) {
            this.layoutResId = skeletonLayoutResID;
            return this;
        }

        /**
         * Shimmer duration, color and angle are ignored by this stub, which shows the inflated
         * layout still; the library animates a shimmer over it with these values.
         */
        public Builder duration(int shimmerDuration) {
            return this;
        }

        public Builder color(int shimmerColor) {
            return this;
        }

        public Builder angle(int shimmerAngle) {
            return this;
        }

        public ViewSkeletonScreen show() {
            ViewSkeletonScreen skeletonScreen = new ViewSkeletonScreen(view, layoutResId);
            skeletonScreen.show();
            return skeletonScreen;
        }
    }
}
