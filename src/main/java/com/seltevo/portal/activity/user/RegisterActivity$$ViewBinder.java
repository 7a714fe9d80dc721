/*
 * Binds RegisterActivity's header, DNI, email and office views for ButterKnife and wires its three
 * clickable views. The register button goes to onRegister, the office row to onOfficeClick and the
 * login text to onLogin, each through a debouncing listener. Each view is required and cast to its
 * field's type. The returned InnerUnbinder holds the clickable views so unbind can detach their
 * listeners and null every field, once only.
 */
package com.seltevo.portal.activity.user;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.seltevo.portal.R;

public class RegisterActivity$$ViewBinder<T extends RegisterActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with the description string if the id is absent from the layout, and
    // castView checks that the view fits the field type.
    target.headerText = finder.castView(finder.findRequiredView(source, R.id.header_text, "field 'headerText'"), R.id.header_text, "field 'headerText'");
    target.dniEditText = finder.castView(finder.findRequiredView(source, R.id.dni_edit_text, "field 'dniEditText'"), R.id.dni_edit_text, "field 'dniEditText'");
    // A view that is both a field and a click target is looked up once and reused for the cast,
    // the stored reference and the listener.
    view = finder.findRequiredView(source, R.id.register_button, "field 'registerButton' and method 'onRegister'");
    target.registerButton = finder.castView(view, R.id.register_button, "field 'registerButton'");
    unbinder.registerButtonView = view;
    // The debouncing listener drops taps that arrive before the current click has been handled, so
    // a quick double tap calls onRegister once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegister();
      }
    });
    target.officeText = finder.castView(finder.findRequiredView(source, R.id.office_text, "field 'officeText'"), R.id.office_text, "field 'officeText'");
    view = finder.findRequiredView(source, R.id.office_layout, "field 'officeLayout' and method 'onOfficeClick'");
    target.officeLayout = finder.castView(view, R.id.office_layout, "field 'officeLayout'");
    unbinder.officeLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOfficeClick();
      }
    });
    view = finder.findRequiredView(source, R.id.login_text, "field 'loginText' and method 'onLogin'");
    target.loginText = finder.castView(view, R.id.login_text, "field 'loginText'");
    unbinder.loginTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogin();
      }
    });
    target.mailEditText = finder.castView(finder.findRequiredView(source, R.id.mail_edit_text, "field 'mailEditText'"), R.id.mail_edit_text, "field 'mailEditText'");
    target.mailLayout = finder.castView(finder.findRequiredView(source, R.id.email_layout, "field 'mailLayout'"), R.id.email_layout, "field 'mailLayout'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Keeps the three clickable views; target also marks whether unbind has already run.
   */
  protected static class InnerUnbinder<T extends RegisterActivity> implements Unbinder {
    private T target;

    View registerButtonView;

    View officeLayoutView;

    View loginTextView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind throws because the first one nulled target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Protected so a subclass unbinder can clear its own bindings and then call this; each
     * listener is cleared before the matching field is nulled.
     */
    protected void unbind(T target) {
      target.headerText = null;
      target.dniEditText = null;
      registerButtonView.setOnClickListener(null);
      target.registerButton = null;
      target.officeText = null;
      officeLayoutView.setOnClickListener(null);
      target.officeLayout = null;
      loginTextView.setOnClickListener(null);
      target.loginText = null;
      target.mailEditText = null;
      target.mailLayout = null;
    }
  }
}
