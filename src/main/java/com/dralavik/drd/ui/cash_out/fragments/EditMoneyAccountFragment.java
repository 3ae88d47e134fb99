/*
 * Edits a money account in a two-step form and sends the changes as one
 * UpdateMoneyProfileOperation. Once the view exists, a background task loads the country list from
 * an asset, hands it to both step view holders on the UI thread, and only then binds the account,
 * bank account and documents taken from the fragment arguments. The step holders report their
 * input through the two ViewHolderContainer callbacks, which write into the account and into
 * updateData. The edit button validates both steps, starts the operation, and the result comes
 * back as an EventBus event that either reports an error or tells the container that the card was
 * edited.
 */
package com.dralavik.drd.ui.cash_out.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dralavik.drd.R;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.operation.money_api.UpdateMoneyProfileOperation;
import com.dralavik.drd.model.money_api.MoneyAccount;
import com.dralavik.drd.model.money_api.MoneyBankAccount;
import com.dralavik.drd.model.money_api.MoneyDocument;
import com.dralavik.drd.model.money_api.MoneyNationality;
import com.dralavik.drd.ui.cash_out.fragments.vh.RegisterStep1ViewHolder;
import com.dralavik.drd.ui.cash_out.fragments.vh.RegisterStep2ViewHolder;
import com.dralavik.drd.ui.helper.BaseFragment;
import com.dralavik.drd.ui.helper.imagepicker.ImagePickerHelper;
import com.dralavik.drd.ui.helper.imagepicker.ImagePickerHelperImpl;
import com.dralavik.drd.ui.widget.toolbar.ToolbarWithMiddleTitle;
import com.dralavik.drd.utils.FileUtils;
import com.dralavik.drd.utils.KeyboardUtils;
import com.dralavik.drd.utils.ListUtils;
import com.dralavik.drd.utils.ParserUtils;
import com.dralavik.drd.utils.Utils;

