/*
 * Binds the reason EditText of a ReasonRejectCRActivity and routes clicks on the confirm button to
 * its onConfirmClick. The button is kept on the InnerUnbinder rather than on the activity, so
 * unbind can detach its listener after clearing reasonText. A second unbind throws.
 */
package com.seltevo.portal.activity.cr;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.seltevo.portal.R;

public class ReasonRejectCRActivity$$ViewBinder<T extends ReasonRejectCRActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.reasonText = finder.castView(finder.findRequiredView(source, R.id.reason_text, "field 'reasonText'"), R.id.reason_text, "field 'reasonText'");
    unbinder.confirmButton = finder.findRequiredView(source, R.id.confirm_button, "method 'onConfirmClick'");
    // The debouncing listener keeps a fast double tap from calling onConfirmClick twice.
    unbinder.confirmButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onConfirmClick();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ReasonRejectCRActivity> implements Unbinder {
    View confirmButton;
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.reasonText = null;

      // Removing the listener drops the anonymous listener's reference to the target.
      confirmButton.setOnClickListener(null);
    }
  }
}
