/*
 * Binds the staff home screen's views to the fields of a HomeStaffActivity, wires two click
 * handlers, and undoes both when asked. bind finds each required view in the source, casts it to
 * the field's type and stores it. The type layout and the declare button also get click listeners
 * that call the activity's handlers. The returned InnerUnbinder keeps those two views, so unbind
 * can detach their listeners before nulling the fields, and it can be used only once.
 */
package com.seltevo.portal.activity.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.seltevo.portal.R;

public class HomeStaffActivity$$ViewBinder<T extends HomeStaffActivity> implements ViewBinder<T> {
  /**
   * Each lookup stops with an exception naming the field when a view is missing or has the wrong
   * type, so the layout must contain every id used here.
   */
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.qrCodeImage = finder.castView(finder.findRequiredView(source, R.id.qr_code_image, "field 'qrCodeImage'"), R.id.qr_code_image, "field 'qrCodeImage'");
    target.profileView = finder.castView(finder.findRequiredView(source, R.id.profile_view, "field 'profileView'"), R.id.profile_view, "field 'profileView'");
    target.requestTypeText = finder.castView(finder.findRequiredView(source, R.id.request_type_text, "field 'requestTypeText'"), R.id.request_type_text, "field 'requestTypeText'");
    target.errorText = finder.castView(finder.findRequiredView(source, R.id.error_text, "field 'errorText'"), R.id.error_text, "field 'errorText'");
    target.menuButton = finder.castView(finder.findRequiredView(source, R.id.menu_button, "field 'menuButton'"), R.id.menu_button, "field 'menuButton'");
    target.appBarLayout = finder.castView(finder.findRequiredView(source, R.id.app_bar_layout, "field 'appBarLayout'"), R.id.app_bar_layout, "field 'appBarLayout'");
    View view;
    // One found view serves both the field and the listener, so the description names both
    // bindings it affects.
    view = finder.findRequiredView(source, R.id.type_layout, "field 'typeLayout' and method 'onRequestTypeClick'");
    target.typeLayout = finder.castView(view, R.id.type_layout, "field 'typeLayout'");
    unbinder.typeLayoutView = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a fast double tap
    // opens the dialog only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRequestTypeClick();
      }
    });
    view = finder.findRequiredView(source, R.id.declare_symptom_button, "field 'declareButton' and method 'onDeclareClick'");
    target.declareButton = finder.castView(view, R.id.declare_symptom_button, "field 'declareButton'");
    unbinder.declareButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeclareClick();
      }
    });
    target.rlChooseTime = finder.castView(finder.findRequiredView(source, R.id.choose_time_layout, "field 'rlChooseTime'"), R.id.choose_time_layout, "field 'rlChooseTime'");
    target.txtTime = finder.castView(finder.findRequiredView(source, R.id.txtTime, "field 'txtTime'"), R.id.txtTime, "field 'txtTime'");
    target.imgShowList = finder.castView(finder.findRequiredView(source, R.id.imgShowList, "field 'imgShowList'"), R.id.imgShowList, "field 'imgShowList'");
    // The caller keeps this and uses it later to release the bindings.
    return unbinder;
  }

  /**
   * Overridable hook that lets a subclass binder supply its own unbinder.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends HomeStaffActivity> implements Unbinder {
    private T target;
    /**
     * Kept so unbind can detach listeners from the same views that received them.
     */
    View typeLayoutView;
    View declareButtonView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Once the target is cleared, a second call throws instead of clearing the fields again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.qrCodeImage = null;
      target.profileView = null;
      target.requestTypeText = null;
      target.errorText = null;
      target.menuButton = null;
      target.appBarLayout = null;
      // The listeners are removed so these views no longer call into the activity.
      typeLayoutView.setOnClickListener(null);
      target.typeLayout = null;
      declareButtonView.setOnClickListener(null);
      target.declareButton = null;
      target.rlChooseTime = null;
      target.txtTime = null;
      target.imgShowList = null;
    }
  }
}
