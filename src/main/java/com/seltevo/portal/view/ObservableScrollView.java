/*
 * ScrollView that tells a listener when its content has been scrolled to the very bottom, checked
 * on every scroll change.
 */
package com.seltevo.portal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.seltevo.portal.listener.ScrollViewListener;

/**
 * Custom scroll view
 */
public class ObservableScrollView extends ScrollView {

    private ScrollViewListener scrollViewListener = null;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Distance from the visible bottom edge to the bottom of the last child. With a child
        // bottom of 2000, a view height of 800 and a scroll of 1200 it is 0, which fires
        // onScrollEnded before the normal scroll handling runs.
        View view = getChildAt(getChildCount() - 1);
        int d = view.getBottom();
        d -= (getHeight() + getScrollY());
        if (d == 0) {
            if (scrollViewListener != null) {
                scrollViewListener.onScrollEnded(this, l, t, oldl, oldt);
            }
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }
}
