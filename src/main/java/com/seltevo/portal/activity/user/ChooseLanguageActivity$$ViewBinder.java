/*
 * Binds the lnSelect layout of a ChooseLanguageActivity through ButterKnife and returns an
 * unbinder that clears the field again. bind looks the view up by id through the Finder, casts it
 * and stores it on the target. The InnerUnbinder keeps the target until unbind is called, which
 * can happen only once.
 */
package com.seltevo.portal.activity.user;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.seltevo.portal.R;

public class ChooseLanguageActivity$$ViewBinder<T extends ChooseLanguageActivity>
        implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);

        View view;
        view = finder.findRequiredView(source, R.id.lnSelect, "field 'lnSelect'");
        target.lnSelect = finder.<RelativeLayout>castView(view, R.id.lnSelect, "field 'lnSelect'");
        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    protected static class InnerUnbinder<T extends ChooseLanguageActivity>
            implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            T target = this.target;
            // A second unbind finds the target already null and throws, so bindings can be cleared
            // only once.
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            unbind(target);
            this.target = null;
        }

        /**
         * Subclasses may override this to clear more fields; unbind() calls it before dropping its
         * target reference.
         */
        protected void unbind(T target) {
            target.lnSelect = null;
        }
    }

}
