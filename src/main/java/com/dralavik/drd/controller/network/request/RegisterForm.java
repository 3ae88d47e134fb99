/*
 * Holds the registration payload for Gson to serialize, with each Java field mapped to the JSON
 * key in its annotation. Callers usually assemble it through builder(). Most builder setters store
 * their value as given, but a few convert it first: gender and mode codes become text, a birth
 * year gets a month and day appended, and facebook() fills the external id, token and account type
 * together. build() then copies every builder field into the form through the private constructor.
 * The public setters on the form let values change afterwards, and setId is the only way to set
 * id.
 */
package com.dralavik.drd.controller.network.request;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.dralavik.drd.controller.network.ParseUtils;
import com.dralavik.drd.model.Profile;

public class RegisterForm {

    /**
     * The private constructor does not copy this field, because the builder has no id, so it stays
     * null unless setId is called.
     */
    @SerializedName("id")
    String id;

    @SerializedName("accessToken")
    String accessToken;

    @SerializedName("email")
    String email;

    @SerializedName("firstName")
    String firstName;

    @SerializedName("lastName")
    String lastName;

    @SerializedName("password")
    String password;

    @SerializedName("mobileNo")
    String mobileNumber;

    /**
     * Builder.gender stores the text MALE or FEMALE here, not a number.
     */
    @SerializedName("gender")
    String gender; // 1-MALE,2-FEMALE

    @SerializedName("birthDate")
    String birthDate;

    @SerializedName("country")
    String country;

    @SerializedName("mode")
    String mode;

    @SerializedName("sponsorCode")
    String sponsorCode;

    /**
     * Set only by Builder.facebook or by setAccountType; the builder has no plain setter for it.
     */
    @SerializedName("accountType")
    String accountType;

    @SerializedName("newsLetter")
    boolean newsLetter;

    /**
     * The private constructor overwrites this initializer with Builder.sendRSData, which starts
     * false, so a built form sends false unless sendRSData(true) was called.
     */
    @SerializedName("preuveDeCovoiturage")
    boolean sendRSData = true;

    @SerializedName("externalId")
    String externalId;

    @SerializedName("groupId")
    String groupId;

    @SerializedName("carMake")
    String carBrand;

    @SerializedName("carModel")
    String carModel;

    @SerializedName("carColor")
    String carColor;

    @SerializedName("carPlateNumber")
    String carPlateNumber;

    @SerializedName("businessCar")
    boolean businessCar;

    @SerializedName("moneyAccountId")
    String moneyAccountId;

    @SerializedName("moneyWalletId")
    String moneyWalletId;

    @SerializedName("moneyBankAccountId")
    String moneyBankAccountId;

    /**
     * The setters below overwrite single fields after build() and skip any conversion the builder
     * applies. For example, setBirthDate stores its value without the appended month and day, and
     * setGender takes text instead of a code.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setBusinessCar(boolean businessCar) {
        this.businessCar = businessCar;
    }

    public void setCarBrand(String carBrand) {
        this.carBrand = carBrand;
    }

    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public void setCarPlateNumber(String carPlateNumber) {
        this.carPlateNumber = carPlateNumber;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setMoneyAccountId(String moneyAccountId) {
        this.moneyAccountId = moneyAccountId;
    }

    public void setMoneyBankAccountId(String moneyBankAccountId) {
        this.moneyBankAccountId = moneyBankAccountId;
    }

    public void setMoneyWalletId(String moneyWalletId) {
        this.moneyWalletId = moneyWalletId;
    }

    public void setNewsLetter(boolean newsLetter) {
        this.newsLetter = newsLetter;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSendRSData(boolean sendRSData) {
        this.sendRSData = sendRSData;
    }

    public void setSponsorCode(String sponsorCode) {
        this.sponsorCode = sponsorCode;
    }

    /**
     * Copies every builder field except id, which the builder lacks. The builder is read only
     * here, so later changes to the builder do not reach this form.
     */
    private RegisterForm(Builder builder) {
        accessToken = builder.accessToken;
        email = builder.email;
        firstName = builder.firstName;
        lastName = builder.lastName;
        password = builder.password;
        mobileNumber = builder.mobileNumber;
        gender = builder.gender;
        birthDate = builder.birthDate;
        country = builder.country;
        mode = builder.mode;
        sponsorCode = builder.sponsorCode;
        accountType = builder.accountType;
        newsLetter = builder.newsLetter;
        sendRSData = builder.sendRSData;
        externalId = builder.externalId;
        groupId = builder.groupId;
        carBrand = builder.carBrand;
        carModel = builder.carModel;
        carColor = builder.carColor;
        carPlateNumber = builder.carPlateNumber;
        businessCar = builder.businessCar;
        moneyAccountId = builder.moneyAccountId;
        moneyWalletId = builder.moneyWalletId;
        moneyBankAccountId = builder.moneyBankAccountId;
    }

