/*
 * Connects RegisterNavigoCardFragment's annotated fields and click methods to its inflated layout
 * using ButterKnife helpers. The constructor looks up each view by id, casts it into the fragment
 * field and, for the photo and submit views, sets click listeners. unbind reverses every step. The
 * fragment creates this object through ButterKnife.bind in onViewCreated and calls unbind from
 * onDestroyView.
 */
package com.dralavik.drd.ui.balance.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dralavik.drd.R;
import com.dralavik.drd.ui.widget.OuiTextInputLayout;

public class RegisterNavigoCardFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; null marks the bindings as already cleared.
   */
  private RegisterNavigoCardFragment target;

  /**
   * The two clickable views are kept here so unbind can remove their listeners after the fragment
   * fields are nulled.
   */
  private View imageViewNavigoPhotoView;
  private View buttonSubmitView;

  @UiThread
  public RegisterNavigoCardFragment_ViewBinding(final RegisterNavigoCardFragment target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws with this description if the id is missing from the layout, so a
    // broken id shows up at bind time.
    target.textInputLayoutFirstName =
        Utils.findRequiredViewAsType(source, R.id.f_navigo_edit_first_name,
            "field 'textInputLayoutFirstName'", OuiTextInputLayout.class);
    target.textInputLayoutLastName =
        Utils.findRequiredViewAsType(source, R.id.f_navigo_edit_last_name,
            "field 'textInputLayoutLastName'", OuiTextInputLayout.class);
    target.textInputLayoutNavigoNumber =
        Utils.findRequiredViewAsType(source, R.id.f_navigo_edit_navigo_number,
            "field 'textInputLayoutNavigoNumber'", OuiTextInputLayout.class);
    target.textViewImageText = Utils.findRequiredViewAsType(source, R.id.f_navigo_text_select_pic,
        "field 'textViewImageText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.f_navigo_pic_step_image_pass,
        "field 'imageViewNavigoPhoto' and method 'onImageClicked'");
    target.imageViewNavigoPhoto = Utils.castView(view, R.id.f_navigo_pic_step_image_pass,
        "field 'imageViewNavigoPhoto'", ImageView.class);
    imageViewNavigoPhotoView = view;
    // DebouncingOnClickListener drops a click that follows right after another, so a double tap
    // does not open the chooser twice or submit twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onImageClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.f_navigo_button_submit,
        "field 'buttonSubmit' and method 'onSubmitButtonClicked'");
    target.buttonSubmit = Utils.castView(view, R.id.f_navigo_button_submit, "field 'buttonSubmit'",
        Button.class);
    buttonSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSubmitButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterNavigoCardFragment target = this.target;
    // A second unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textInputLayoutFirstName = null;
    target.textInputLayoutLastName = null;
    target.textInputLayoutNavigoNumber = null;
    target.textViewImageText = null;
    target.imageViewNavigoPhoto = null;
    target.buttonSubmit = null;

    imageViewNavigoPhotoView.setOnClickListener(null);
    imageViewNavigoPhotoView = null;
    buttonSubmitView.setOnClickListener(null);
    buttonSubmitView = null;
  }
}
