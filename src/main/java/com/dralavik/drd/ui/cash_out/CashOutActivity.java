/*
 * Hosts the cash-out screens in one container and moves between them. On start it picks the
 * CashOutFragment mode from the stored profile. The fragments then call back through their
 * FragmentContainer interfaces to reach account editing, card registration or cash-out again. The
 * profile's country and money bank account id are read from UserManager at the moment of each
 * decision rather than kept in the activity.
 */
package com.dralavik.drd.ui.cash_out;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dralavik.drd.R;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.money_api.MoneyAccount;
import com.dralavik.drd.model.money_api.MoneyBankAccount;
import com.dralavik.drd.model.money_api.MoneyDocument;
import com.dralavik.drd.ui.cash_out.fragments.CashOutFragment;
import com.dralavik.drd.ui.cash_out.fragments.EditMoneyAccountFragment;
import com.dralavik.drd.ui.cash_out.fragments.RegisterCardFragment;
import com.dralavik.drd.ui.helper.BaseActivity;

public class CashOutActivity extends BaseActivity implements RegisterCardFragment.FragmentContainer,
        CashOutFragment.FragmentContainer, EditMoneyAccountFragment.FragmentContainer {

    public static Intent newIntent(Context context){
        return new Intent(context, CashOutActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        Profile profile = UserManager.getProfile();
        // Any country other than "FR" opens the wallet-only mode, including a null country, since
        // the literal is the receiver of equals. A French profile without a bank account id gets
        // the on-hold mode, and one with an id gets full cash-out.
        if (!"FR".equals(profile.getCountry())){
            replaceFragment(R.id.a_sign_up_layout_container, CashOutFragment.newInstance(CashOutFragment.MODE_OUI_WALLET), false);
        }else if (TextUtils.isEmpty(profile.getMoneyBankAccountId())) {
            replaceFragment(R.id.a_sign_up_layout_container, CashOutFragment.newInstance(CashOutFragment.MODE_ON_HOLD), false);
        }else{
            replaceFragment(R.id.a_sign_up_layout_container, CashOutFragment.newInstance(CashOutFragment.MODE_CASH_OUT), false);
        }
    }

    @Override
    public void onCardRegistered() {
        // After a card is registered, cash-out mode is shown directly, without the bank account id
        // check that onCreate makes.
        replaceFragment(R.id.a_sign_up_layout_container, CashOutFragment.newInstance(CashOutFragment.MODE_CASH_OUT), false);
    }

    @Override
    public void onDataNotCompleted(MoneyAccount moneyAccount, MoneyDocument idDoc, MoneyDocument ibanDoc, MoneyBankAccount bankAccount, boolean showCashOutButton) {
        replaceFragment(R.id.a_sign_up_layout_container, EditMoneyAccountFragment.newInstance(moneyAccount, idDoc, ibanDoc, bankAccount, showCashOutButton), false);
    }

    @Override
    public void onEditClicked(MoneyAccount moneyAccount, MoneyDocument idDoc, MoneyDocument ibanDoc, MoneyBankAccount bankAccount, boolean showCashOutButton) {
        // An empty or null bank account id sends editing to card registration in primary mode
        // instead of the account editor.
        if (!TextUtils.isEmpty(UserManager.getProfile().getMoneyBankAccountId())) {
            addFragment(R.id.a_sign_up_layout_container, EditMoneyAccountFragment.newInstance(moneyAccount, idDoc, ibanDoc, bankAccount, showCashOutButton), true);
        }else {
            openRegistrationScreen();
        }
    }

    @Override
    public void openRegistrationScreen() {
        addFragment(R.id.a_sign_up_layout_container, RegisterCardFragment.newInstance(RegisterCardFragment.MODE_PRIMARY), true);
    }

    @Override
    public void onCardEdited() {
        // Leaving the editor rebuilds the cash-out screen in cash-out mode, so it reloads the
        // wallet data from scratch.
        replaceFragment(R.id.a_sign_up_layout_container, CashOutFragment.newInstance(CashOutFragment.MODE_CASH_OUT), false);
    }

}
