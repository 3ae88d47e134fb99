/*
 * Drives a two-form card registration screen: the mode argument shows either the step 1 form (bank
 * details and identity) or the step 2 form (address, nationality and document images), and the
 * register button validates and proceeds through whichever form is current. Creation reads the
 * mode and builds an image picker that step 2 uses. View setup then binds the stored profile and
 * any account data, loads a country list for both forms and subscribes to the event bus.
 * Submitting a form starts an asynchronous operation under a loading screen, and the matching bus
 * subscriber hides it, then either reports the error or tells the host container the card is
 * registered.
 */
package com.dralavik.drd.ui.cash_out.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import org.androidannotations.annotations.UiThread;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dralavik.drd.R;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.operation.money_api.RegisterCardOperation;
import com.dralavik.drd.controller.operation.money_api.UpdateMoneyProfileOperation;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.money_api.MoneyAccount;
import com.dralavik.drd.model.money_api.MoneyDocument;
import com.dralavik.drd.model.money_api.MoneyNationality;
import com.dralavik.drd.ui.cash_out.fragments.vh.BaseRegisterViewHolder;
import com.dralavik.drd.ui.cash_out.fragments.vh.RegisterStep1ViewHolder;
import com.dralavik.drd.ui.cash_out.fragments.vh.RegisterStep2ViewHolder;
import com.dralavik.drd.ui.helper.BaseFragment;
import com.dralavik.drd.ui.helper.imagepicker.ImagePickerHelper;
import com.dralavik.drd.ui.helper.imagepicker.ImagePickerHelperImpl;
import com.dralavik.drd.ui.widget.toolbar.ToolbarWithMiddleTitle;
import com.dralavik.drd.ui.widget.toolbar.ToolbarWrapper;
import com.dralavik.drd.utils.FileUtils;
import com.dralavik.drd.utils.KeyboardUtils;
import com.dralavik.drd.utils.ListUtils;
import com.dralavik.drd.utils.ParserUtils;

import java.util.Date;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Annotation processing generates RegisterCardFragment_, which runs loadCountries on a background
 * executor and postNationalities on the UI thread; that only happens for instances of the
 * generated subclass.
 */
