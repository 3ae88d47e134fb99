/*
 * Shows the user's wallet balances and lets them cash out part of them, in one of three modes
 * chosen by argument: on hold, cash out or wallet-only. On view creation it registers on the
 * EventBus, starts GetAccountDetailsOperation and handles the response on the main thread. That
 * response either shows an error with retry, confirms a finished cash-out, hands the account and
 * documents to the container for completion, or fills the balance views. The copied balances,
 * account objects and mode live in FragmentState, which is saved across recreation. The container
 * interface carries the navigation to registration and account editing.
 */
package com.dralavik.drd.ui.cash_out.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dralavik.drd.R;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.operation.money_api.CashOutOperation;
import com.dralavik.drd.controller.operation.money_api.GetAccountDetailsOperation;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.money_api.MoneyAccount;
import com.dralavik.drd.model.money_api.MoneyBankAccount;
import com.dralavik.drd.model.money_api.MoneyDocument;
import com.dralavik.drd.ui.helper.BaseFragment;
import com.dralavik.drd.ui.helper.TextFormatHelper;
import com.dralavik.drd.ui.widget.toolbar.ToolbarWithMiddleTitle;
import com.dralavik.drd.ui.widget.toolbar.ToolbarWrapper;
import com.dralavik.drd.utils.ListUtils;
import com.dralavik.drd.utils.Utils;

import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment
public class CashOutFragment extends BaseFragment<CashOutFragment.FragmentContainer> {

    public static final String KEY_MODE = "KEY_MODE";
    /**
     * Mode values are kept in FragmentState.mode; ON_HOLD is also the fallback when the argument
     * is absent.
     */
    public static final int MODE_ON_HOLD = 0;
    public static final int MODE_CASH_OUT = 1;
    public static final int MODE_OUI_WALLET = 2;

    @BindView(R.id.f_cash_out_et_cash_out)
    EditText editTextCashOutNumber;
    @BindView(R.id.f_cash_out_tv_can_cash)
    TextView textViewCanCash;
    @BindView(R.id.f_cash_out_btn_cash_out)
    Button btnCashOut;
    @BindView(R.id.f_cash_out_tv_currency)
    TextView textViewCurrencySign;
    @BindView(R.id.f_cash_out_tv_read_more)
    TextView textViewReadMore;
    @BindView(R.id.f_cash_out_ll_data_container)
    View layoutDataContainer;
    @BindView(R.id.f_cash_out_ll_retry_container)
    View layoutRetryContainer;
    @BindView(R.id.f_cash_out_tv_upper_currency)
    TextView textViewUpperCurrency;
    @BindView(R.id.f_cash_out_tv_your_balance_val)
    TextView textViewBalanceText;
    @BindView(R.id.f_cash_out_tv_balance)
    TextView textViewBalance;
    @BindView(R.id.f_cash_out_tv_dralavik_balance)
    TextView textViewOuiBalance;
    @BindView(R.id.f_cash_out_layout_cash_out)
    View layoutWalletDetails;
    @BindView(R.id.f_cash_out_layout_oui_wallet)
    View layoutOuiWallet;


    ToolbarWithMiddleTitle toolbarWithMiddleTitle;

    /**
     * Restored by the subclass before this class's onCreate runs, so a non-null value there means
     * the mode and balances come from saved state rather than from the arguments.
     */
    @InstanceState
    FragmentState fragmentState;

