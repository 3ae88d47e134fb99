/*
 * Connects a PictureViewHolder to its inflated views. The constructor looks up six views by id,
 * assigns them into the holder's fields, and routes the picture container's clicks to
 * onImageContainerClick. unbind reverses this by nulling those fields and removing the click
 * listener, and it can run only once.
 */
package com.dralavik.drd.ui.authentication.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dralavik.drd.R;
import com.dralavik.drd.ui.widget.OuiTextInputLayout;

public class PictureViewHolder_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null target marks the binding as already released.
   */
  private PictureViewHolder target;

  /**
   * Kept so that unbind can detach the click listener attached here.
   */
  private View view7f0801fc;

  @UiThread
  public PictureViewHolder_ViewBinding(final PictureViewHolder target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with the quoted description if the id is missing or the view has a
    // different type.
    target.firstNameInputLayout = Utils.findRequiredViewAsType(source, R.id.f_signup_pic_step_edit_first_name, "field 'firstNameInputLayout'", OuiTextInputLayout.class);
    target.lastNameInputLayout = Utils.findRequiredViewAsType(source, R.id.f_signup_pic_step_edit_last_name, "field 'lastNameInputLayout'", OuiTextInputLayout.class);
    target.genderInputLayout = Utils.findRequiredViewAsType(source, R.id.f_signup_pic_step_edit_gender, "field 'genderInputLayout'", OuiTextInputLayout.class);
    target.birthYearNameInputLayout = Utils.findRequiredViewAsType(source, R.id.f_signup_pic_step_year_of_birth, "field 'birthYearNameInputLayout'", OuiTextInputLayout.class);
    target.profilePictureImageView = Utils.findRequiredViewAsType(source, R.id.f_signup_pic_step_image_profile, "field 'profilePictureImageView'", ImageView.class);
    target.editPicLabelTextView = Utils.findRequiredViewAsType(source, R.id.f_signup_pic_step_text_select_pic, "field 'editPicLabelTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.f_signup_pic_step_layout_pic_container, "method 'onImageContainerClick'");
    view7f0801fc = view;
    // The debouncing listener ignores clicks that arrive right after one is handled, so a quick
    // double tap opens the chooser once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageContainerClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PictureViewHolder target = this.target;
    // A second call throws, because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.firstNameInputLayout = null;
    target.lastNameInputLayout = null;
    target.genderInputLayout = null;
    target.birthYearNameInputLayout = null;
    target.profilePictureImageView = null;
    target.editPicLabelTextView = null;

    // Removing the listener drops the container's reference to the holder, which was held through
    // the anonymous listener.
    view7f0801fc.setOnClickListener(null);
    view7f0801fc = null;
  }
}
