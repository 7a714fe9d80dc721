/*
 * Assigns DetailStaffCRActivity's three view fields and its three click handlers from views found
 * by id in the given source, and returns an unbinder that undoes this. bind looks up each view as
 * required and casts it into the target's field where there is one. It also keeps the three
 * clickable views in the unbinder so their listeners can be removed later. The unbinder holds the
 * target until its single allowed unbind call.
 */
package com.seltevo.portal.activity.cr;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.seltevo.portal.R;

public class DetailStaffCRActivity$$ViewBinder<T extends DetailStaffCRActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
        target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
        view = finder.findRequiredView(source, R.id.action_layout, "field 'actionLayout'");
        target.actionLayout = finder.castView(view, R.id.action_layout, "field 'actionLayout'");
        // The image view is both a field and a click source, so it is cast into crImage and also
        // kept in the unbinder.
        view = finder.findRequiredView(source, R.id.cr_image, "field 'crImage' and method 'onImageClick'");
        target.crImage = finder.castView(view, R.id.cr_image, "field 'crImage'");
        unbinder.crImageView = view;
        // DebouncingOnClickListener drops a click that arrives right after one it has just
        // handled, so a quick double tap reaches the target handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onImageClick();
            }
        });
        // The reject and approve buttons bind only a click method and no field, so the unbinder
        // holds these views for clearing their listeners later.
        view = finder.findRequiredView(source, R.id.reject_button, "method 'onRejectClick'");
        unbinder.rejectButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRejectClick();
            }
        });
        view = finder.findRequiredView(source, R.id.approve_button, "method 'onApproveClick'");
        unbinder.approveButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onApproveClick();
            }
        });
        return unbinder;
    }

    /**
     * A subclass can override this to return its own InnerUnbinder that clears extra bindings.
     */
    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    protected static class InnerUnbinder<T extends DetailStaffCRActivity> implements Unbinder {
        private T target;

        View crImageView;

        View rejectButtonView;

        View approveButtonView;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // The target is set to null after the first unbind, so a second call fails here
            // instead of clearing again.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        protected void unbind(T target) {
            target.recyclerView = null;
            target.actionLayout = null;
            // Removing the listeners stops the views from keeping the target alive through the
            // anonymous classes that capture it.
            crImageView.setOnClickListener(null);
            target.crImage = null;
            rejectButtonView.setOnClickListener(null);
            approveButtonView.setOnClickListener(null);
        }
    }
}
