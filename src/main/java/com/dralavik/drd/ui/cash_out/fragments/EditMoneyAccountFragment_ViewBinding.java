/*
 * Binds the edit form's currency-sign image to the fragment and routes taps on the edit button to
 * onEditBtnClicked. unbind() clears the field, detaches the button listener and can run only once.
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

public class EditMoneyAccountFragment_ViewBinding implements Unbinder {
  private EditMoneyAccountFragment target;

  private View view2131231076;

  @UiThread
  public EditMoneyAccountFragment_ViewBinding(final EditMoneyAccountFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing or the view is not an ImageView.
    target.imageViewCurrencySign = Utils.findRequiredViewAsType(source, R.id.f_money_edit_currency_sign, "field 'imageViewCurrencySign'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.f_money_edit_btn_edit, "method 'onEditBtnClicked'");
    view2131231076 = view;
    // The debouncing listener suppresses a rapid repeat tap, so one quick double tap does not
    // start two update operations.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditBtnClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditMoneyAccountFragment target = this.target;
    // A second unbind() throws because the target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewCurrencySign = null;

    // Detaching the listener removes the button's reference to the fragment after unbinding.
    view2131231076.setOnClickListener(null);
    view2131231076 = null;
  }
}