    /**
     * Returns a fresh Builder with all strings null and all booleans false.
     */
    public static Builder builder() {
        return new Builder();
    }


    /**
     * Each setter returns this for chaining. build() may be called more than once, and each call
     * creates a new form from the current values.
     */
    public static final class Builder {
        private String accessToken;
        private String email;
        private String firstName;
        private String lastName;
        private String password;
        private String mobileNumber;
        private String gender; // 1-MALE,2-FEMALE
        private String birthDate;
        private String country;
        private String mode;
        private String sponsorCode;
        private String accountType;
        private boolean newsLetter;
        /**
         * Starts false, and build() copies it over the form's true default.
         */
        private boolean sendRSData;
        private String externalId;
        private String groupId;
        private String carBrand;
        private String carModel;
        private String carColor;
        private String carPlateNumber;
        private boolean businessCar;
        private String moneyAccountId;
        private String moneyWalletId;
        private String moneyBankAccountId;

        public Builder() {
        }

        public Builder email(String email) {
            this.email = email;
            return this;
        }

        public Builder firstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        public Builder lastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public Builder mobileNumber(String mobileNumber) {
            this.mobileNumber = mobileNumber;
            return this;
        }

        /**
         * Converts a Profile gender code to text: GENDER_MALE gives MALE and GENDER_FEMALE gives
         * FEMALE.
         */
        public Builder gender(@Profile.Gender int genderCode) {
                // Any other code matches no case, so gender keeps its previous value, or null if
                // it was never set.
                switch (genderCode) {
                    case Profile.GENDER_MALE:
                        this.gender = "MALE";
                        break;
                    case Profile.GENDER_FEMALE:
                        this.gender = "FEMALE";
                        break;
                }
            return this;
        }

        public Builder birthDate(String birthDate) {
            // Null or empty input is stored unchanged; otherwise -01-01 is appended, so 1990
            // becomes 1990-01-01. A full date is suffixed too, so 1990-05-12 becomes
            // 1990-05-12-01-01.
            if(TextUtils.isEmpty(birthDate))
                this.birthDate = birthDate;
            else
                this.birthDate = String.format("%s-%s",birthDate,"01-01");
            return this;
        }

        public Builder country(String country) {
            this.country = country;
            return this;
        }

        public Builder mode(@Profile.Mode int modeCode) {
            // ParseUtils.formMode converts the mode code to its text form at the time of this
            // call, not at build().
            this.mode = ParseUtils.formMode(modeCode);
            return this;
        }

        public Builder sponsorCode(String sponsorCode) {
            this.sponsorCode = sponsorCode;
            return this;
        }

        public Builder newsLetter(boolean newsLetter) {
            this.newsLetter = newsLetter;
            return this;
        }

        public Builder sendRSData(boolean sendRSData) {
            this.sendRSData = sendRSData;
            return this;
        }

        public Builder groupId(String groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder carBrand(String carBrand) {
            this.carBrand = carBrand;
            return this;
        }

        public Builder carModel(String carModel) {
            this.carModel = carModel;
            return this;
        }

        public Builder carColor(String carColor) {
            this.carColor = carColor;
            return this;
        }

        public Builder carPlateNumber(String carPlateNumber) {
            this.carPlateNumber = carPlateNumber;
            return this;
        }

        public Builder moneyAccountId(String moneyAccountId) {
            this.moneyAccountId = moneyAccountId;
            return this;
        }

        public Builder moneyWalletId(String moneyWalletId) {
            this.moneyWalletId = moneyWalletId;
            return this;
        }

        public Builder moneyBankAccountId(String moneyBankAccountId) {
            this.moneyBankAccountId = moneyBankAccountId;
            return this;
        }

        public Builder businessCar(boolean businessCar) {
            this.businessCar = businessCar;
            return this;
        }

        /**
         * Sets the external id and access token together and derives accountType from whether an
         * external id is present.
         */
        public Builder facebook(String externalId, String accessToken) {
            this.externalId = externalId;
            this.accessToken = accessToken;

            // A null or empty externalId gives LOCAL, and any other value gives the literal in the
            // else branch; for example, facebook(null, null) yields LOCAL with both ids null.
            if(TextUtils.isEmpty(externalId))
                this.accountType = "LOCAL";
            else
                this.accountType = "EXTRANAL";
            return this;
        }

        /**
         * Creates a new RegisterForm from the builder's current values.
         */
        public RegisterForm build() {
            return new RegisterForm(this);
        }
    }
}
