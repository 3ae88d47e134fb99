/*
 * Wires the car-step views into a CarViewHolder: the constructor finds six views in the given
 * layout by id and stores each in the matching holder field, and unbind clears them again. Each
 * binding can be used once, since unbind drops the holder reference and refuses a second call.
 */
package com.dralavik.drd.ui.authentication.holders;

import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dralavik.drd.R;
import com.dralavik.drd.ui.widget.OuiSwitchCompat;
import com.dralavik.drd.ui.widget.OuiTextInputLayout;

public class CarViewHolder_ViewBinding implements Unbinder {
  private CarViewHolder target;

  @UiThread
  public CarViewHolder_ViewBinding(CarViewHolder target, View source) {
    this.target = target;

    target.brandInputLayout = Utils.findRequiredViewAsType(source, R.id.f_signup_car_step_edit_brand, "field 'brandInputLayout'", OuiTextInputLayout.class);
    target.modelInputLayout = Utils.findRequiredViewAsType(source, R.id.f_signup_car_step_edit_model, "field 'modelInputLayout'", OuiTextInputLayout.class);
    target.numberInputLayout = Utils.findRequiredViewAsType(source, R.id.f_signup_car_step_edit_number, "field 'numberInputLayout'", OuiTextInputLayout.class);
    target.companyCarSwitch = Utils.findRequiredViewAsType(source, R.id.f_signup_car_step_switch_company_car, "field 'companyCarSwitch'", OuiSwitchCompat.class);
    target.colorsGridView = Utils.findRequiredViewAsType(source, R.id.f_signup_car_step_grid_colors, "field 'colorsGridView'", GridLayout.class);
    target.colorsTitleTextView = Utils.findRequiredViewAsType(source, R.id.f_signup_car_step_text_color, "field 'colorsTitleTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CarViewHolder target = this.target;
    // A null target means unbind has already run, so a second call fails loudly instead of doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.brandInputLayout = null;
    target.modelInputLayout = null;
    target.numberInputLayout = null;
    target.companyCarSwitch = null;
    target.colorsGridView = null;
    target.colorsTitleTextView = null;
  }
}
