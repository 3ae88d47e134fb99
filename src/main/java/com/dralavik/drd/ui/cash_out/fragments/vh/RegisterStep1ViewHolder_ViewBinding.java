/*
 * Connects RegisterStep1ViewHolder's fields to the views under a source view and routes birth-date
 * clicks to onBirthDateClicked. unbind reverses this once: it clears every field and detaches the
 * click listener.
 */
package com.dralavik.drd.ui.cash_out.fragments.vh;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dralavik.drd.R;
import com.dralavik.drd.ui.widget.OuiTextInputLayout;

public class RegisterStep1ViewHolder_ViewBinding implements Unbinder {
    private RegisterStep1ViewHolder target;

    /**
     * Held so that unbind can detach the click listener it set.
     */
    private View birthDateClickView;

    @UiThread
    public RegisterStep1ViewHolder_ViewBinding(final RegisterStep1ViewHolder target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws when the id is missing from source or the view has another
        // type, so a layout mismatch fails here rather than later.
        target.textInputLayoutBankId = Utils.findRequiredViewAsType(source, R.id.f_money_register_bank, "field 'textInputLayoutBankId'", OuiTextInputLayout.class);
        target.textInputLayoutIBAN = Utils.findRequiredViewAsType(source, R.id.f_money_register_iban, "field 'textInputLayoutIBAN'", OuiTextInputLayout.class);
        target.textInputLayoutFirstName = Utils.findRequiredViewAsType(source, R.id.f_money_register_f_name, "field 'textInputLayoutFirstName'", OuiTextInputLayout.class);
        target.textInputLayoutLastName = Utils.findRequiredViewAsType(source, R.id.f_money_register_l_name, "field 'textInputLayoutLastName'", OuiTextInputLayout.class);
        // One view is both a bound field and a click target, so it is found once, then cast and
        // given the listener.
        view = Utils.findRequiredView(source, R.id.f_money_register_birth_date, "field 'textInputLayoutBirthDate' and method 'onBirthDateClicked'");
        target.textInputLayoutBirthDate = Utils.castView(view, R.id.f_money_register_birth_date, "field 'textInputLayoutBirthDate'", OuiTextInputLayout.class);
        birthDateClickView = view;
        // DebouncingOnClickListener ignores a click that comes right after another, so a quick
        // double tap does not open two date pickers.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBirthDateClicked();
            }
        });
        target.textInputLayoutBirthCountry = Utils.findRequiredViewAsType(source, R.id.f_money_register_birth_country, "field 'textInputLayoutBirthCountry'", OuiTextInputLayout.class);
        target.textInputLayoutBirthCity = Utils.findRequiredViewAsType(source, R.id.f_money_register_birth_city, "field 'textInputLayoutBirthCity'", OuiTextInputLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RegisterStep1ViewHolder target = this.target;
        // A second unbind throws, because target was already cleared by the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textInputLayoutBankId = null;
        target.textInputLayoutIBAN = null;
        target.textInputLayoutFirstName = null;
        target.textInputLayoutLastName = null;
        target.textInputLayoutBirthDate = null;
        target.textInputLayoutBirthCountry = null;
        target.textInputLayoutBirthCity = null;

        // Removing the listener means the view no longer holds a callback that reaches target.
        birthDateClickView.setOnClickListener(null);
        birthDateClickView = null;
    }
}
