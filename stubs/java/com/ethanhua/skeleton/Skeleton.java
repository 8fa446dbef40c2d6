// Small working replacement of Skeleton (com.ethanhua.skeleton, not served): Skeleton.bind(view)
// .load(layout)...show() puts the skeleton layout in the view's place in its parent, and hide()
// puts the view back. No shimmer is drawn, so duration, color and angle have no effect.
package com.ethanhua.skeleton;

import android.view.View;

public class Skeleton {

    public static ViewSkeletonScreen.Builder bind(View view) {
        return new ViewSkeletonScreen.Builder(view);
    }
}