@EFragment
public class RegisterCardFragment extends BaseFragment<RegisterCardFragment.FragmentContainer>
        implements RegisterStep1ViewHolder.ViewHolderContainer, RegisterStep2ViewHolder.ViewHolderContainer {

    /**
     * Argument bundle keys; only KEY_MODE is set by both factories, while the other three are set
     * only by the documents factory.
     */
    private static final String KEY_MODE = "KEY_MODE";
    private static final String KEY_ACCOUNT = "KEY_ACCOUNT";
    private static final String KEY_ID_DOC = "KEY_ID_DOC";
    private static final String KEY_IBAN_DOC = "KEY_IBAN_DOC";

    /**
     * Mode values; setScreenMode maps each one to the form that is shown.
     */
    public static final int MODE_PRIMARY = 0;
    public static final int MODE_DOCS = 1;

    @BindView(R.id.f_money_register_currency_sign) ImageView imageViewCurrencySign;

    ToolbarWithMiddleTitle toolbarWithMiddleTitle;

    RegisterStep1ViewHolder registerStep1ViewHolder;
    RegisterStep2ViewHolder registerStep2ViewHolder;

    /**
     * Holder whose validateData and onProceedClicked the register button calls; set by
     * setScreenMode.
     */
    BaseRegisterViewHolder currentViewHolder;
    int mode;

    private ImagePickerHelper imagePickerHelper;

    /**
     * Creates the generated subclass so that loadCountries and postNationalities get their thread
     * dispatch. Only the mode is stored, so extractAndBindData finds no account and skips the step
     * 2 money binding.
     */
    public static RegisterCardFragment newInstance(int mode) {
        RegisterCardFragment fragment = new RegisterCardFragment_();
        Bundle args = new Bundle();
        args.putInt(KEY_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Always sets MODE_DOCS and stores the account and both documents as serializable arguments
     * for extractAndBindData to read back; a null account means the documents are not bound
     * either.
     */
    public static RegisterCardFragment newInstance(MoneyAccount account, MoneyDocument idDocument, MoneyDocument ibanDoc) {
        RegisterCardFragment fragment = new RegisterCardFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_MODE, MODE_DOCS);
        args.putSerializable(KEY_ACCOUNT, account);
        args.putSerializable(KEY_ID_DOC, idDocument);
        args.putSerializable(KEY_IBAN_DOC, ibanDoc);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before any view exists because initViewHolders hands this helper to step 2, and
        // the save, pause and activity-result callbacks forward to it with the saved state.
        imagePickerHelper = new ImagePickerHelperImpl(getActivity(), this, savedInstanceState);
        // A missing mode falls back to MODE_PRIMARY.
        mode = getArguments().getInt(KEY_MODE, MODE_PRIMARY);
    }

    @Override public @Nullable Class<FragmentContainer> getFragmentContainerClass() {
        return FragmentContainer.class;
    }

    @Override public ToolbarWrapper getToolbarWrapper() {
        return toolbarWithMiddleTitle;
    }

    @Background
    void loadCountries() {
        // Reads the bundled all_countries.json asset, parses it as a list of MoneyNationality and
        // converts it to an array that postNationalities hands to both forms.
        MoneyNationality[] nationalities = ListUtils.toArray(ParserUtils.fromJsonString(FileUtils.loadFileFromAsset(getContext(), "all_countries.json"), MoneyNationality.class), MoneyNationality.class);
        postNationalities(nationalities);
    }

    @UiThread
    void postNationalities(MoneyNationality[] nationalities) {
        // Both holders exist here because loadCountries is started only at the end of
        // onViewCreated, after initViewHolders.
        registerStep1ViewHolder.setCountries(nationalities);
        registerStep2ViewHolder.setNationalities(nationalities);
    }

    @Override public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_money_register, container, false);
    }

    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        initToolbar();
        initViewHolders(view);
        extractAndBindData(getArguments());
        // Only onDestroy unregisters the fragment, so it stays registered across view recreation;
        // the check prevents a second registration when onViewCreated runs again.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        // The mode must be applied before any register click, because onRegisterClicked
        // dereferences currentViewHolder.
        setScreenMode(mode);
        loadCountries();
    }

    private void extractAndBindData(Bundle args) {
        MoneyAccount account = (MoneyAccount) args.getSerializable(KEY_ACCOUNT);
        MoneyDocument idDocument = (MoneyDocument) args.getSerializable(KEY_ID_DOC);
        MoneyDocument ibanDocument = (MoneyDocument) args.getSerializable(KEY_IBAN_DOC);
        // The profile is bound in every mode, but account data only when an account argument
        // exists; null is passed as its second argument.
        bindData(UserManager.getProfile());
        if (account != null)
            registerStep2ViewHolder.bindMoneyData(account, null, idDocument, ibanDocument);
    }

    private void setScreenMode(int mode) {
        // Example: mode 0 shows step 1 and hides step 2, and mode 1 does the reverse; any other
        // value hides both forms yet still makes step 2 current.
        registerStep1ViewHolder.getRootView().setVisibility(mode == MODE_PRIMARY ? View.VISIBLE : View.GONE);
        registerStep2ViewHolder.getRootView().setVisibility(mode == MODE_DOCS ? View.VISIBLE : View.GONE);
        currentViewHolder = (mode == MODE_PRIMARY) ? registerStep1ViewHolder : registerStep2ViewHolder;
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        imagePickerHelper.onSaveInstanceState(outState);
    }

    @Override public void onPause() {
        super.onPause();
        imagePickerHelper.onPause();

        // Hides soft keyboard
        KeyboardUtils.hideSoftKeyboard(getView());
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        imagePickerHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override public void onDestroyView() {
        // Step 2 joins the bus in initViewHolders each time a view is built, so it leaves with the
        // view; the fragment's own registration lasts until onDestroy.
        registerStep2ViewHolder.unregisterEventBus();
        super.onDestroyView();
    }

    @Override public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initToolbar() {
        toolbarWithMiddleTitle = new ToolbarWithMiddleTitle(findViewById(R.id.f_money_register_toolbar), this);
        toolbarWithMiddleTitle.setTitle(R.string.register_card);
    }

    private void initViewHolders(View rootView) {
        registerStep1ViewHolder = new RegisterStep1ViewHolder(rootView.findViewById(R.id.f_money_register_layout_step1), this);
        registerStep2ViewHolder = new RegisterStep2ViewHolder(rootView.findViewById(R.id.f_money_register_layout_step2), this.imagePickerHelper, this);
        registerStep2ViewHolder.registerEventBus();
    }

    private void bindData(Profile profile) {
        // Country "FR" gives the euro sign; any other country, including null because the literal
        // is the receiver of equals, gives the dollar sign.
        imageViewCurrencySign.setImageResource("FR".equals(profile.getCountry()) ? R.drawable.euros : R.drawable.dollars);
        registerStep1ViewHolder.bindData(profile);
        registerStep2ViewHolder.bindData(profile);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow is handled as a back press.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRegisterStep1Clicked(String iban, String bankId, String firstName,
                                       String lastName, Date birthDate, String countryCode, String birthCity) {
        // Form values travel with the current profile from UserManager; the request runs
        // asynchronously and its result arrives in onRegisterRequestFinished.
        RegisterCardOperation operation = new RegisterCardOperation(RegisterCardOperation.class,
                getActivity(), UserManager.getProfile(), bankId, iban, firstName, lastName,
                birthDate, null, birthCity, countryCode);
        operation.executeAsync();

        // The loading screen is shown after the request starts and is hidden by the response
        // subscriber on both success and failure.
        showLoadingFragment();
        KeyboardUtils.hideSoftKeyboard(getView());
    }

    /**
     * Runs on the main thread so it can update the UI; it hides the loading screen before
     * branching on failure.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegisterRequestFinished(RegisterCardOperation.OperationResponse response) {
        hideLoadingFragment();
        if (response.isFailure()) {
            handleOperationError(response);
        } else {
            fragmentContainer.onCardRegistered();
        }
    }

    @Override
    public void onRegisterStep2Clicked(String street, String postalCode, String city, String id1Path,
                                       String id2Path, String ibanPath, MoneyNationality nationality) {
        // Unlike step 1, the loading screen is shown here before the operation is built.
        showLoadingFragment();
        // The address country comes from UserManager, not from the step 2 form. The subscriber
        // carries only the nationality chosen here.
        MoneyAccount.Subscriber subscriber = null;
        // With no nationality chosen, no subscriber object is sent at all.
        if (nationality != null) {
            subscriber = new MoneyAccount.Subscriber();
            subscriber.nationality = nationality.moneyCode;
        }
        // The address takes street, postal code and city from the form and the country from
        // UserManager, converted by toMoneyCountry; the first ID image path and the IBAN image
        // path are passed along with an empty MoneyDocument array as the last argument.
        UpdateMoneyProfileOperation operation = new UpdateMoneyProfileOperation(
                UpdateMoneyProfileOperation.class, getActivity(), subscriber,
                new MoneyAccount.Address(street, postalCode, city,
                        MoneyAccount.toMoneyCountry(UserManager.getCountry())), null, null,
                null, id1Path, ibanPath, new MoneyDocument[0]);
        operation.executeAsync();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateMoneyProfileFinished(UpdateMoneyProfileOperation.OperationResponse response) {
        hideLoadingFragment();
        if (response.isFailure()) {
            handleOperationError(response);
        } else {
            fragmentContainer.onCardRegistered();
        }
    }

    @OnClick(R.id.f_money_register_btn_register)
    void onRegisterClicked() {
        // Proceeds only when the current form validates; the holder decides what proceeding does.
        if (currentViewHolder.validateData()) currentViewHolder.onProceedClicked();
    }

    @Override public boolean onBackClicked() {
        return false;
    }

    /**
     * Host contract; onCardRegistered is called after either operation succeeds.
     */
    public interface FragmentContainer {

        void onCardRegistered();
    }
}
