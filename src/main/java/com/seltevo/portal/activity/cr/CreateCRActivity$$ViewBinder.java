/*
 * Connects the request form activity's view fields and click handlers to views in its layout, and
 * later undoes that link. bind looks up each view by resource ID through the Finder and casts it
 * into the matching field on the target. For eight views it also installs a debouncing click
 * listener that calls a handler on the target, and records those views in an InnerUnbinder, which
 * it returns. Calling unbind on that object nulls the fields and removes the listeners, and it can
 * succeed only once per bind.
 */
package com.seltevo.portal.activity.cr;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.seltevo.portal.R;
import com.seltevo.portal.view.PickerView;

/**
 * The type parameter accepts CreateCRActivity or a subclass, and createUnbinder is the hook
 * through which a subclass binder can supply its own unbinder.
 */
public class CreateCRActivity$$ViewBinder<T extends CreateCRActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created first so that each clickable view can be recorded on it at the
    // moment it is bound.
    CreateCRActivity$$ViewBinder.InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws when the ID is not found in source, using the quoted description in
    // its message; castView then casts the view to the field's declared type.
    target.pickerView = finder.castView(finder.findRequiredView(source, R.id.picker_view, "field 'pickerView'"), R.id.picker_view, "field 'pickerView'");
    target.dateFromText = finder.castView(finder.findRequiredView(source, R.id.date_from_text, "field 'dateFromText'"), R.id.date_from_text, "field 'dateFromText'");
    target.dateToText = finder.castView(finder.findRequiredView(source, R.id.date_to_text, "field 'dateToText'"), R.id.date_to_text, "field 'dateToText'");
    target.timeFromText = finder.castView(finder.findRequiredView(source, R.id.time_from_text, "field 'timeFromText'"), R.id.time_from_text, "field 'timeFromText'");
    target.timeToText = finder.castView(finder.findRequiredView(source, R.id.time_to_text, "field 'timeToText'"), R.id.time_to_text, "field 'timeToText'");
    target.requestTypeText = finder.castView(finder.findRequiredView(source, R.id.request_type_text, "field 'requestTypeText'"), R.id.request_type_text, "field 'requestTypeText'");
    target.reasonEditText = finder.castView(finder.findRequiredView(source, R.id.reason_text, "field 'reasonEditText'"), R.id.reason_text, "field 'reasonEditText'");
    // A view that is both a field and a click target is looked up once and reused for the field,
    // the unbinder record and the listener.
    view = finder.findRequiredView(source, R.id.type_layout, "field 'typeLayout' and method 'onRequestTypeClick'");
    target.typeLayout = finder.castView(view, R.id.type_layout, "field 'typeLayout'");
    unbinder.typeLayoutView = view;
    // DebouncingOnClickListener ignores further clicks on any debouncing listener until the main
    // thread has run its next posted task, so a rapid double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRequestTypeClick();
      }
    });
    // A click here runs onCreateClick, which validates the form and sends the request, so
    // debouncing keeps a double tap from sending it twice.
    view = finder.findRequiredView(source, R.id.create_button, "field 'createButton' and method 'onCreateClick'");
    target.createButton = finder.castView(view, R.id.create_button, "field 'createButton'");
    unbinder.createButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreateClick();
      }
    });
    target.arrowImage = finder.castView(finder.findRequiredView(source, R.id.arrow_image, "field 'arrowImage'"), R.id.arrow_image, "field 'arrowImage'");
    view = finder.findRequiredView(source, R.id.sub_type_layout, "field 'subTypeLayout' and method 'onSubTypeClick'");
    target.subTypeLayout = finder.castView(view, R.id.sub_type_layout, "field 'subTypeLayout'");
    unbinder.subTypeLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubTypeClick();
      }
    });
    target.displayImage = finder.castView(finder.findRequiredView(source, R.id.image_display, "field 'displayImage'"), R.id.image_display, "field 'displayImage'");
    view = finder.findRequiredView(source, R.id.attach_button, "field 'attachButton' and method 'onAttachImageClick'");
    target.attachButton = finder.castView(view, R.id.attach_button, "field 'attachButton'");
    unbinder.attachButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAttachImageClick();
      }
    });
    target.subTypeText = finder.castView(finder.findRequiredView(source, R.id.sub_type_text, "field 'subTypeText'"), R.id.sub_type_text, "field 'subTypeText'");
    target.arrowSubTypeImage = finder.castView(finder.findRequiredView(source, R.id.arrow_sub_type_image, "field 'arrowSubTypeImage'"), R.id.arrow_sub_type_image, "field 'arrowSubTypeImage'");
    target.titleSubTypeText = finder.castView(finder.findRequiredView(source, R.id.title_sub_type_text, "field 'titleSubTypeText'"), R.id.title_sub_type_text, "field 'titleSubTypeText'");
    target.scrollView = finder.castView(finder.findRequiredView(source, R.id.scroll_view, "field 'scrollView'"), R.id.scroll_view, "field 'scrollView'");
    // The four date and time rows have no field on the target; only their listeners are bound, so
    // the unbinder is the only holder of these views.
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
    view = finder.findRequiredView(source, R.id.time_from_layout, "method 'onTimeFromClick'");
    unbinder.timeFromLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimeFromClick();
      }
    });
    view = finder.findRequiredView(source, R.id.time_to_layout, "method 'onTimeToClick'");
    unbinder.timeToLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimeToClick();
      }
    });
    // The returned unbinder keeps a reference to the target until unbind is called on it.
    return unbinder;
  }

  protected CreateCRActivity$$ViewBinder.InnerUnbinder<T> createUnbinder(T target) {
    return new CreateCRActivity$$ViewBinder.InnerUnbinder<>(target);
  }

  /**
   * Keeps the target plus the eight views that received listeners, because those listeners can
   * only be removed through the views themselves.
   */
  protected static class InnerUnbinder<T extends CreateCRActivity> implements Unbinder {
    private T target;

    View typeLayoutView;

    View createButtonView;

    View subTypeLayoutView;

    View attachButtonView;

    View dateFromLayoutView;

    View dateToLayoutView;

    View timeFromLayoutView;

    View timeToLayoutView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Declared final so the once-only check always runs; a subclass overrides unbind(T) instead.
     */
    @Override
    public final void unbind() {
      T target = this.target;
      // A second call finds target already null and throws, so bindings are cleared at most once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Cleared only after unbind(target) returns, so an exception in that step leaves target set.
      this.target = null;
    }

    /**
     * Nulls each field and detaches each listener in bind order; each listener captured target, so
     * detaching also drops the views' references to the activity.
     */
    protected void unbind(T target) {
      target.pickerView = null;
      target.dateFromText = null;
      target.dateToText = null;
      target.timeFromText = null;
      target.timeToText = null;
      target.requestTypeText = null;
      target.reasonEditText = null;
      typeLayoutView.setOnClickListener(null);
      target.typeLayout = null;
      createButtonView.setOnClickListener(null);
      target.createButton = null;
      target.arrowImage = null;
      subTypeLayoutView.setOnClickListener(null);
      target.subTypeLayout = null;
      target.displayImage = null;
      attachButtonView.setOnClickListener(null);
      target.attachButton = null;
      target.subTypeText = null;
      target.arrowSubTypeImage = null;
      target.titleSubTypeText = null;
      target.scrollView = null;
      dateFromLayoutView.setOnClickListener(null);
      dateToLayoutView.setOnClickListener(null);
      timeFromLayoutView.setOnClickListener(null);
      timeToLayoutView.setOnClickListener(null);
    }
  }
}
