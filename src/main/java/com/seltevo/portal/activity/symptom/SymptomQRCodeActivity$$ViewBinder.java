/*
 * Binds the QR code screen's back icon and image view into the activity's fields and clears them
 * on unbind. Both views are required, so a missing id fails with the quoted field name, and
 * because no listeners are attached here, unbind only nulls the fields.
 */
package com.seltevo.portal.activity.symptom;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.seltevo.portal.R;

public class SymptomQRCodeActivity$$ViewBinder<T extends SymptomQRCodeActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.ic_back = finder.castView(finder.findRequiredView(source, R.id.ic_back, "field 'ic_back'"), R.id.ic_back, "field 'ic_back'");
    target.qrCodeImage = finder.castView(finder.findRequiredView(source, R.id.qr_code_image, "field 'qrCodeImage'"), R.id.qr_code_image, "field 'qrCodeImage'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends SymptomQRCodeActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      T target = this.target;
      // Unbinding twice throws, because the first call drops the target reference.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      this.target = null;
    }

    protected void unbind(T target) {
      target.ic_back = null;
      target.qrCodeImage = null;
    }
  }
}
