/*
 * Binds the three text fields of a CreatePasswordActivity and wires the finish button to
 * onCreatePassword, then returns an unbinder that undoes both. Every view is required, so
 * findRequiredView fails on a missing id and quotes the field or method in its message. The button
 * view is kept on the InnerUnbinder because the activity has no field for it, yet its listener
 * must be removed on unbind.
 */
package com.seltevo.portal.activity.user;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.seltevo.portal.R;

public class CreatePasswordActivity$$ViewBinder<T extends CreatePasswordActivity>
        implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);

        View view;
        view = finder.findRequiredView(source, R.id.otp_edit_text, "field 'otpEditText'");
        target.otpEditText = finder.<EditText>castView(view, R.id.otp_edit_text, "field 'otpEditText'");
        view = finder.findRequiredView(source, R.id.password_edit_text, "field 'passwordEditText'");
        target.passwordEditText = finder.<EditText>castView(view, R.id.password_edit_text, "field 'passwordEditText'");
        view = finder.findRequiredView(source, R.id.repeat_password_edit_text, "field 'repeatEditText'");
        target.repeatEditText = finder.<EditText>castView(view, R.id.repeat_password_edit_text, "field 'repeatEditText'");
        view = finder.findRequiredView(source, R.id.finish_button, "method 'onCreatePassword'");
        unbinder.finishButton = view;
        // DebouncingOnClickListener drops clicks that come in quick succession, so one tap starts
        // one password request.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onCreatePassword();
            }
        });
        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    protected static class InnerUnbinder<T extends CreatePasswordActivity>
            implements Unbinder {
        private T target;

        View finishButton;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            T target = this.target;
            // A repeated unbind is rejected here instead of touching state that has already been
            // cleared.
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            unbind(target);
            this.target = null;
        }

        protected void unbind(T target) {
            target.otpEditText = null;
            target.passwordEditText = null;
            target.repeatEditText = null;

            // Removing the listener releases the anonymous listener, which holds a reference to
            // the target activity.
            finishButton.setOnClickListener(null);
        }
    }

}
