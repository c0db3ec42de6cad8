// Stand-in for the Skeleton library (com.ethanhua.skeleton), written for this app: show() hides
// the view (it keeps its place, so findViewById still finds it) and draws the placeholder layout
// over its bounds in the parent's overlay; hide() removes the placeholder and restores the view's
// visibility. No shimmer is drawn.
package com.ethanhua.skeleton;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;
import java.util.WeakHashMap;

public class ViewSkeletonScreen implements SkeletonScreen, View.OnLayoutChangeListener {
    /** The screen showing over each view, so that binding the view again replaces it. */
    private static final Map<View, ViewSkeletonScreen> SHOWN = new WeakHashMap<>();

    private final View view;
    private final int layoutRes;
    private ViewGroup host;
    private View placeholder;
    private int savedVisibility;

    ViewSkeletonScreen(Builder builder) {
        view = builder.view;
        layoutRes = builder.layoutRes;
    }

    @Override
    public void show() {
        if (placeholder != null || !(view.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewSkeletonScreen previous = SHOWN.put(view, this);
        if (previous != null) {
            previous.hide();
        }
        host = (ViewGroup) view.getParent();
        placeholder = LayoutInflater.from(view.getContext()).inflate(layoutRes, host, false);
        host.getOverlay().add(placeholder);
        place();
        view.addOnLayoutChangeListener(this);
        savedVisibility = view.getVisibility();
        view.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hide() {
        if (placeholder == null) {
            return;
        }
        if (SHOWN.get(view) == this) {
            SHOWN.remove(view);
        }
        view.removeOnLayoutChangeListener(this);
        host.getOverlay().remove(placeholder);
        placeholder = null;
        view.setVisibility(savedVisibility);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        place();
    }

    private void place() {
        int w = view.getWidth();
        int h = view.getHeight();
        placeholder.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        placeholder.layout(view.getLeft(), view.getTop(), view.getLeft() + w, view.getTop() + h);
    }

    public static class Builder {
        private final View view;
        private int layoutRes;

        Builder(View view) {
            this.view = view;
        }

        /** Accepted for the app's calls; this stand-in draws no shimmer. */
        public Builder shimmer(boolean shimmer) {
            return this;
        }

        public Builder load(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public ViewSkeletonScreen show() {
            ViewSkeletonScreen screen = new ViewSkeletonScreen(this);
            screen.show();
            return screen;
        }
    }
}
