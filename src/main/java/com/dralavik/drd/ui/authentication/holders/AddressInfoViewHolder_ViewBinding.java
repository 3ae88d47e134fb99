/*
 * Connects an AddressInfoViewHolder to the views of its inflated layout. The constructor looks up
 * each view by id, stores it in the holder's fields and attaches click listeners that forward to
 * the holder's handler methods. It also keeps each clickable view, so unbind can later remove the
 * listeners and clear the fields. Construction belongs on the UI thread, and unbind may run only
 * once.
 */
package com.dralavik.drd.ui.authentication.holders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dralavik.drd.R;
import com.dralavik.drd.ui.widget.OuiTextInputLayout;

public class AddressInfoViewHolder_ViewBinding implements Unbinder {
  private AddressInfoViewHolder target;

  /**
   * References to the five clickable views, kept only so unbind can remove their click listeners.
   */
  private View view2131231199;

  private View view2131231200;

  private View view2131231201;

  private View view2131231197;

  private View view2131231198;

  @UiThread
  public AddressInfoViewHolder_ViewBinding(final AddressInfoViewHolder target, View source) {
    this.target = target;

    View view;
    // A missing id throws. The quoted description names the field and method in the error message.
    view = Utils.findRequiredView(source, R.id.f_signup_address_step_edit_enterprise, "field 'enterpriseInputLayout' and method 'onSearchForEnterpriseClicked'");
    // castView throws if the view found under this id is not an OuiTextInputLayout.
    target.enterpriseInputLayout = Utils.castView(view, R.id.f_signup_address_step_edit_enterprise, "field 'enterpriseInputLayout'", OuiTextInputLayout.class);
    view2131231199 = view;
    // DebouncingOnClickListener ignores clicks that arrive before the main thread has handled the
    // previous one, so a double tap opens the picker only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchForEnterpriseClicked();
      }
    });
    target.homeTextView = Utils.findRequiredViewAsType(source, R.id.f_signup_address_step_text_home, "field 'homeTextView'", TextView.class);
    // The home and work handlers take the clicked view, so p0 is forwarded. The enterprise and
    // delete handlers take no arguments.
    view = Utils.findRequiredView(source, R.id.f_signup_address_step_edit_home, "field 'homeEditText' and method 'onEditHomeAddressClicked'");
    target.homeEditText = Utils.castView(view, R.id.f_signup_address_step_edit_home, "field 'homeEditText'", TextView.class);
    view2131231200 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditHomeAddressClicked(p0);
      }
    });
    target.workTextView = Utils.findRequiredViewAsType(source, R.id.f_signup_address_step_text_work, "field 'workTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.f_signup_address_step_edit_work, "field 'workEditText' and method 'onEditWorkAddressClicked'");
    target.workEditText = Utils.castView(view, R.id.f_signup_address_step_edit_work, "field 'workEditText'", TextView.class);
    view2131231201 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditWorkAddressClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.f_signup_address_delete_home, "field 'viewDeleteHome' and method 'onDeleteHomeClicked'");
    target.viewDeleteHome = view;
    view2131231197 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteHomeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.f_signup_address_delete_work, "field 'viewDeleteWork' and method 'onDeleteWorkClicked'");
    target.viewDeleteWork = view;
    view2131231198 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteWorkClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddressInfoViewHolder target = this.target;
    // target is cleared on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the holder's fields stops it from keeping the views alive after unbinding.
    target.enterpriseInputLayout = null;
    target.homeTextView = null;
    target.homeEditText = null;
    target.workTextView = null;
    target.workEditText = null;
    target.viewDeleteHome = null;
    target.viewDeleteWork = null;

    // Removing each listener drops the views' references back to the holder.
    view2131231199.setOnClickListener(null);
    view2131231199 = null;
    view2131231200.setOnClickListener(null);
    view2131231200 = null;
    view2131231201.setOnClickListener(null);
    view2131231201 = null;
    view2131231197.setOnClickListener(null);
    view2131231197 = null;
    view2131231198.setOnClickListener(null);
    view2131231198 = null;
  }
}
