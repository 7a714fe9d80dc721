/*
 * Wires the symptom declaration screen's views into the activity's fields and hooks up its two
 * click handlers. bind looks up each required view in the source by id, casts it to the field's
 * type and assigns it, and fails with the quoted field or method name if a view is missing. The
 * birthday picker icon and the continue button get debouncing click listeners that call the
 * activity's package-private handlers, and both views are kept in the returned unbinder. unbind
 * later nulls the fields and detaches those two listeners, and it may run only once per bind.
 */
package com.seltevo.portal.activity.symptom;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.seltevo.portal.R;
import com.seltevo.portal.view.PickerView;

public class SymptomDeclarationActivity$$ViewBinder<T extends SymptomDeclarationActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // Reused for each view that needs both a field and a listener, since the listener has to be
    // attached to the found view itself.
    View view;
    target.pickerView = finder.castView(finder.findRequiredView(source, R.id.picker_view, "field 'pickerView'"), R.id.picker_view, "field 'pickerView'");
    target.ic_back = finder.castView(finder.findRequiredView(source, R.id.ic_back, "field 'ic_back'"), R.id.ic_back, "field 'ic_back'");
    target.avatarImage = finder.castView(finder.findRequiredView(source, R.id.avatar_image, "field 'avatarImage'"), R.id.avatar_image, "field 'avatarImage'");
    // One lookup serves both the field and the click handler, and the description names both so
    // that a missing view reports what needed it.
    view = finder.findRequiredView(source, R.id.iv_birthday_picker, "field 'ivBirthdayPicker' and method 'onBirthDayPickerClick'");
    target.ivBirthdayPicker = finder.castView(view, R.id.iv_birthday_picker, "field 'ivBirthdayPicker'");
    // Stored so that unbind can still reach the view to clear its listener after the target's
    // field has been set to null.
    unbinder.ivBirthdayPickerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBirthDayPickerClick();
      }
    });
    target.edtFullName = finder.castView(finder.findRequiredView(source, R.id.edt_full_name, "field 'edtFullName'"), R.id.edt_full_name, "field 'edtFullName'");
    target.edtPhoneNumber = finder.castView(finder.findRequiredView(source, R.id.edt_phone_number, "field 'edtPhoneNumber'"), R.id.edt_phone_number, "field 'edtPhoneNumber'");
    target.edtDni = finder.castView(finder.findRequiredView(source, R.id.edt_dni, "field 'edtDni'"), R.id.edt_dni, "field 'edtDni'");
    target.edtEmail = finder.castView(finder.findRequiredView(source, R.id.edt_email, "field 'edtEmail'"), R.id.edt_email, "field 'edtEmail'");
    target.edtBirthDay = finder.castView(finder.findRequiredView(source, R.id.edt_birth_day, "field 'edtBirthDay'"), R.id.edt_birth_day, "field 'edtBirthDay'");
    target.edtHomeAddress = finder.castView(finder.findRequiredView(source, R.id.edt_home_address, "field 'edtHomeAddress'"), R.id.edt_home_address, "field 'edtHomeAddress'");
    target.checkboxConfirm = finder.castView(finder.findRequiredView(source, R.id.checkbox_confirm, "field 'checkboxConfirm'"), R.id.checkbox_confirm, "field 'checkboxConfirm'");
    // The continue button has no field on the activity, so the unbinder's reference is the only
    // handle kept for removing its listener.
    view = finder.findRequiredView(source, R.id.btn_continue, "method 'onContinueClick'");
    unbinder.btnContinueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContinueClick();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends SymptomDeclarationActivity> implements Unbinder {
    private T target;

    View ivBirthdayPickerView;

    View btnContinueView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      T target = this.target;
      // A second call finds target already null and throws rather than silently doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      this.target = null;
    }

    protected void unbind(T target) {
      target.pickerView = null;
      target.ic_back = null;
      target.avatarImage = null;
      // Removing the listeners from the saved views drops the anonymous listeners, which capture
      // target, so the views no longer reference the activity.
      ivBirthdayPickerView.setOnClickListener(null);
      target.ivBirthdayPicker = null;
      target.edtFullName = null;
      target.edtPhoneNumber = null;
      target.edtDni = null;
      target.edtEmail = null;
      target.edtBirthDay = null;
      target.edtHomeAddress = null;
      target.checkboxConfirm = null;
      btnContinueView.setOnClickListener(null);
    }
  }
}
