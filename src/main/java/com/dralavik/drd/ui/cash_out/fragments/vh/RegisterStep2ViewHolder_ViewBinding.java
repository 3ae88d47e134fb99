/*
 * Binds a RegisterStep2ViewHolder to its inflated layout. The constructor looks up eight required
 * views into the holder's fields. It then attaches debounced click listeners to the ID and IBAN
 * image layouts, and these forward taps to the holder's handlers. unbind reverses all of this by
 * clearing the holder's fields and detaching both listeners; it works once per binding, and a
 * second call throws.
 */
package com.dralavik.drd.ui.cash_out.fragments.vh;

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

public class RegisterStep2ViewHolder_ViewBinding implements Unbinder {
  private RegisterStep2ViewHolder target;

  /**
   * Kept so unbind can detach the click listener set on the ID image layout.
   */
  private View view7f080177;

  /**
   * Kept so unbind can detach the click listener set on the IBAN image layout.
   */
  private View view7f080176;

  @UiThread
  public RegisterStep2ViewHolder_ViewBinding(final RegisterStep2ViewHolder target, View source) {
    // Stored so unbind can clear the holder's fields later; a null target marks the binding as
    // already cleared.
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from source or the view has another type;
    // the quoted string names the field in that error.
    target.textInputLayoutHomeAddress = Utils.findRequiredViewAsType(source, R.id.f_money_register_home_address, "field 'textInputLayoutHomeAddress'", OuiTextInputLayout.class);
    target.textInputLayoutPostalCode = Utils.findRequiredViewAsType(source, R.id.f_money_register_home_postal_code, "field 'textInputLayoutPostalCode'", OuiTextInputLayout.class);
    target.textInputLayoutCity = Utils.findRequiredViewAsType(source, R.id.f_money_register_home_city, "field 'textInputLayoutCity'", OuiTextInputLayout.class);
    target.textInputLayoutNationality = Utils.findRequiredViewAsType(source, R.id.f_money_register_nationality, "field 'textInputLayoutNationality'", OuiTextInputLayout.class);
    target.imageViewId1 = Utils.findRequiredViewAsType(source, R.id.f_money_register_home_image_id_1, "field 'imageViewId1'", ImageView.class);
    target.imageViewIBAN = Utils.findRequiredViewAsType(source, R.id.f_money_register_home_image_iban, "field 'imageViewIBAN'", ImageView.class);
    target.textViewIdError = Utils.findRequiredViewAsType(source, R.id.f_money_register_tv_id_error, "field 'textViewIdError'", TextView.class);
    target.textViewIbanError = Utils.findRequiredViewAsType(source, R.id.f_money_register_tv_iban_error, "field 'textViewIbanError'", TextView.class);
    // The clickable view is the enclosing layout, not the ImageView bound above, so a tap anywhere
    // in the layout reaches onIdImageLayoutClicked.
    view = Utils.findRequiredView(source, R.id.f_money_register_home_image_id_1_layout, "method 'onIdImageLayoutClicked'");
    view7f080177 = view;
    // The debouncing listener drops rapid repeat taps, so one quick double tap does not call the
    // handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIdImageLayoutClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.f_money_register_home_image_iban_layout, "method 'onIbanImageLayoutClicked'");
    view7f080176 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIbanImageLayoutClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterStep2ViewHolder target = this.target;
    // A second unbind fails here because the first call set the field to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textInputLayoutHomeAddress = null;
    target.textInputLayoutPostalCode = null;
    target.textInputLayoutCity = null;
    target.textInputLayoutNationality = null;
    target.imageViewId1 = null;
    target.imageViewIBAN = null;
    target.textViewIdError = null;
    target.textViewIbanError = null;

    // Removing the listeners drops the anonymous classes' references to target, so the layouts no
    // longer keep the holder reachable.
    view7f080177.setOnClickListener(null);
    view7f080177 = null;
    view7f080176.setOnClickListener(null);
    view7f080176 = null;
  }
}
