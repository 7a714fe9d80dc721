/*
 * Fills the seven view fields of a SymptomStatementActivity from a source view hierarchy, and
 * hands back an unbinder that clears them again. bind looks up each id with findRequiredView,
 * casts the view to the field's type, and assigns it to the target. It then returns the
 * InnerUnbinder made by createUnbinder. That unbinder holds the target until its single allowed
 * unbind call, which nulls the fields and drops the reference.
 */
package com.seltevo.portal.activity.symptom;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.seltevo.portal.R;

// Generated code from Butter Knife. Do not modify!
public class SymptomStatementActivity$$ViewBinder<T extends com.seltevo.portal.activity.symptom.SymptomStatementActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each lookup pairs an id with a field description, and Butter Knife uses that description in
    // the error it raises when the view is missing or has the wrong type.
    view = finder.findRequiredView(source, R.id.ic_back, "field 'backImage'");
    target.backImage = finder.castView(view, R.id.ic_back, "field 'backImage'");
    view = finder.findRequiredView(source, R.id.rcv_symptoms, "field 'rcvSymptom'");
    target.rcvSymptom = finder.castView(view, R.id.rcv_symptoms, "field 'rcvSymptom'");
    view = finder.findRequiredView(source, R.id.checkbox_confirm, "field 'checkboxConfirm'");
    target.checkboxConfirm = finder.castView(view, R.id.checkbox_confirm, "field 'checkboxConfirm'");
    view = finder.findRequiredView(source, R.id.btn_continue, "field 'btnContinue'");
    target.btnContinue = finder.castView(view, R.id.btn_continue, "field 'btnContinue'");
    view = finder.findRequiredView(source, R.id.refresh_layout, "field 'refreshLayout'");
    target.refreshLayout = finder.castView(view, R.id.refresh_layout, "field 'refreshLayout'");
    view = finder.findRequiredView(source, R.id.edt_other_symptom, "field 'edtOtherSymptom'");
    target.edtOtherSymptom = finder.castView(view, R.id.edt_other_symptom, "field 'edtOtherSymptom'");
    view = finder.findRequiredView(source, R.id.checkbox_all, "field 'checkboxAll'");
    target.checkboxAll = finder.castView(view, R.id.checkbox_all, "field 'checkboxAll'");
    return unbinder;
  }

  /**
   * This is a protected hook, so a subclass can return its own InnerUnbinder subtype, for example
   * one whose unbind(T) also clears further fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends com.seltevo.portal.activity.symptom.SymptomStatementActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * The null check makes a second call fail loudly instead of silently. Setting target to null
     * after delegating releases the activity and arms that check.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears exactly the fields that bind assigned, so a field added to bind must also be nulled
     * here.
     */
    protected void unbind(T target) {
      target.backImage = null;
      target.rcvSymptom = null;
      target.checkboxConfirm = null;
      target.btnContinue = null;
      target.refreshLayout = null;
      target.edtOtherSymptom = null;
      target.checkboxAll = null;
    }
  }
}
