/*
 * Binds RegisterCardFragment's views by id: the constructor resolves the currency sign image and
 * wires the register button to onRegisterClicked through a debouncing click listener, and unbind
 * clears both.
 */
package com.dralavik.drd.ui.cash_out.fragments;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dralavik.drd.R;

public class RegisterCardFragment_ViewBinding implements Unbinder {
  private RegisterCardFragment target;

  private View registerButton;

  @UiThread
  public RegisterCardFragment_ViewBinding(final RegisterCardFragment target, View source) {
    this.target = target;

    View view;
    // Required lookups throw if the id is missing from the layout; the description string names
    // the target in that error.
    target.imageViewCurrencySign = Utils.findRequiredViewAsType(source, R.id.f_money_register_currency_sign, "field 'imageViewCurrencySign'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.f_money_register_btn_register, "method 'onRegisterClicked'");
    registerButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterCardFragment target = this.target;
    // Because target is nulled on the first call, a second unbind fails.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewCurrencySign = null;

    // Removing the listener leaves the button with no reference back to the fragment.
    registerButton.setOnClickListener(null);
    registerButton = null;
  }
}
