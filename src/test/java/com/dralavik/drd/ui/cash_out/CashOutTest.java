/*
 * Robolectric tests for the cash-out screen: registering and editing bank details with the money
 * API, refusing cash-outs, showing a bus-line award in the balance, rejecting an unknown birth
 * country and reusing a money account opened earlier. Most tests sign up a user and go through
 * registerCard, which fills the registration form and waits for the balance screen. The money ids
 * kept on UserManager's cached profile are then used as keys into the server's money collections
 * to check what was stored. open() keeps every controller so closeScreens can destroy each screen
 * after the test.
 */
package com.dralavik.drd.ui.cash_out;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;


import com.dralavik.drd.R;
import com.dralavik.drd.TestSupport;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.controller.network.request.money_api.ExecuteCommandForm;
import com.dralavik.drd.model.Address;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.Trip;
import com.dralavik.drd.ui.widget.OuiTextInputLayout;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CashOutTest {

    /**
     * The Robolectric application, used to build intents and read strings and colours.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each controller open() builds; closeScreens takes all of them down after the test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * ButterKnife turns clicks back on by a post on the main looper; a test that ends before that post runs
     * would leave them off for the next test in this JVM.
     */
    @Before
    public void allowClicks() throws Exception {
        TestSupport.freshProcess();
    }

    @After
    public void closeScreens() {
        // Pauses, stops and destroys each screen in the Android lifecycle order, starting from the
        // resumed state setup() left.
        for (ActivityController<?> screen : opened) screen.pause().stop().destroy();
    }

    @Test
    public void bankDetailsAreRegisteredWithTheMoneyApiThenEdited() throws Exception {
        Profile me = TestSupport.signUp("cash-register@example.com", 2);
        StandInServer server = TestSupport.server();
        Activity cash = registerCard();

        // The account, wallet and bank account ids saved on the cached profile key the server's
        // money collections.
        String accountId = UserManager.getProfile().getMoneyAccountId();
        JsonObject subscriber = server.money("accounts").get(accountId).getAsJsonObject("subscriber");
        assertEquals("Test", subscriber.get("firstname").getAsString());
        assertEquals("Pedestrian", subscriber.get("lastname").getAsString());
        // The picker in registerCard was set to month index 2, which is zero-based, so the stored
        // date is March: 1990-03-07.
        assertEquals("1990-03-07", subscriber.get("birthdate").getAsString());
        assertEquals("Lyon", subscriber.get("birth_city").getAsString());
        // The form was given "France - FRA"; the account stores the code FRA.
        assertEquals("FRA", subscriber.get("birth_country").getAsString());
        assertEquals(me.getEmail(), server.money("accounts").get(accountId).get("email").getAsString());
        assertEquals(accountId, server.money("wallets").get(UserManager.getProfile().getMoneyWalletId()).get("account_id").getAsString());
        String bankId = UserManager.getProfile().getMoneyBankAccountId();
        JsonObject bank = server.money("bankaccounts").get(bankId);
        assertEquals("FR7630006000011234567890189", bank.get("number").getAsString());
        assertEquals("AGRIFRPP", bank.get("bic").getAsString());
        // The holder name joins the subscriber's first and last names.
        assertEquals("Test Pedestrian", bank.get("holder_name").getAsString());
        // Nothing has been earned yet, so the screen offers 0.0 € to cash out.
        assertTrue(TestSupport.texts(cash.getWindow().getDecorView()).containsAll(List.of("Your current balance", "You can cash out 0.0 €", "Cash out")));

        // Edit: a new IBAN replaces the bank account.
        ((Toolbar) cash.findViewById(R.id.f_cash_out_toolbar)).getMenu().performIdentifierAction(R.id.action_edit, 0);
        TestSupport.idle(500);
        set(cash, R.id.f_money_register_iban, "FR7610107001011234567890129");
        set(cash, R.id.f_money_register_birth_city, "Grenoble");
        cash.findViewById(R.id.f_money_edit_btn_edit).performClick();
        // bankId is captured before the edit; the wait ends once the profile carries a different
        // bank account id.
        assertTrue(TestSupport.waitFor(10000, () -> !bankId.equals(UserManager.getProfile().getMoneyBankAccountId())));
        TestSupport.idle(1000);

        String newBankId = UserManager.getProfile().getMoneyBankAccountId();
        // The old bank account stays on the server marked DELETED; the new one holds the new IBAN,
        // and the server's user record points to it.
        assertEquals("DELETED", server.money("bankaccounts").get(bankId).get("status").getAsString());
        assertEquals("FR7610107001011234567890129", server.money("bankaccounts").get(newBankId).get("number").getAsString());
        assertEquals(newBankId, server.users().get(me.getId()).get("moneyBankAccountId").getAsString());
        // The birth city is updated on the same money account, whose id did not change.
        assertEquals("Grenoble", server.money("accounts").get(accountId).getAsJsonObject("subscriber").get("birth_city").getAsString());
    }

    @Test
    public void cashOutIsRefusedWithoutABalanceAndABusLineAwardIsCountedOnce() throws Exception {
        Profile driver = TestSupport.signUp("cash-out@example.com", 1);
        StandInServer server = TestSupport.server();
        Activity cash = registerCard();

        ((EditText) cash.findViewById(R.id.f_cash_out_et_cash_out)).setText("0");
        cash.findViewById(R.id.f_cash_out_btn_cash_out).performClick();
        TestSupport.idle(300);
        assertTrue(TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(context.getString(R.string.invalid_cashout_money_amount)));
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) cash.findViewById(R.id.f_cash_out_et_cash_out)).setText("10");
        cash.findViewById(R.id.f_cash_out_btn_cash_out).performClick();
        assertTrue(TestSupport.waitFor(10000, () -> ShadowDialog.getLatestDialog().isShowing()
                && TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("The balance is too low for this cash-out")));
        assertTrue(server.money("transactions").isEmpty());
        assertTrue(!cash.isFinishing());

        // An award of the bus line goes to one wallet, the money API's that a cash-out takes from: the balance shows it once.
        Address station = new Address(null, "Gare du Nord, Paris", 48.8809, 2.3553, "75010", "Paris");
        // A trip from and to the same station gives the award call a trip id.
        Trip trip = ApiManager.getInstance().startTrip(station, station, null, "_p~iF~ps|U_ulLnnqC", 0, null);
        // execute() runs the award call on this thread and returns its body; its value is the
        // amount the balance must show.
        double award = ApiManager.getInstance().getFirestoreService().rewardBusLineDriver("waypoint-1,waypoint-3", "08:00", driver.getId(), trip.getId()).execute().body().getValue();
        // A new cash-out screen is opened so the balance is read after the award.
        Activity again = open(CashOutActivity.newIntent(context));
        assertTrue(TestSupport.waitFor(10000, () -> TestSupport.texts(again.getWindow().getDecorView()).contains("Your current balance")));
        // The balance text must equal String.valueOf(award), so the award shows once and is not
        // added twice.
        assertEquals(String.valueOf(award), ((TextView) again.findViewById(R.id.f_cash_out_tv_balance)).getText().toString());
        assertTrue(TestSupport.texts(again.getWindow().getDecorView()).contains("You can cash out " + award + " €"));
        // The label introduces the amount, and the currency sign follows it.
        assertEquals(List.of("Your current balance", String.valueOf(award), "€"), TestSupport.texts(again.findViewById(R.id.f_cash_out_ll_data_container)).subList(0, 3));

        // The award cashed out, the confirmation names the currency.
        ((EditText) again.findViewById(R.id.f_cash_out_et_cash_out)).setText(String.valueOf(award));
        again.findViewById(R.id.f_cash_out_btn_cash_out).performClick();
        assertTrue(TestSupport.waitFor(10000, () -> ShadowDialog.getLatestDialog().isShowing()
                && TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("You have cashed out " + award + " €.")));
    }

    @Test
    public void aBirthCountryMatchingNoCountryIsReportedInvalid() throws Exception {
        TestSupport.signUp("cash-country@example.com", 2);
        Activity cash = open(CashOutActivity.newIntent(context));
        // With no bank details, the screen offers to add them; the cash-out button then opens the
        // registration form.
        TestSupport.waitFor(10000, () -> TestSupport.texts(cash.getWindow().getDecorView()).contains("Add my bank details"));
        cash.findViewById(R.id.f_cash_out_btn_cash_out).performClick();
        TestSupport.idle(2000); // the countries load in the background
        set(cash, R.id.f_money_register_birth_country, "Fr");
        cash.findViewById(R.id.f_money_register_btn_register).performClick();
        TestSupport.idle(300);

        TextView hint = cash.findViewById(R.id.f_money_register_birth_country).findViewById(R.id.i_custom_edit_layout_text_view_hint);
        // The refused field shows its hint in red, and no money account id is saved on the
        // profile.
        assertEquals(context.getColor(R.color.colorRed), hint.getCurrentTextColor());
        assertNull(UserManager.getProfile().getMoneyAccountId());
    }

    @Test
    public void bankDetailsJoinTheMoneyAccountAnEmailWithAPlusAlreadyHas() throws Exception {
        Profile me = TestSupport.signUp("cash+again@example.com", 2);
        StandInServer server = TestSupport.server();
        // A money account opened earlier (e.g. on another phone) whose ids never reached the profile.
        String accountId = ApiManager.getInstance().getMoneyService().moneyCreateApi(new ExecuteCommandForm("POST", "/accounts/standard",
                "{\"email\":\"" + me.getEmail() + "\",\"subscriber\":{\"firstname\":\"Test\",\"lastname\":\"Pedestrian\",\"birthdate\":\"1990-03-07\"}}"))
                .execute().body().id;
        registerCard();

        // Registration ends on the account already opened for this email instead of a new one.
        assertEquals(accountId, UserManager.getProfile().getMoneyAccountId());
        // Lyon, entered by registerCard, is written onto that same existing account.
        assertEquals("Lyon", server.money("accounts").get(accountId).getAsJsonObject("subscriber").get("birth_city").getAsString());
    }

    /** Opens the balance (on hold, no bank details yet), registers the card and waits for the cash-out screen. */
    private Activity registerCard() throws Exception {
        Activity cash = open(CashOutActivity.newIntent(context));
        TestSupport.waitFor(10000, () -> TestSupport.texts(cash.getWindow().getDecorView()).contains("Add my bank details"));
        // Before registration the screen shows the balance on hold, 0.0 € for a new user.
        assertTrue(TestSupport.texts(cash.getWindow().getDecorView()).containsAll(List.of("My balance", "Your balance on hold", "0.0 € on hold")));
        cash.findViewById(R.id.f_cash_out_btn_cash_out).performClick();
        TestSupport.idle(2000); // the countries load in the background
        set(cash, R.id.f_money_register_iban, "FR7630006000011234567890189");
        set(cash, R.id.f_money_register_bank, "AGRIFRPP");
        set(cash, R.id.f_money_register_birth_city, "Lyon");
        set(cash, R.id.f_money_register_birth_country, "France - FRA");
        cash.findViewById(R.id.f_money_register_birth_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 2 is zero-based, so the date set is 7 March 1990.
        picker.updateDate(1990, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(300);
        cash.findViewById(R.id.f_money_register_btn_register).performClick();
        // Registration is done once the balance screen shows its current-balance label.
        assertTrue(TestSupport.waitFor(10000, () -> TestSupport.texts(cash.getWindow().getDecorView()).contains("Your current balance")));
        TestSupport.idle(300);
        return cash;
    }

    /**
     * The id must belong to an OuiTextInputLayout; its text is set directly, without typing.
     */
    private static void set(Activity activity, int id, String text) {
        ((OuiTextInputLayout) activity.findViewById(id)).setText(text);
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws ClassNotFoundException {
        // newIntent returns a plain intent, so the activity class is loaded by name from its
        // component; setup() creates, starts and resumes it.
        ActivityController<?> screen = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        opened.add(screen);
        return screen.get();
    }
}