import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@EFragment
public class EditMoneyAccountFragment extends BaseFragment<EditMoneyAccountFragment.FragmentContainer>
        implements RegisterStep1ViewHolder.ViewHolderContainer, RegisterStep2ViewHolder.ViewHolderContainer {

    /**
     * Argument keys that newInstance writes and extractAndBindData reads; the two methods must use
     * the same keys.
     */
    private static final String KEY_ACCOUNT = "KEY_ACCOUNT";
    private static final String KEY_BANK_ACCOUNT = "KEY_BANK_ACCOUNT";
    private static final String KEY_ID_DOC = "KEY_ID_DOC";
    private static final String KEY_IBAN_DOC = "KEY_IBAN_DOC";
    private static final String KEY_IS_ALL_DATA_MANDATORY = "KEY_IS_ALL_DATA_MANDATORY";


    /**
     * Implemented by the hosting screen; onCardEdited is called only after a successful profile
     * update.
     */
    public interface FragmentContainer {
        void onCardEdited();
    }

    @BindView(R.id.f_money_edit_currency_sign) ImageView imageViewCurrencySign;

    RegisterStep1ViewHolder registerStep1ViewHolder;
    RegisterStep2ViewHolder registerStep2ViewHolder;

    ToolbarWithMiddleTitle toolbarWithMiddleTitle;

    private ImagePickerHelper imagePickerHelper;

    /**
     * Collects the changes that are not stored on the account object itself; its fields stay null
     * until a step callback sets them.
     */
    UpdateData updateData = new UpdateData();

    MoneyAccount account;
    MoneyBankAccount bankAccount;
    MoneyDocument idDoc;
    MoneyDocument ibanDoc;


    /**
     * Pending values passed to UpdateMoneyProfileOperation next to account.subscriber and
     * account.address.
     */
    private static class UpdateData {
        String newIbanNumber;
        String newBicNumber;
        Date newBirthDate;
        MoneyNationality nationality;
        String idImage1Path;
        String ibanImagePath;
    }

    /**
     * The account, documents and flag travel as Serializable arguments, so they are restored with
     * the fragment. The EditMoneyAccountFragment_ subclass is created so that its overrides run
     * loadCountries in the background and postNationalities on the UI thread.
     */
    public static EditMoneyAccountFragment newInstance(MoneyAccount account,
                                                       MoneyDocument idDoc,
                                                       MoneyDocument ibanDoc,
                                                       MoneyBankAccount bankAccount,
                                                       boolean isAllDataMandatory) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_ACCOUNT, account);
        args.putSerializable(KEY_BANK_ACCOUNT, bankAccount);
        args.putSerializable(KEY_ID_DOC, idDoc);
        args.putSerializable(KEY_IBAN_DOC, ibanDoc);
        args.putBoolean(KEY_IS_ALL_DATA_MANDATORY, isAllDataMandatory);
        EditMoneyAccountFragment fragment = new EditMoneyAccountFragment_();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The helper is created here with the saved state, before onViewCreated passes it to the
        // step 2 holder, so that holder always receives a non-null helper.
        imagePickerHelper = new ImagePickerHelperImpl(getActivity(), this, savedInstanceState);
    }

    // Reads the country list from the bundled asset off the main thread.
    @Background
    void loadCountries() {
        // Runs on a background thread through the subclass override, which keeps the asset read
        // and the JSON parsing off the main thread.
        Context context = getContext();
        String countriesJson = FileUtils.loadFileFromAsset(context, "all_countries.json");
        List<MoneyNationality> countries = ParserUtils.fromJsonString(countriesJson, MoneyNationality.class);
        // The parsed list is turned into an array and passed on; postNationalities then continues
        // the chain on the UI thread.
        postNationalities(ListUtils.toArray(countries, MoneyNationality.class));
    }

    @UiThread
    void postNationalities(MoneyNationality[] nationalities) {
        // The same array serves as nationalities in step 2 and as countries in step 1. Both lists
        // are set before extractAndBindData, so the account data is bound only after the lists are
        // in place.
        registerStep2ViewHolder.setNationalities(nationalities);
        registerStep1ViewHolder.setCountries(nationalities);

        extractAndBindData(getArguments());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_money_edit, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);

        initToolbar();

        initViewHolders(view);
        // Each new view's holders get the countries and the account data.
        loadCountries();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Reads the four objects back from the arguments bundle and stores them in fields, because the
     * step callbacks and onEditBtnClicked use them later.
     */
    private void extractAndBindData(Bundle extras) {
        account = (MoneyAccount) extras.getSerializable(KEY_ACCOUNT);
        bankAccount = (MoneyBankAccount) extras.getSerializable(KEY_BANK_ACCOUNT);
        idDoc = (MoneyDocument) extras.getSerializable(KEY_ID_DOC);
        ibanDoc = (MoneyDocument) extras.getSerializable(KEY_IBAN_DOC);
        // One flag both makes the step 2 data mandatory and controls that step's visibility.
        registerStep2ViewHolder.setDataMandatory(extras.getBoolean(KEY_IS_ALL_DATA_MANDATORY));
        registerStep2ViewHolder.setVisibility(extras.getBoolean(KEY_IS_ALL_DATA_MANDATORY));

        bindData(account, bankAccount, idDoc, ibanDoc);
    }

    private void bindData(MoneyAccount account,
                          MoneyBankAccount bankAccount,
                          MoneyDocument idDoc,
                          MoneyDocument ibanDoc) {
        // A profile country of "FR" shows the euro sign; every other value, including null, shows
        // the dollar sign.
        imageViewCurrencySign.setImageResource("FR".equals(UserManager.getProfile().getCountry())
                ? R.drawable.euros : R.drawable.dollars);

        registerStep1ViewHolder.bindMoneyData(account, bankAccount, idDoc, ibanDoc);
        registerStep2ViewHolder.bindMoneyData(account, bankAccount, idDoc, ibanDoc);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the image picker store its state in the same bundle that onCreate later passes back
        // to it.
        imagePickerHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        imagePickerHelper.onPause();
        // Hides the keyboard whenever the screen is paused, so it does not stay open over the next
        // screen.
        KeyboardUtils.hideSoftKeyboard(getView());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the image picker, which receives the results of its own
        // requests here.
        imagePickerHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        // Matches registerEventBus in initViewHolders: the holder is registered and unregistered
        // once for each view that is created.
        registerStep2ViewHolder.unregisterEventBus();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The fragment stays registered from its first onViewCreated until here, so it can still
        // receive an update result while its view is being rebuilt.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    private void initToolbar() {
        toolbarWithMiddleTitle = new ToolbarWithMiddleTitle(findViewById(R.id.f_money_edit_toolbar), this);
        toolbarWithMiddleTitle.setTitle(R.string.edit_card);
    }

    /**
     * Both holders find their views inside the given root, so this must run after the layout has
     * been inflated.
     */
    private void initViewHolders (View fragementRootView) {
        registerStep1ViewHolder = new RegisterStep1ViewHolder(
                fragementRootView.findViewById(R.id.f_money_edit_layout_step1), this);
        registerStep2ViewHolder = new RegisterStep2ViewHolder(
                fragementRootView.findViewById(R.id.f_money_edit_layout_step2), imagePickerHelper, this);
        registerStep2ViewHolder.registerEventBus();
    }


    @Override
    public void onRegisterStep1Clicked(String ibanNumber, String bicNumber,
                                       String firstName, String lastName, Date birthDate,
                                       String birthCountry, String birthCity) {

        // IBAN and BIC are recorded only if at least one of them differs from the stored bank
        // account; both are then stored together, so the operation gets a complete pair.
        if (!Utils.equals(ibanNumber, bankAccount.number, false)
                || !Utils.equals(bicNumber, bankAccount.bic, false)) {
            updateData.newBicNumber = bicNumber;
            updateData.newIbanNumber = ibanNumber;
        }

        // Name and birth place are written straight onto the account's subscriber, while the birth
        // date goes into updateData.
        account.subscriber.firstName = firstName;
        account.subscriber.lastName = lastName;
        account.subscriber.birthCountry = birthCountry;
        account.subscriber.birthCity = birthCity;
        updateData.newBirthDate = birthDate;
    }

    @Override
    public void onRegisterStep2Clicked(String address, String zipCode, String city,
                                       String idImage1, String idImage2, String ibanImage, MoneyNationality nationality) {
        // A non-null address replaces the whole address object, with the country derived from the
        // user's country; a null address keeps the existing one.
        if (address != null) {
            account.address = new MoneyAccount.Address();
            account.address.addressText = address;
            account.address.zipCode = zipCode;
            account.address.city = city;
            account.address.country = MoneyAccount.toMoneyCountry(UserManager.getCountry());
        }
        // The nationality's money code goes on the subscriber, and the full object is also kept in
        // updateData.
        if (nationality != null) {
            account.subscriber.nationality = nationality.moneyCode;
            updateData.nationality = nationality;
        }
        // The image paths are overwritten on every call, even when the new value is null.
        updateData.idImage1Path = idImage1;
        updateData.ibanImagePath = ibanImage;
    }


    @OnClick(R.id.f_money_edit_btn_edit)
    public void onEditBtnClicked() {
        // Step 2 is validated only if step 1 passes, because the && stops at the first failure.
        if (registerStep1ViewHolder.validateData() && registerStep2ViewHolder.validateData()) {

            showLoadingFragment();

            // The operation below is built from account and updateData right after these two
            // calls, so those fields must already hold the form input at that point.
            registerStep1ViewHolder.onProceedClicked();
            registerStep2ViewHolder.onProceedClicked();

            // The result is not returned here; it arrives later as an OperationResponse on
            // EventBus and is handled in onAccountUpdated.
            new UpdateMoneyProfileOperation(getUniqueId(), getBaseActivity(),
                    account.subscriber, account.address,
                    updateData.newIbanNumber, updateData.newBicNumber, updateData.newBirthDate,
                    updateData.idImage1Path, updateData.ibanImagePath,
                    new MoneyDocument[]{idDoc, ibanDoc})
                    .executeAsync();

            KeyboardUtils.hideSoftKeyboard(getView());
        }
    }

    /**
     * Receives the result of the update operation; the loading screen is hidden in both cases
     * before the outcome is checked.
     */
    @Subscribe
    public void onAccountUpdated(UpdateMoneyProfileOperation.OperationResponse response) {
        hideLoadingFragment();

        if (response.isFailure()) {
            handleOperationError(response);
        } else {
            // Only a successful update tells the container to finish editing; a failure keeps the
            // user on this form.
            fragmentContainer.onCardEdited();
        }
    }

    @Nullable
    @Override
    public Class<FragmentContainer> getFragmentContainerClass() {
        // Gives FragmentContainer as the container type, which matches the generic parameter of
        // BaseFragment.
        return FragmentContainer.class;
    }

    @Override
    public boolean onBackClicked() {
        // Returns true after popping one back-stack entry; false means there was nothing to pop
        // and the back press was not handled here.
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getActivity().getSupportFragmentManager().popBackStack();
            return true;
        }
        return false;
    }
}
