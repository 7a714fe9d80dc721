/*
 * Binds LoginActivity's views and click handlers for ButterKnife. bind looks up each required view
 * in the source by resource id and casts it into the activity's field. It wires the
 * forgot-password and login buttons to onForgotPassword and onLogin through debouncing listeners.
 * The returned InnerUnbinder keeps both clickable views so unbind can detach their listeners and
 * null the fields. It works once; a second unbind throws.
 */
package com.seltevo.portal.activity.user;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.seltevo.portal.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // Created first so that each clickable view can be stored on it as soon as it is bound.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    target.passwordEditText = finder.castView(finder.findRequiredView(source, R.id.password_edit_text, "field 'passwordEditText'"), R.id.password_edit_text, "field 'passwordEditText'");
    target.dniEditText = finder.castView(finder.findRequiredView(source, R.id.dni_edit_text, "field 'dniEditText'"), R.id.dni_edit_text, "field 'dniEditText'");
    // The description string is used only in the error raised when this id is missing from the
    // inflated layout.
    view = finder.findRequiredView(source, R.id.forgot_password_button, "field 'forgotButton' and method 'onForgotPassword'");
    target.forgotButton = finder.castView(view, R.id.forgot_password_button, "field 'forgotButton'");
    unbinder.forgotPasswordButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onForgotPassword();
      }
    });
    // The login button gets a listener but no activity field, so its view is kept only on the
    // unbinder.
    view = finder.findRequiredView(source, R.id.login_button, "method 'onLogin'");
    unbinder.loginButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogin();
      }
    });
    return unbinder;
  }

  /**
   * Protected so a subclass binder can return its own unbinder that clears extra bindings.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends LoginActivity> implements Unbinder {
    private T target;

    View forgotPasswordButtonView;

    View loginButtonView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled after the first unbind, which makes any later call fail here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.passwordEditText = null;
      target.dniEditText = null;
      // Listeners are removed through the stored views because the login button has no activity
      // field to reach it by.
      forgotPasswordButtonView.setOnClickListener(null);
      target.forgotButton = null;
      loginButtonView.setOnClickListener(null);
    }
  }
}
