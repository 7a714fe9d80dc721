/*
 * Connects DetailMyCRActivity's list, action layout and certificate image fields to its layout.
 * Taps on the image and on the edit and delete buttons are routed to onImageClick, onEditClick and
 * onDeleteClick. The three tapped views are kept in the unbinder so that unbind can detach their
 * listeners as well as null the fields. Every lookup is required, so a missing id stops bind with
 * an error.
 */
package com.seltevo.portal.activity.cr;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.seltevo.portal.R;

public class DetailMyCRActivity$$ViewBinder<T extends com.seltevo.portal.activity.cr.DetailMyCRActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.recyclerView = finder.castView(finder.<View>findRequiredView(source, R.id.recycler_view, "field 'recyclerView'"), R.id.recycler_view, "field 'recyclerView'");
    target.actionLayout = finder.castView(finder.<View>findRequiredView(source, R.id.action_layout, "field 'actionLayout'"), R.id.action_layout, "field 'actionLayout'");
    View view;
    // The image is looked up once and used both as a field and as a click source, so the
    // description names both.
    view = finder.<View>findRequiredView(source, R.id.image_detail_myCR, "field 'myCRImage' and method 'onImageClick'");
    target.myCRImage = finder.castView(view, R.id.image_detail_myCR, "field 'myCRImage'");
    unbinder.imageView = view;
    // The debouncing listener filters out rapid repeated taps, so a quick double tap does not run
    // the action twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageClick();
      }
    });
    // The buttons are not stored on the activity; only their click handlers are bound, and the
    // views are kept in the unbinder.
    view = finder.<View>findRequiredView(source, R.id.edit_button, "method 'onEditClick'");
    unbinder.editButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditClick();
      }
    });
    view = finder.<View>findRequiredView(source, R.id.delete_button, "method 'onDeleteClick'");
    unbinder.deleteButton = view;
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

  protected static class InnerUnbinder<T extends com.seltevo.portal.activity.cr.DetailMyCRActivity> implements Unbinder {
    private T target;

    View imageView;

    View editButton;

    View deleteButton;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Bindings can be cleared only once; target is nulled below, so a second call fails here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.recyclerView = null;
      target.actionLayout = null;
      // Each listener calls back into target, so removing the listeners drops their hold on the
      // activity.
      imageView.setOnClickListener(null);
      target.myCRImage = null;
      editButton.setOnClickListener(null);
      deleteButton.setOnClickListener(null);
    }
  }
}
