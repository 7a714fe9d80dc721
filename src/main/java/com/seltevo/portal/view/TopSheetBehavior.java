/*
 * Positions a CoordinatorLayout child by its top edge. onLayoutChild places it at the top edge for
 * the stored state and keeps a weak reference to it, and setState animates it there while
 * reporting progress to an optional TopSheetCallback. A state set before the first layout takes
 * effect at that layout.
 */
package com.seltevo.portal.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import java.lang.ref.WeakReference;

/**
 * Behaviour of a sheet at the top of a CoordinatorLayout: collapsed (4) it sits above the screen,
 * expanded (3) it is shown in full. setState slides it between the two.
 */
public class TopSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;

    private int state = STATE_COLLAPSED;
    private WeakReference<V> viewRef;
    private TopSheetCallback callback;

    public TopSheetBehavior() {
    }

    public TopSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Looks up the behaviour set on the view's CoordinatorLayout params, throwing
     * IllegalArgumentException when the view is not in such a layout or carries another behaviour.
     */
    public static <V extends View> TopSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof TopSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with TopSheetBehavior");
        }
        return (TopSheetBehavior<V>) behavior;
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        // The parent lays the child out normally first; the offset then moves it from that top to
        // the state's top, so a collapsed child of height 300 moves from top 0 to -300.
        parent.onLayoutChild(child, layoutDirection);
        viewRef = new WeakReference<>(child);
        ViewCompat.offsetTopAndBottom(child, topFor(child, state) - child.getTop());
        // Returning true tells the parent not to lay the child out again.
        return true;
    }

    public void setState(int state) {
        this.state = state;
        V child = viewRef == null ? null : viewRef.get();
        // Without a laid-out view that is still referenced, only the state is stored.
        if (child == null) {
            return;
        }
        boolean isClose = state == STATE_COLLAPSED;
        ValueAnimator animator = ValueAnimator.ofInt(child.getTop(), topFor(child, state));
        animator.addUpdateListener(animation -> {
            ViewCompat.offsetTopAndBottom(child, (int) animation.getAnimatedValue() - child.getTop());
            if (callback != null) {
                // The offset is 1 + top/height: top -300 of height 300 gives 0, top -150 gives 0.5
                // and top 0 gives 1; max(..., 1) avoids dividing by zero.
                callback.onSlide(child, 1f + (float) child.getTop() / Math.max(child.getHeight(), 1), isClose);
                if (animation.getAnimatedFraction() == 1f) {
                    callback.onStateChanged(child, state);
                }
            }
        });
        animator.start();
    }

    public void setTopSheetCallback(TopSheetCallback callback) {
        this.callback = callback;
    }

    private int topFor(V child, int state) {
        // Any state other than expanded places the sheet fully above the top edge.
        return state == STATE_EXPANDED ? 0 : -child.getHeight();
    }

    public abstract static class TopSheetCallback {
        public abstract void onStateChanged(View topSheet, int newState);

        public abstract void onSlide(View view, float slideOffset, Boolean isClose);
    }
}
