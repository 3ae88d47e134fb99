/*
 * Runs the first registration form: bank id, IBAN, first and last name, birth date, birth country
 * and birth city. The constructor binds the views through ButterKnife. It also wires a
 * birth-country popup whose text changes are looked up in the countries array, which keeps
 * selectedCountry in step with what is shown. A date picker writes birthDate and shows it as
 * dd-MM-yyyy. validateData marks each field valid or invalid, and onProceedClicked passes the
 * values to the ViewHolderContainer. Both the popup lookups and bindMoneyData read the array
 * supplied by setCountries.
 */
package com.dralavik.drd.ui.cash_out.fragments.vh;

import android.app.DatePickerDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dralavik.drd.R;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.money_api.MoneyAccount;
import com.dralavik.drd.model.money_api.MoneyBankAccount;
import com.dralavik.drd.model.money_api.MoneyDocument;
import com.dralavik.drd.model.money_api.MoneyNationality;
import com.dralavik.drd.ui.widget.OuiTextInputLayout;
import com.dralavik.drd.utils.CalendarUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RegisterStep1ViewHolder extends BaseRegisterViewHolder{
    View rootView;
    /**
     * Set by the date picker or parsed in bindMoneyData. It stays null until then, and
     * validateData reports that as an invalid birth date.
     */
    Date birthDate;
    /**
     * Null whenever the country text matches no entry in countries. onProceedClicked reads its
     * moneyCode, so a country must be selected first; validateData checks this.
     */
    MoneyNationality selectedCountry;
    MoneyNationality[] countries;
    ViewHolderContainer viewHolderContainer;

    @BindView(R.id.f_money_register_bank)
    OuiTextInputLayout textInputLayoutBankId;
    @BindView(R.id.f_money_register_iban)
    OuiTextInputLayout textInputLayoutIBAN;
    @BindView(R.id.f_money_register_f_name)
    OuiTextInputLayout textInputLayoutFirstName;
    @BindView(R.id.f_money_register_l_name)
    OuiTextInputLayout textInputLayoutLastName;

    @BindView(R.id.f_money_register_birth_date)
    OuiTextInputLayout textInputLayoutBirthDate;

    /**
     * Popup list for the birth country. It is created empty in initViewHolder and refilled by each
     * call to setCountries.
     */
    ArrayAdapter countriesAdapter;
    @BindView(R.id.f_money_register_birth_country)
    OuiTextInputLayout textInputLayoutBirthCountry;
    @BindView(R.id.f_money_register_birth_city)
    OuiTextInputLayout textInputLayoutBirthCity;

    /**
     * Display format only. A date of 5 March 1990 appears as 05-03-1990, while bindMoneyData
     * parses the server value with yyyy-MM-dd instead.
     */
    SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");

    /**
     * Keeps the Date and the visible text together: the picker values go through CalendarUtils
     * into birthDate, and the same instant is then formatted into the field.
     */
    DatePickerDialog.OnDateSetListener dateSetListener =  new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            birthDate = CalendarUtils.generateCalendar(year, monthOfYear, dayOfMonth).getTime();
            textInputLayoutBirthDate.getEditText().setText(dateFormatter.format(birthDate));
        }
    };

    /**
     * Receiver of the step's values when the user proceeds; the country is passed as its moneyCode
     * rather than as the object.
     */
    public interface ViewHolderContainer{
        void onRegisterStep1Clicked(String iban, String bankId, String firstName, String lastName, Date birthDate, String countryCode, String birthCity);
    }

    /**
     * Binding happens here, so every bound field is usable as soon as the constructor returns.
     */
    public RegisterStep1ViewHolder(View rootView, ViewHolderContainer viewHolderContainer){
        this.rootView = rootView;
        this.viewHolderContainer = viewHolderContainer;
        initViewHolder();
    }

    private void initViewHolder(){
        ButterKnife.bind(this, rootView);
        // With no input type, the keyboard cannot edit the date, so the field only changes through
        // the picker.
        textInputLayoutBirthDate.setEditorInputType(InputType.TYPE_NULL);

        countriesAdapter = new ArrayAdapter<String>(rootView.getContext(),  android.R.layout.simple_spinner_dropdown_item);
        textInputLayoutBirthCountry.setPopupMode(countriesAdapter, R.drawable.ic_field_drop_down_arrow_gray);

        textInputLayoutBirthCountry.setTextChangedListener(new OuiTextInputLayout.TextWatcher() {
            @Override
            public void afterTextChanged(View editText, Editable editable) {
                super.afterTextChanged(editText, editable);
                // A result of -1 means the typed or chosen text matches no country, so the
                // selection is cleared instead of keeping a stale one.
                int i = MoneyNationality.getSelectedNationalityIndex(countries, editable.toString());
                selectedCountry = i == -1 ? null : countries[i];
            }
        });
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Prefills only the two name fields from the profile; the other fields are left as they are.
     */
    public void bindData(Profile profile){
        textInputLayoutFirstName.setText(profile.getFirstName());
        textInputLayoutLastName.setText(profile.getLastName());
    }

    /**
     * Opens the picker on the stored birth date, or on a fixed default when none is set.
     * DatePickerDialog months are zero-based, so the default 1990, 1, 1 shows 1 February 1990.
     */
    @OnClick(R.id.f_money_register_birth_date)
    void onBirthDateClicked(){
        DatePickerDialog datePickerDialog;

        if(birthDate == null) {
            datePickerDialog = new DatePickerDialog(rootView.getContext(), dateSetListener, 1990, 1, 1);
        }
        else{
            // The Calendar converts the stored instant back into year, zero-based month and day,
            // which is the form the dialog constructor takes.
            Calendar selectedCalendar = Calendar.getInstance();
            selectedCalendar.setTimeInMillis(birthDate.getTime());
            datePickerDialog = new DatePickerDialog(rootView.getContext(), dateSetListener,
                    selectedCalendar.get(Calendar.YEAR),
                    selectedCalendar.get(Calendar.MONTH),
                    selectedCalendar.get(Calendar.DAY_OF_MONTH));
        }
        // Dates later than the moment produced by CalendarUtils.addToCalendar(0, 0, -18) cannot be
        // chosen.
        datePickerDialog.getDatePicker().setMaxDate(CalendarUtils.addToCalendar(0, 0, -18).getTimeInMillis());
        // Spinner wheels are shown and the calendar grid is hidden.
        datePickerDialog.getDatePicker().setSpinnersShown(true);
        datePickerDialog.getDatePicker().setCalendarViewShown(false);
        datePickerDialog.show();
    }

    /**
     * Replaces the whole list rather than appending to it. notifyDataSetChanged refreshes the
     * popup so it shows the new entries.
     */
    public void setCountries(MoneyNationality[] countries){
        this.countries = countries;
        countriesAdapter.clear();
        countriesAdapter.addAll(countries);
        countriesAdapter.notifyDataSetChanged();
    }

    /**
     * Requires a non-null selectedCountry, because it dereferences it; call validateData first and
     * proceed only when it returns true.
     */
    @Override
    public void onProceedClicked(){
        viewHolderContainer.onRegisterStep1Clicked(
                textInputLayoutIBAN.getText(),
                textInputLayoutBankId.getText(),
                textInputLayoutFirstName.getText(),
                textInputLayoutLastName.getText(),
                birthDate,
                selectedCountry.moneyCode,
                textInputLayoutBirthCity.getText());
    }

    @Override
    public boolean validateData(){
        boolean valid = true;
        if(TextUtils.isEmpty(textInputLayoutFirstName.getText())){
            OuiTextInputLayout.updateState(textInputLayoutFirstName, OuiTextInputLayout.STATE_INVALID);
            valid = false;
        }
        else{
            OuiTextInputLayout.updateState(textInputLayoutFirstName, OuiTextInputLayout.STATE_VALID);
        }
        if(TextUtils.isEmpty(textInputLayoutLastName.getText())){
            OuiTextInputLayout.updateState(textInputLayoutLastName, OuiTextInputLayout.STATE_INVALID);
            valid = false;
        }
        else{
            OuiTextInputLayout.updateState(textInputLayoutLastName, OuiTextInputLayout.STATE_VALID);
        }
        if(TextUtils.isEmpty(textInputLayoutIBAN.getText())){
            OuiTextInputLayout.updateState(textInputLayoutIBAN, OuiTextInputLayout.STATE_INVALID);
            valid = false;
        }
        else{
            OuiTextInputLayout.updateState(textInputLayoutIBAN, OuiTextInputLayout.STATE_VALID);
        }
        if(TextUtils.isEmpty(textInputLayoutBankId.getText())){
            OuiTextInputLayout.updateState(textInputLayoutBankId, OuiTextInputLayout.STATE_INVALID);
            valid = false;
        }
        else{
            OuiTextInputLayout.updateState(textInputLayoutBankId, OuiTextInputLayout.STATE_VALID);
        }
        if(birthDate == null){
            OuiTextInputLayout.updateState(textInputLayoutBirthDate, OuiTextInputLayout.STATE_INVALID);
            valid = false;
        }
        else{
            OuiTextInputLayout.updateState(textInputLayoutBirthDate, OuiTextInputLayout.STATE_VALID);
        }

        if(TextUtils.isEmpty(textInputLayoutBirthCity.getText())){
            OuiTextInputLayout.updateState(textInputLayoutBirthCity, OuiTextInputLayout.STATE_INVALID);
            valid = false;
        }
        else{
            OuiTextInputLayout.updateState(textInputLayoutBirthCity, OuiTextInputLayout.STATE_VALID);
        }
        if(selectedCountry == null){
            OuiTextInputLayout.updateState(textInputLayoutBirthCountry, OuiTextInputLayout.STATE_INVALID);
            valid = false;
        }
        else{
            OuiTextInputLayout.updateState(textInputLayoutBirthCountry, OuiTextInputLayout.STATE_VALID);
        }
        return valid;
    }

    /**
     * Prefills the form from the server account. account.subscriber and bankAccount are
     * dereferenced without null checks.
     */
    public void bindMoneyData(MoneyAccount account, MoneyBankAccount bankAccount, MoneyDocument document1, MoneyDocument document2){
        textInputLayoutBankId.setText(bankAccount.bic);
        textInputLayoutIBAN.setText(bankAccount.number);
        textInputLayoutFirstName.setText(account.subscriber.firstName);
        textInputLayoutLastName.setText(account.subscriber.lastName);
        // Shows the server string unchanged, so "1990-03-05" appears in that form rather than as
        // 05-03-1990.
        textInputLayoutBirthDate.setText(account.subscriber.birthDate);
        textInputLayoutBirthCity.setText(account.subscriber.birthCity);

        // If parsing fails, the exception is swallowed and birthDate keeps its previous value,
        // which may be null.
        try {
            birthDate = new SimpleDateFormat("yyyy-MM-dd").parse(account.subscriber.birthDate);
        } catch (ParseException e) {
        }

        // When the server country is not in countries, both the field and selectedCountry are left
        // unchanged.
        int birthCountryIndex = MoneyNationality.getSelectedNationalityIndex(countries, account.subscriber.birthCountry);
        if(birthCountryIndex!= -1) {
            textInputLayoutBirthCountry.setText(countries[birthCountryIndex].toString());
            selectedCountry = countries[birthCountryIndex];
        }
    }
}
