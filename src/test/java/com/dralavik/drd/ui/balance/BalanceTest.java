/*
 * Robolectric tests that drive the pedestrian pass, lottery and hop store screens and check both
 * what the views show and what the server from TestSupport.server() recorded. Each test signs up a
 * user, opens screens through open(), and moves the main looper on with TestSupport.idle or
 * TestSupport.waitFor between actions. open() keeps every controller so that closeScreens can take
 * each screen down after the test. Server records are filtered by the signed-up user's id, so
 * entries left by other tests in the same process do not count. The paid-pass test swaps the
 * billing helper by reflection before it clicks buy.
 */
package com.dralavik.drd.ui.balance;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;


import com.dralavik.drd.R;
import com.dralavik.drd.TestSupport;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.legacy.InAppBillingManager;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.model.Address;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.util.IabHelper;
import com.dralavik.drd.util.IabResult;
import com.dralavik.drd.util.Purchase;
import com.facebook.internal.NativeProtocol;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import backend.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BalanceTest {

    /**
     * The Robolectric application, used to build intents, read strings and reach the cache and
     * files directories.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each controller open() builds, in opening order; closeScreens walks all of them back down.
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

    /** Destroys the screens a test opened, so that they leave the app's event bus. */
    @After
    public void closeScreens() {
        // setup() left each screen resumed, so pause, stop, destroy follows the Android lifecycle
        // order back down.
        for (ActivityController<?> screen : opened) screen.pause().stop().destroy();
    }

    @Test
    public void passWithoutPurchaseShowsTheHopsLeftAndBuyingGrantsNothing() throws Exception {
        // The returned profile's id is what assertNotBought and the record filters match against.
        Profile me = TestSupport.signUp("pass-unpaid@example.com", 2);
        Activity pass = open(PedestrianPassActivity.newIntent(context));
        // Lets the screen's startup work run on the looper before the buy button is clicked.
        TestSupport.idle(500);

        // No billing helper is replaced here, so the click goes through the real
        // InAppBillingManager helper, and the test only checks that nothing was granted.
        pass.findViewById(R.id.a_ped_pass_button_buy).performClick();
        TestSupport.idle(1000);

        assertNotBought(pass, me);
    }

    @Test
    public void passPaidAnswerIsSentToTheBackendWhichRefusesTheReceipt() throws Exception {
        Profile me = TestSupport.signUp("pass-paid@example.com", 2);
        Activity pass = open(PedestrianPassActivity.newIntent(context));
        TestSupport.idle(500);
        // Test code only: Google Play answers "paid" for the pass.
        Field helper = InAppBillingManager.class.getDeclaredField("mHelper");
        helper.setAccessible(true);
        helper.set(InAppBillingManager.getInstance(), new IabHelper(pass, "key") {
            // Calls the listener at once, on the caller's thread, with an OK result and a receipt
            // built from the requested sku, so the receipt names whatever product the screen asked
            // for.
            @Override
            public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
                try {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "paid"), new Purchase("inapp",
                            "{\"productId\":\"" + sku + "\",\"packageName\":\"com.dralavik.drd\",\"purchaseToken\":\"tok-1\"}", "sig"));
                } catch (Exception e) {
                    // launchPurchaseFlow declares no checked exception, so anything thrown while
                    // building the Purchase is rethrown unchecked and fails the test.
                    throw new IllegalStateException(e);
                }
            }
        });

        pass.findViewById(R.id.a_ped_pass_button_buy).performClick();
        StandInServer server = TestSupport.server();
        // waitFor polls for up to 10000 ms until the server holds a refused purchase for this
        // user, and the assertion fails if none arrives.
        assertTrue(TestSupport.waitFor(10000, () -> !refusedOf(server, me).isEmpty()));
        TestSupport.idle(500);

        // The receipt's productId, packageName and purchaseToken must reach the server as
        // googleProductId, googlePackageName and token.
        JsonObject sent = refusedOf(server, me).get(0);
        assertEquals("one_month_unlimited_pass", sent.get("googleProductId").getAsString());
        assertEquals("com.dralavik.drd", sent.get("googlePackageName").getAsString());
        assertEquals("tok-1", sent.get("token").getAsString());
        // The refused receipt gives no end date: the wait dialog closes and the pass stays unbought.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotBought(pass, me);
    }

    @Test
    public void freePassMailsThePickedCardPictureToTheContactAddress() throws Exception {
        TestSupport.signUp("free-pass@example.com", 2);
        Activity pass = open(PedestrianPassActivity.newIntent(context));
        TestSupport.idle(500);
        // The free-pass block shows before any action, so its send link can be clicked.
        assertEquals(View.VISIBLE, pass.findViewById(R.id.a_ped_pass_layout_freepass).getVisibility());

        // The send link opens a dialog listing picture sources; it becomes the latest dialog.
        pass.findViewById(R.id.a_ped_pass_text_send).performClick();
        TestSupport.idle(300);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The device has a gallery, and the user may read pictures.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);
        AdapterView<?> sources = find(sheet.getWindow().getDecorView(), AdapterView.class);
        // Position 1 is the entry that leads to a gallery pick, as the check on the next started
        // intent confirms.
        sources.performItemClick(sources.getChildAt(1), 1, sources.getItemIdAtPosition(1));
        TestSupport.idle(300);
        Intent pick = shadowOf(pass).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Three known bytes act as the picked picture, so the later byte comparison proves the
        // attachment is a copy of this file.
        File card = new File(context.getCacheDir(), "card.jpg");
        try (FileOutputStream out = new FileOutputStream(card)) {
            out.write(new byte[] {1, 2, 3});
        }
        // Hands the file URI back to the screen as the gallery's successful result.
        shadowOf(pass).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(card)));
        TestSupport.idle(500);

        // The started activity carries the mail intent inside EXTRA_INTENT, so it is unwrapped
        // before its action and extras are checked.
        Intent mail = shadowOf(pass).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("contact@dralavik.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(context.getString(R.string.pass_navigo_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment is served through the app's file provider under the public_pics path, and
        // its last segment names the copy written to filesDir/public_pics.
        assertEquals("com.dralavik.drd.fileprovider", attached.getAuthority());
        assertEquals("public_pics", attached.getPathSegments().get(0));
        File copy = new File(new File(context.getFilesDir(), "public_pics"), attached.getLastPathSegment());
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(copy.toPath()));
        // Once the mail is handed off, the pass screen finishes itself.
        assertTrue(pass.isFinishing());
    }

    @Test
    public void lotteryShowsTheCountrysDrawAndItsFaq() throws Exception {
        TestSupport.signUp("lottery@example.com", 2);
        Activity lottery = open(LotteryActivity.newIntent(context));
        // The content view turns visible only after the lottery data has loaded; waitFor polls for
        // up to 10 s.
        assertTrue(TestSupport.waitFor(10000, () -> lottery.findViewById(R.id.a_lottery_scroll_content).getVisibility() == View.VISIBLE));
        TestSupport.idle(300);

        List<String> texts = TestSupport.texts(lottery.getWindow().getDecorView());
        // texts.toString() is the failure message, so a failing run shows everything that was on
        // screen.
        assertTrue(texts.toString(), texts.containsAll(List.of("Le tirage du mois", "Chaque trajet de 5 km vous donne un ticket.",
                "Draw date", "Rules of the lottery", "What is the lottery?")));
        RecyclerView faq = lottery.findViewById(R.id.a_lottery_recycler_faq);
        // Adapter position 1 holds the rules entry; clicking its title expands the answer, which
        // starts with the rule text.
        View rules = faq.findViewHolderForAdapterPosition(1).itemView;
        rules.findViewById(R.id.i_lottery_faq_vh_layout_title).performClick();
        TextView answer = rules.findViewById(R.id.i_lottery_faq_vh_text_answer);
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertTrue(answer.getText().toString().startsWith("Un ticket par jour au plus."));
    }

    @Test
    public void storeSellsAnItemAtTheFacebookShareDiscountThenRefusesWithoutEnoughHopiz() throws Exception {
        Profile me = TestSupport.signUp("store@example.com", 1);
        ApiManager api = ApiManager.getInstance();
        // 20 km driven earn the day's 2000 hopiz.
        api.updateTripDistance(api.startTrip(new Address(), new Address(), null, "abc", 0, null).getId(), 20, false);
        // The profile is fetched again from the server and stored in UserManager, so the store
        // reads the new balance of 2000 shown as "2K".
        UserManager.getInstance().updateProfile(context, api.fetchUserProfile(me.getId()));
        Activity store = open(HopStoreActivity.newIntent(context));
        RecyclerView list = store.findViewById(R.id.a_hop_store_recycler_items);
        // The list fills asynchronously; the test waits for at least one item before reading
        // texts.
        assertTrue(TestSupport.waitFor(10000, () -> list.getAdapter().getItemCount() > 0));
        TestSupport.idle(300);
        assertTrue(TestSupport.texts(store.getWindow().getDecorView()).containsAll(List.of(
                "You have 2K hopiz", "LEISURE", "Ticket de cinéma", "1500 hopiz", "SHOPPING", "Carte cadeau 20 €", "4000 hopiz")));

        // Position 1 opens the cinema ticket's details, as the texts checked in the details
        // container confirm.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestSupport.idle(300);
        View details = store.findViewById(R.id.a_hop_store_layout_details_container);
        assertTrue(TestSupport.texts(details).containsAll(List.of("Ticket de cinéma", "1500 hopiz", "Share on Facebook and save 300 hopiz !")));
        // With the discount taken, the price drops by 300: 1500 − 300 = 1200.
        details.findViewById(R.id.facebookDiscountMessage).performClick();
        assertTrue(TestSupport.texts(details).contains("1200 hopiz"));
        details.findViewById(R.id.buttonBuyNow).performClick();

        // The share message is copied and Facebook's share dialog opens; nothing is bought before it is shared.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("J'ai gagné une place de cinéma en covoiturant !", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The buy click starts the Facebook SDK's activity instead of buying.
        Intent share = shadowOf(store).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", share.getComponent().getClassName());
        StandInServer server = TestSupport.server();
        // Until the share result comes back, the server has no purchase for this user.
        assertTrue(purchasesOf(server, me).isEmpty());
        Bundle posted = new Bundle();
        posted.putString("postId", "post-1");
        // NativeProtocol builds the result intent the SDK reads, with a postId, so the share
        // counts as posted and the confirm dialog follows.
        shadowOf(store).receiveResult(share, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(share, posted, null));
        TestSupport.idle(300);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.texts(confirm.getWindow().getDecorView()).contains("Buy this item for 1200 hopiz?"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming sends the order; the test waits until the server records it.
        assertTrue(TestSupport.waitFor(10000, () -> !purchasesOf(server, me).isEmpty()));
        TestSupport.idle(500);

        JsonObject bought = purchasesOf(server, me).get(0);
        assertEquals("product-1", bought.get("productId").getAsString());
        assertEquals(1, bought.get("qty").getAsInt());
        assertEquals(1200, bought.get("price").getAsInt());
        // The cached profile is charged the discounted price: 2000 − 1200 = 800.
        assertEquals(800, UserManager.getProfile().getHopizCount());
        assertTrue(TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Your order of Ticket de cinéma is confirmed"));

        // 800 hopiz do not pay the full 1500.
        ShadowDialog.getLatestDialog().dismiss();
        // The discount message is clicked again before buying; the test then expects a refusal, so
        // the price checked against 800 is the full 1500.
        details.findViewById(R.id.facebookDiscountMessage).performClick();
        details.findViewById(R.id.buttonBuyNow).performClick();
        TestSupport.idle(500);
        assertEquals(context.getString(R.string.dont_have_enough_hopiz), ShadowToast.getTextOfLatestToast());
        // The refused attempt reaches no server purchase, so the count stays at the one discounted
        // order.
        assertEquals(1, purchasesOf(server, me).size());
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws ClassNotFoundException {
        // newIntent returns a plain intent, so the activity class is loaded by name from its
        // component; setup() creates, starts and resumes the screen.
        ActivityController<?> screen = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        opened.add(screen);
        return screen.get();
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match of the type, or null when nothing matches.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Checks the unsubscribed state: the no-subscription and buy layouts show, the unlimited
     * layout is gone, the balance text reads "3/3", the cached profile has no valid subscription
     * and the server holds no purchase for this user.
     */
    private static void assertNotBought(Activity pass, Profile me) throws Exception {
        assertEquals(View.VISIBLE, pass.findViewById(R.id.a_ped_pass_layout_no_subscription).getVisibility());
        assertEquals(View.VISIBLE, pass.findViewById(R.id.a_ped_pass_layout_buy).getVisibility());
        assertEquals(View.GONE, pass.findViewById(R.id.a_ped_pass_layout_unlimited_subscription).getVisibility());
        assertEquals("3/3", ((TextView) pass.findViewById(R.id.a_ped_pass_text_hopiz_balance)).getText().toString());
        assertFalse(UserManager.getProfile().hasValidSubscription());
        assertTrue(TestSupport.server().purchases().stream().noneMatch(p -> me.getId().equals(p.get("userId").getAsString())));
    }

    /**
     * Only refusals made by this user, in the server's order.
     */
    private static List<JsonObject> refusedOf(StandInServer server, Profile me) {
        return server.refusedPurchases().stream().filter(p -> me.getId().equals(p.get("userId").getAsString())).collect(Collectors.toList());
    }

    /**
     * Only purchases made by this user, in the server's order.
     */
    private static List<JsonObject> purchasesOf(StandInServer server, Profile me) {
        return server.purchases().stream().filter(p -> me.getId().equals(p.get("userId").getAsString())).collect(Collectors.toList());
    }
}
