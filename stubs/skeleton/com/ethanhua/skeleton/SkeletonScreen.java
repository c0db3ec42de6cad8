// Stand-in for the Skeleton library (com.ethanhua.skeleton), written for this app: a placeholder
// that is shown in place of a view while its content loads.
package com.ethanhua.skeleton;

public interface SkeletonScreen {
    void show();

    void hide();
}
