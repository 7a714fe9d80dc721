/*
 * Callback that receives the new and old scroll offsets from an ObservableScrollView.
 */
package com.seltevo.portal.listener;

import com.seltevo.portal.view.ObservableScrollView;

public interface ScrollViewListener {
    void onScrollEnded(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
