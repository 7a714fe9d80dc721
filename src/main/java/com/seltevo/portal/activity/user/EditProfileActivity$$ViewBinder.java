/*
 * Binds the avatar, the text views and the phone field of an EditProfileActivity, and wires clicks
 * on the avatar and the save button to onAvatarClick and onSaveClick. Every view is looked up as
 * required, so a layout missing any id fails at bind time. The avatar and save views are kept on
 * the InnerUnbinder so unbind can remove both listeners. unbind also nulls every bound field and
 * drops the target, after which another unbind throws.
 */
package com.seltevo.portal.activity.user;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.seltevo.portal.R;
import com.seltevo.portal.view.CircleImageView;

public class EditProfileActivity$$ViewBinder<T extends EditProfileActivity>
        implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);

        View view;
        // The avatar is both a field and a click source, so the lookup message names both in case
        // the view is missing.
        view = finder.findRequiredView(source, R.id.avatar_image, "field 'avatarImage' and method 'onAvatarClick'");
        target.avatarImage = finder.<CircleImageView>castView(view, R.id.avatar_image, "field 'avatarImage'");
        // This view is kept separately because its click listener must be removed from this exact
        // view later.
        unbinder.avatarImageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onAvatarClick();
            }
        });
        view = finder.findRequiredView(source, R.id.name_text, "field 'nameText'");
        target.nameText = finder.<TextView>castView(view, R.id.name_text, "field 'nameText'");
        view = finder.findRequiredView(source, R.id.dni_text, "field 'dniText'");
        target.dniText = finder.<TextView>castView(view, R.id.dni_text, "field 'dniText'");
        view = finder.findRequiredView(source, R.id.phone_edit_text, "field 'phoneText'");
        target.phoneText = finder.<EditText>castView(view, R.id.phone_edit_text, "field 'phoneText'");
        view = finder.findRequiredView(source, R.id.department_text, "field 'departmentText'");
        target.departmentText = finder.<TextView>castView(view, R.id.department_text, "field 'departmentText'");
        view = finder.findRequiredView(source, R.id.position_text, "field 'positionText'");
        target.positionText = finder.<TextView>castView(view, R.id.position_text, "field 'positionText'");
        view = finder.findRequiredView(source, R.id.txtAddress, "field 'txtAddress'");
        target.txtAddress = finder.<TextView>castView(view, R.id.txtAddress, "field 'txtAddress'");
        view = finder.findRequiredView(source, R.id.save_button, "method 'onSaveClick'");
        // The save button has no field on the activity, so this reference is the only way unbind
        // can reach it.
        unbinder.saveButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onSaveClick();
            }
        });
        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    protected static class InnerUnbinder<T extends EditProfileActivity>
            implements Unbinder {
        private T target;

        View avatarImageView;
        View saveButton;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            T target = this.target;
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            unbind(target);
            this.target = null;
        }

        protected void unbind(T target) {
            // Removing the listeners stops the views from holding the anonymous listeners, which
            // capture the target activity.
            avatarImageView.setOnClickListener(null);
            target.avatarImage = null;
            target.nameText = null;
            target.dniText = null;
            target.phoneText = null;
            target.departmentText = null;
            target.positionText = null;
            target.txtAddress = null;

            saveButton.setOnClickListener(null);
        }
    }

}
