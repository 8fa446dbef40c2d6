// Small working replacement of Skeleton (com.ethanhua.skeleton, not served): a skeleton placeholder
// that is shown until hidden.
package com.ethanhua.skeleton;

public interface SkeletonScreen {
    void hide();
}
