/*
 * Binds the check-in screen's views to the activity's fields. bind looks up each required view by
 * ID, casts it and stores it on the target. It also attaches a debounced click listener to the
 * switch button that calls onSwitch. The returned InnerUnbinder keeps the target and the switch
 * view, so unbind can null every field and detach the listener.
 */
package com.seltevo.portal.activity.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.seltevo.portal.R;

/**
 * The type bound is CheckInActivity or a subclass, because every assignment writes that activity's
 * package-visible view fields.
 */
public class CheckInActivity$$ViewBinder<T extends com.seltevo.portal.activity.home.CheckInActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first so the switch view can be recorded on it while binding.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The quoted description names the field in the error that findRequiredView raises when the
    // view is absent from the layout.
    view = finder.findRequiredView(source, R.id.content_frame, "field 'contentLayout'");
    target.contentLayout = finder.castView(view, R.id.content_frame, "field 'contentLayout'");
    view = finder.findRequiredView(source, R.id.avatar_image, "field 'avatarImage'");
    target.avatarImage = finder.castView(view, R.id.avatar_image, "field 'avatarImage'");
    view = finder.findRequiredView(source, R.id.name_text, "field 'nameText'");
    target.nameText = finder.castView(view, R.id.name_text, "field 'nameText'");
    view = finder.findRequiredView(source, R.id.dni_text, "field 'dniText'");
    target.dniText = finder.castView(view, R.id.dni_text, "field 'dniText'");
    view = finder.findRequiredView(source, R.id.time_check_in_text, "field 'timeText'");
    target.timeText = finder.castView(view, R.id.time_check_in_text, "field 'timeText'");
    view = finder.findRequiredView(source, R.id.cr_type_text, "field 'crTypeText'");
    target.crTypeText = finder.castView(view, R.id.cr_type_text, "field 'crTypeText'");
    view = finder.findRequiredView(source, R.id.title_text, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.title_text, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.off_camera_text, "field 'offCameraText'");
    target.offCameraText = finder.castView(view, R.id.off_camera_text, "field 'offCameraText'");
    // This view is both a field and a click source, so its description names the field and the
    // method.
    view = finder.findRequiredView(source, R.id.switch_button, "field 'switchButton' and method 'onSwitch'");
    target.switchButton = finder.castView(view, R.id.switch_button, "field 'switchButton'");
    // The view is kept so unbind can remove the listener below.
    unbinder.switchButtonView = view;
    // The debouncing listener ignores repeat taps that arrive too quickly, so one tap toggles the
    // camera once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwitch();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends com.seltevo.portal.activity.home.CheckInActivity> implements Unbinder {
    private T target;

    View switchButtonView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind throws, because target is nulled after the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.contentLayout = null;
      target.avatarImage = null;
      target.nameText = null;
      target.dniText = null;
      target.timeText = null;
      target.crTypeText = null;
      target.titleText = null;
      target.offCameraText = null;
      target.switchButton = null;

      // Removing the listener drops the anonymous listener's reference to the activity through
      // target.
      switchButtonView.setOnClickListener(null);
    }
  }
}
