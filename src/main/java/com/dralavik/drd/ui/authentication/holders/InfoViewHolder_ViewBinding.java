/*
 * Connects an InfoViewHolder to its inflated info-step layout: the constructor finds eight views
 * by id and assigns them to the holder's fields, and unbind sets those fields back to null. The
 * holder reaches this class through ButterKnife.bind in initiateView, and its setup code there
 * relies on every field being filled here.
 */
package com.dralavik.drd.ui.authentication.holders;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dralavik.drd.R;
import com.dralavik.drd.ui.widget.OuiSwitchCompat;
import com.dralavik.drd.ui.widget.OuiTextInputLayout;

public class InfoViewHolder_ViewBinding implements Unbinder {
  private InfoViewHolder target;

  @UiThread
  public InfoViewHolder_ViewBinding(InfoViewHolder target, View source) {
    this.target = target;

    target.emailInputLayout = Utils.findRequiredViewAsType(source, R.id.f_signup_info_step_edit_email, "field 'emailInputLayout'", OuiTextInputLayout.class);
    target.passwordInputLayout = Utils.findRequiredViewAsType(source, R.id.f_signup_info_step_edit_password, "field 'passwordInputLayout'", OuiTextInputLayout.class);
    // The holder only toggles this separator's visibility, so it is looked up as a plain View
    // without a class check.
    target.passwordSeparatorView = Utils.findRequiredView(source, R.id.f_signup_info_step_view_password_separator, "field 'passwordSeparatorView'");
    target.countryInputLayout = Utils.findRequiredViewAsType(source, R.id.f_signup_info_step_edit_country, "field 'countryInputLayout'", OuiTextInputLayout.class);
    target.mobileInputLayout = Utils.findRequiredViewAsType(source, R.id.f_signup_info_step_edit_mobile, "field 'mobileInputLayout'", OuiTextInputLayout.class);
    target.sponsorCodeInputLayout = Utils.findRequiredViewAsType(source, R.id.f_signup_info_step_sponsor_code, "field 'sponsorCodeInputLayout'", OuiTextInputLayout.class);
    target.receiveUpdatesSwitch = Utils.findRequiredViewAsType(source, R.id.f_signup_info_step_swtich_receive_updates, "field 'receiveUpdatesSwitch'", OuiSwitchCompat.class);
    target.sendRSDataSwitch = Utils.findRequiredViewAsType(source, R.id.f_signup_info_step_swtich_send_ride_sharing_data, "field 'sendRSDataSwitch'", OuiSwitchCompat.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InfoViewHolder target = this.target;
    // The reference is cleared before the fields, so any later unbind hits this check and throws
    // instead of repeating the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailInputLayout = null;
    target.passwordInputLayout = null;
    target.passwordSeparatorView = null;
    target.countryInputLayout = null;
    target.mobileInputLayout = null;
    target.sponsorCodeInputLayout = null;
    target.receiveUpdatesSwitch = null;
    target.sendRSDataSwitch = null;
  }
}