    public static CashOutFragment newInstance(int mode){
        return CashOutFragment_.builder().arg(KEY_MODE, mode).build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh start reads the mode argument; after recreation the restored state keeps
        // the mode it had.
        if (fragmentState == null){
            fragmentState = new FragmentState();
            fragmentState.mode = getArguments().getInt(KEY_MODE, MODE_ON_HOLD);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_money_cash_out, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        initToolbar();
        // The view can be created again while the fragment lives on, and EventBus throws on a
        // second registration of the same subscriber, so registration is guarded; unregistering
        // happens once, in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        // The request is started before the mode UI is set; its response arrives later through
        // onGetWalletFinished.
        requestWalletOperation();
        initHtml();
        updateModeUi(fragmentState.mode);
    }

    /**
     * MODE_CASH_OUT shows the wallet details and the cash-out button and hides the wallet-only
     * layout. ON_HOLD hides the details but keeps the button, relabelled to lead to IBAN
     * registration. OUI_WALLET hides both the details and the button and leaves only the wallet
     * layout.
     */
    private void updateModeUi(int mode) {
        textViewBalanceText.setText(mode == MODE_CASH_OUT ? R.string.your_current_balance : R.string.your_on_hold_balance_is);
        btnCashOut.setText(mode == MODE_CASH_OUT ? R.string.cash_out_button : R.string.navigate_to_iban_registration);
        textViewUpperCurrency.setText(TextFormatHelper.toCurrencySymbol(UserManager.getProfile().getCountry()));
        layoutWalletDetails.setVisibility(mode == MODE_CASH_OUT ? View.VISIBLE : View.GONE);
        btnCashOut.setVisibility(mode == MODE_OUI_WALLET ? View.GONE : View.VISIBLE);
        layoutOuiWallet.setVisibility(mode == MODE_CASH_OUT ? View.GONE : View.VISIBLE);
    }

    private void initHtml() {
        textViewReadMore.setText(Utils.fromHtml(getString(R.string.read_more_u)));
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initToolbar() {
        toolbarWithMiddleTitle = new ToolbarWithMiddleTitle(findViewById(R.id.f_cash_out_toolbar), this);
        toolbarWithMiddleTitle.setTitle(R.string.cash_out_title);
        toolbarWithMiddleTitle.onCreateOptionsMenu(R.menu.menu_cash_out);
        VectorDrawableCompat drawableCompat = VectorDrawableCompat.create(getResources(), R.drawable.ic_edit_account_icon, getContext().getTheme());
        toolbarWithMiddleTitle.findMenuItem(R.id.action_edit).setIcon(drawableCompat);
        // Hiding the edit action in wallet-only mode means onOptionsItemSelected sees it only in
        // the other two modes.
        toolbarWithMiddleTitle.findMenuItem(R.id.action_edit).setVisible(fragmentState.mode != MODE_OUI_WALLET);
    }

    @Override
    public ToolbarWrapper getToolbarWrapper() {
        return toolbarWithMiddleTitle;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                return onBackClicked();
            }
            case R.id.action_edit: {
                // In on-hold mode edit leads straight to registration. Otherwise nothing happens
                // until wallet data has loaded, and the editor offers its cash-out button when the
                // balance is at least 200. With no return in this case, control falls out of the
                // switch to the superclass handler.
                if (fragmentState.mode == MODE_ON_HOLD) {
                    fragmentContainer.openRegistrationScreen();
                }else {
                    if (fragmentState.moneyAccount != null)
                        fragmentContainer.onEditClicked(fragmentState.moneyAccount, fragmentState.idDoc, fragmentState.ibanDoc, fragmentState.bankAccount, fragmentState.moneyBalance >= 200);
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void bindWalletDataToViews(FragmentState fragmentState) {
        // The currency is € when the wallet is flagged euro and $ otherwise. Worked example: a
        // wallet-only balance of 10, on-hold 5, money balance 80 and cashable 80 give a total of
        // 95 and an on-hold figure of 95 - 80 = 15.
        String currencySign = (fragmentState.isEuro ? "€" : "$");
        double balanceTotal = fragmentState.ouiBalance + fragmentState.onHoldBalance + fragmentState.moneyBalance;
        textViewBalance.setText(String.valueOf(balanceTotal));
        textViewOuiBalance.setText(getString(R.string.you_have_on_hold, String.valueOf(balanceTotal - fragmentState.moneyCanBeCashed) , currencySign));
        textViewCurrencySign.setText(currencySign);
        textViewCanCash.setText(getString(R.string.you_can_cash, fragmentState.moneyCanBeCashed + " ",currencySign));
    }

    private boolean isValidCashOutAmount(String inputString) {
        // Only text that parses above zero passes; the -1 default used for unparseable text is
        // itself rejected.
        return Utils.parseDouble(inputString, -1) > 0;
    }

    @OnClick(R.id.f_cash_out_ll_retry_container)
    void onRetryClicked(){
        requestWalletOperation();
    }

    @OnClick({ R.id.f_cash_out_tv_read_more, R.id.f_cash_out_tv_read_more_u})
    void onReadMoreClicked() {
        Utils.openUrlOnBrowser(getContext(), getString(R.string.url_faq));
    }

    @OnClick(R.id.f_cash_out_btn_cash_out)
    void onCashOutClicked(){
        // In on-hold mode the button routes to registration. In the other modes the text is parsed
        // again for the request amount. The loading view shown here is hidden only in
        // onGetWalletFinished.
        if (fragmentState.mode == MODE_ON_HOLD){
            fragmentContainer.openRegistrationScreen();
        }else {
            if (isValidCashOutAmount(editTextCashOutNumber.getText().toString())) {
                Profile profile = UserManager.getProfile();

                showLoadingFragment();
                new CashOutOperation(CashOutOperation.class,
                    getActivity(), profile.getMoneyAccountId(), profile.getMoneyWalletId(), profile.getMoneyBankAccountId(),
                    Utils.parseDouble(editTextCashOutNumber.getText().toString(), -1)).executeAsync();
            } else {
                showInvalidAmountMessage();
            }
        }
    }

    private void showInvalidAmountMessage() {
        new AlertDialog.Builder(getBaseActivity())
                .setMessage(R.string.invalid_cashout_money_amount)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    private void showSuccessfulCashOut() {
        // The confirmation repeats the entered amount. Dismissing or cancelling it finishes the
        // activity, so the user leaves the screen once it is acknowledged.
        new AlertDialog.Builder(getBaseActivity())
                .setMessage(getString(R.string.you_have_cashed_out, editTextCashOutNumber.getText().toString()))
                .setPositiveButton(R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        getActivity().finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getActivity().finish();
                    }
                }).show();
    }

    private void requestWalletOperation() {
        // Both the content and retry panels are hidden while loading; the response handler decides
        // which one to show again.
        showLoadingFragment();
        layoutDataContainer.setVisibility(View.GONE);
        layoutRetryContainer.setVisibility(View.GONE);
        Profile profile = UserManager.getProfile();
        new GetAccountDetailsOperation(GetAccountDetailsOperation.class,
                getActivity(), profile.getMoneyAccountId(), profile.getMoneyWalletId(), profile.getMoneyBankAccountId(), false, profile.getCountry()
        ).executeAsync();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetWalletFinished(GetAccountDetailsOperation.OperationResponse response) {
        hideLoadingFragment();
        if (response.isFailure()) {
            handleOperationError(response);
            layoutRetryContainer.setVisibility(View.VISIBLE);
            layoutDataContainer.setVisibility(View.GONE);
        } else if (response.fromCashOut) {
            showSuccessfulCashOut();
        } else if(fragmentState.mode == MODE_CASH_OUT && shouldRedirectToDocuments(response)){
            // State is bound first so the container receives the account and documents taken from
            // this response.
            binScreenData(response);
            //Balance is at least 200 and documents are not valid
            fragmentContainer.onDataNotCompleted(fragmentState.moneyAccount, fragmentState.idDoc, fragmentState.ibanDoc, fragmentState.bankAccount, true);
        } else if(fragmentState.mode == MODE_CASH_OUT && (
                TextUtils.isEmpty(response.moneyAccount.subscriber.birthCity) ||
                TextUtils.isEmpty(response.moneyAccount.subscriber.birthCountry))){
            // Reached in cash-out mode when the document check above did not apply but the
            // subscriber's birth city or country is empty. The editor's cash-out button is then
            // shown only when the document list is non-empty and documentsNotValid reports it
            // incomplete.
            binScreenData(response);
            //Complete registration
            fragmentContainer.onDataNotCompleted(fragmentState.moneyAccount, fragmentState.idDoc, fragmentState.ibanDoc, fragmentState.bankAccount, ListUtils.isEmpty(response.moneyDocuments)? false : documentsNotValid(response.moneyDocuments));
        }else {
            // Every other successful response lands here, including on-hold and wallet-only ones
            // not flagged fromCashOut, and fills the balance views.
            layoutDataContainer.setVisibility(View.VISIBLE);
            layoutRetryContainer.setVisibility(View.GONE);
            binScreenData(response);
            bindWalletDataToViews(fragmentState);
        }
    }

    private boolean shouldRedirectToDocuments(GetAccountDetailsOperation.OperationResponse response) {
        // Example: a balance of 250 with a single document redirects, while a balance of 199.99
        // never does, whatever the documents.
        return response.moneyWallet.balance >= 200 && documentsNotValid(response.moneyDocuments);
    }

    private boolean documentsNotValid(List<MoneyDocument> moneyDocuments) {
        // Fewer than two documents counts as incomplete, as does any document whose status is
        // exactly "INVALID"; two or more documents with other statuses pass.
        if (ListUtils.listSize(moneyDocuments) < 2) {
            return true;
        }
        for (MoneyDocument doc : moneyDocuments) {
            if (doc.getStatus().equals("INVALID")) {
                return true;
            }
        }
        return false;
    }

    private void binScreenData(GetAccountDetailsOperation.OperationResponse response) {
        fragmentState.moneyBalance = response.moneyWallet.balance;
        fragmentState.onHoldBalance = response.ouiWallet.getOnHoldBalance();
        fragmentState.ouiBalance = response.ouiWallet.getBalance();
        fragmentState.isEuro = response.moneyWallet.isEuro;
        fragmentState.moneyAccount = response.moneyAccount;
        fragmentState.bankAccount = response.moneyBankAccount;
        // The ID and IBAN documents are picked from the same list by type string and passed on
        // separately to the editor.
        fragmentState.idDoc = MoneyDocument.getDocumentFromList(response.moneyDocuments, "PROOF_OF_ID");
        fragmentState.ibanDoc = MoneyDocument.getDocumentFromList(response.moneyDocuments, "PROOF_OF_IBAN");

        // Monthly cash-out limit is 150
        double money = 150.0 - response.moneyWallet.cashedOutMoneyThisMonth;
        // Worked example with 50 already cashed out this month, leaving 100: a balance of 80
        // allows 80 and a balance of 120 allows 100. With 160 already cashed out the remainder is
        // -10 and the allowance is 0. A remainder equal to the balance takes the second branch,
        // giving the same value.
        if (money > response.moneyWallet.balance) {
            fragmentState.moneyCanBeCashed = response.moneyWallet.balance;
        } else if (money > 0) {
            fragmentState.moneyCanBeCashed = money;
        }else {
            fragmentState.moneyCanBeCashed = 0;
        }
    }

    @Nullable
    @Override
    public Class<FragmentContainer> getFragmentContainerClass() {
        return FragmentContainer.class;
    }

    @Override
    public boolean onBackClicked() {
        // Back always finishes the host activity and reports the event as handled.
        getActivity().finish();
        return true;
    }

    /**
     * Navigation requests the screen cannot carry out itself; showCashOutButton tells the editor
     * whether to offer cashing out.
     */
    public interface FragmentContainer {

        void openRegistrationScreen();
        void onDataNotCompleted(MoneyAccount moneyAccount, MoneyDocument idDoc, MoneyDocument ibanDoc, MoneyBankAccount bankAccount, boolean showCashOutButton);

        void onEditClicked(MoneyAccount moneyAccount, MoneyDocument idDoc, MoneyDocument ibanDoc, MoneyBankAccount bankAccount, boolean showCashOutButton);
    }

    /**
     * Holds the loaded wallet figures, the account objects handed to the editor and the current
     * mode across recreation.
     */
    static class FragmentState implements Parcelable {
        double moneyBalance;
        double onHoldBalance;
        double ouiBalance;
        double moneyCanBeCashed;
        boolean isEuro;
        MoneyAccount moneyAccount;
        MoneyDocument idDoc;
        MoneyDocument ibanDoc;
        MoneyBankAccount bankAccount;
        int mode;

        public FragmentState() {
        }

        protected FragmentState(Parcel in) {
            this.moneyBalance = in.readDouble();
            this.onHoldBalance = in.readDouble();
            this.ouiBalance = in.readDouble();
            this.moneyCanBeCashed = in.readDouble();
            this.isEuro = in.readByte() != 0;
            this.mode = in.readInt();
        }

        /**
         * The field order must match the Parcel constructor exactly, and the boolean is written as
         * a byte, 1 for euro. The account and document objects are not written. A restored state
         * therefore has them null until onGetWalletFinished binds the response that onViewCreated
         * requests again.
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(this.moneyBalance);
            dest.writeDouble(this.onHoldBalance);
            dest.writeDouble(this.ouiBalance);
            dest.writeDouble(this.moneyCanBeCashed);
            dest.writeByte((byte) (this.isEuro ? 1 : 0));
            dest.writeInt(this.mode);
        }

        public int describeContents() {
            return 0;
        }

        public static final Creator<FragmentState> CREATOR = new Creator<FragmentState>() {
            @Override
            public FragmentState createFromParcel(Parcel source) {
                return new FragmentState(source);
            }

            @Override
            public FragmentState[] newArray(int size) {
                return new FragmentState[size];
            }
        };
    }
}
