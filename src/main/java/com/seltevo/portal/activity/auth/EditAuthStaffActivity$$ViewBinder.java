/*
 * Wires an EditAuthStaffActivity to its layout. bind looks up each required view by id and stores
 * the typed ones into the activity's fields. It also attaches click listeners that forward to the
 * activity's handler methods. It returns an InnerUnbinder that keeps the clickable views; calling
 * its unbind once later clears those fields and detaches every listener. So bind must run before
 * any of the activity's views are used, and unbind at most once after that.
 */
package com.seltevo.portal.activity.auth;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.seltevo.portal.R;

/**
 * The type bound T lets a subclass of the activity reuse these bindings, and because bind writes
 * the activity's fields directly, those fields cannot be private.
 */
public class EditAuthStaffActivity$$ViewBinder<T extends EditAuthStaffActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each lookup is required: a missing id fails at once, with the quoted description naming the
    // field in the error, rather than leaving the field null.
    target.pickerView = finder.castView(finder.findRequiredView(source, R.id.picker_view, "field 'pickerView'"), R.id.picker_view, "field 'pickerView'");
    target.nameText = finder.castView(finder.findRequiredView(source, R.id.name_text, "field 'nameText'"), R.id.name_text, "field 'nameText'");
    target.avatarImage = finder.castView(finder.findRequiredView(source, R.id.avatar_image, "field 'avatarImage'"), R.id.avatar_image, "field 'avatarImage'");
    target.dateFromText = finder.castView(finder.findRequiredView(source, R.id.date_from_text, "field 'dateFromText'"), R.id.date_from_text, "field 'dateFromText'");
    target.dateToText = finder.castView(finder.findRequiredView(source, R.id.date_to_text, "field 'dateToText'"), R.id.date_to_text, "field 'dateToText'");
    target.editDeleteLayout = finder.castView(finder.findRequiredView(source, R.id.edit_delete_layout, "field 'editDeleteLayout'"), R.id.edit_delete_layout, "field 'editDeleteLayout'");
    // The confirm button is both a field and a click source, so the same view is cast into the
    // field and also kept in the unbinder so its listener can be removed later.
    view = finder.findRequiredView(source, R.id.confirm_button, "field 'confirmButton' and method 'onCreateClick'");
    target.confirmButton = finder.castView(view, R.id.confirm_button, "field 'confirmButton'");
    unbinder.confirmButtonView = view;
    // Clicks go through DebouncingOnClickListener, which filters rapid repeat taps so one tap does
    // not start the same request twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreateClick();
      }
    });
    // The two date layouts and the edit and delete buttons have no activity field, so the unbinder
    // reference is the only handle for clearing their listeners later.
    view = finder.findRequiredView(source, R.id.date_from_layout, "method 'onDateFromClick'");
    unbinder.dateFromLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDateFromClick();
      }
    });
    view = finder.findRequiredView(source, R.id.date_to_layout, "method 'onDateToClick'");
    unbinder.dateToLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDateToClick();
      }
    });
    view = finder.findRequiredView(source, R.id.edit_button, "method 'onEditClick'");
    unbinder.editButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditClick();
      }
    });
    view = finder.findRequiredView(source, R.id.delete_button, "method 'onDeleteClick'");
    unbinder.deleteButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteClick();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends EditAuthStaffActivity> implements Unbinder {
    private T target;

    View confirmButtonView;

    View dateFromLayoutView;

    View dateToLayoutView;

    View editButtonView;

    View deleteButtonView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is set to null below, so a second call throws instead of clearing already-cleared
      // bindings.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Fields are nulled and listeners removed so the views no longer hold a reference to the
     * activity or call back into it.
     */
    protected void unbind(T target) {
      target.pickerView = null;
      target.nameText = null;
      target.avatarImage = null;
      target.dateFromText = null;
      target.dateToText = null;
      target.editDeleteLayout = null;
      confirmButtonView.setOnClickListener(null);
      target.confirmButton = null;
      dateFromLayoutView.setOnClickListener(null);
      dateToLayoutView.setOnClickListener(null);
      editButtonView.setOnClickListener(null);
      deleteButtonView.setOnClickListener(null);
    }
  }
}
