/*
 * Assigns ListMyCRActivity's four view fields from views found by id in the given source, and
 * returns an unbinder that sets them back to null. No click listeners are bound, so the unbinder
 * holds only the target. unbind may be called once; a second call throws IllegalStateException.
 */
package com.seltevo.portal.activity.cr;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.seltevo.portal.R;
import com.seltevo.portal.view.ObservableScrollView;

public class ListMyCRActivity$$ViewBinder<T extends ListMyCRActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // findRequiredView throws when the id is not in the layout, and castView throws when the
        // view does not fit the field's type, so all four views must be present for binding to
        // succeed.
        view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
        target.swipeRefreshLayout = finder.castView(view, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
        view = finder.findRequiredView(source, R.id.scroll_view, "field 'scrollView'");
        target.scrollView = finder.castView(view, R.id.scroll_view, "field 'scrollView'");
        view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
        target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
        view = finder.findRequiredView(source, R.id.empty_text, "field 'emptyText'");
        target.emptyText = finder.castView(view, R.id.empty_text, "field 'emptyText'");
        return unbinder;
    }

    /**
     * A subclass can override this to return an unbinder that clears more fields.
     */
    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    protected static class InnerUnbinder<T extends ListMyCRActivity> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            // Setting the target to null after clearing is what marks the bindings as cleared for
            // the check above.
            target = null;
        }

        protected void unbind(T target) {
            target.swipeRefreshLayout = null;
            target.scrollView = null;
            target.recyclerView = null;
            target.emptyText = null;
        }
    }
}
