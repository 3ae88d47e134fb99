/*
 * Screen showing the user's pedestrian pass status: either the subscription end date or a monthly
 * hop balance with a buy button, plus a free-pass section shown only to non-subscribers in France.
 * ButterKnife binds the views in onCreate. onResume registers for EventBus, reconnects billing,
 * rebuilds the views from the profile and becomes the billing observer; onStop disconnects billing
 * and drops the observer; onDestroy unbinds the views and unregisters. A purchase result reaches
 * onActivityResult, where the billing manager handles it and onPurchaseFinished refreshes the
 * screen. For the free pass, a picked image arrives as an ImageSelectedEvent, is turned into a Uri
 * and attached to an email through a chooser.
 */
package com.dralavik.drd.ui.balance;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dralavik.drd.R;
import com.dralavik.drd.controller.ConfigurationManager;
import com.dralavik.drd.controller.EarningRulesManager;
import com.dralavik.drd.controller.TrackersManager;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.legacy.InAppBillingManager;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.ui.helper.BaseActivity;
import com.dralavik.drd.ui.helper.TextFormatHelper;
import com.dralavik.drd.ui.helper.imagepicker.ImagePickerHelper;
import com.dralavik.drd.ui.helper.imagepicker.ImagePickerHelperImpl;
import com.dralavik.drd.ui.helper.imagepicker.ImageSelectedEvent;
import com.dralavik.drd.util.SkuDetails;
import com.dralavik.drd.utils.LogUtils;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PedestrianPassActivity
    extends BaseActivity
    implements InAppBillingManager.IAPObserver
{

    /**
     * ButterKnife assigns these view fields in onCreate and sets them back to null on unbind in
     * onDestroy.
     */
    @BindView(R.id.a_ped_pass_layout_no_subscription)
    View noSubscriptionLayout;
    @BindView(R.id.a_ped_pass_layout_unlimited_subscription)
    View unlimitedSubscriptionLayout;
    @BindView(R.id.a_ped_pass_text_hopiz_balance)
    TextView hopizBalance;
    @BindView(R.id.a_ped_pass_layout_buy)
    View buyLayout;
    @BindView(R.id.a_ped_pass_text_end_date)
    TextView endDateTextView;
    @BindView(R.id.a_ped_pass_layout_square_freepass)
    LinearLayout squarefreepass;
    @BindView(R.id.a_ped_pass_layout_freepass)
    LinearLayout freepassLayout;
    @BindView(R.id.a_ped_pass_text)
    TextView freePassText;
    @BindView(R.id.a_ped_pass_text_send)
    TextView freePassSendText;
    @BindView(R.id.a_ped_pass_button_ok)
    Button okButton;
    @BindView(R.id.a_ped_pass_layout_free_pass_container)
    LinearLayout freePassContainer;
    /**
     * Created in onCreate with the saved state, and fed every activity result.
     */
    private ImagePickerHelper imagePickerHelper;
    private Unbinder unbinder;
    private String emailBody = "body";
    private String emailSubject = "subject";
    /**
     * sendEmail sends to whatever this holds; bindFreePassViews replaces it with the configured
     * DRALAVIK_CONTACT value when the free-pass section is shown.
     */
    private String emailAddress = "address";

    public static Intent newIntent(Context context) {
        return new Intent(context, PedestrianPassActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedestrian_pass);
        // Binding must follow setContentView so the views exist; the Unbinder is kept for
        // onDestroy.
        unbinder = ButterKnife.bind(this);
        setupActionBar();
        imagePickerHelper = new ImagePickerHelperImpl(this, null, savedInstanceState);
    }

    private void setupActionBar() {
        Toolbar toolbar = this.findViewById(R.id.common_toolbar);
        this.initializeToolbar(toolbar);
        final ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            // The title is set only when a support action bar exists after toolbar setup.
            setToolbarTile(getString(R.string.PEDESTRIAN_PASS));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the visible state from the current profile; it runs from onResume and after a
     * completed purchase. With no profile the screen closes.
     */
    private void bindViews() {
        Profile profile = UserManager.getProfile();
        if (profile == null) {
            finish();
            return;
        }
        if (profile.hasValidSubscription()) {
            buyLayout.setVisibility(View.GONE);
            noSubscriptionLayout.setVisibility(View.GONE);
            unlimitedSubscriptionLayout.setVisibility(View.VISIBLE);
            // The end date is passed to Date(long), so it is treated as epoch milliseconds.
            endDateTextView.setText(TextFormatHelper.formatSubscriptionEndDate(new Date(profile.getUnlimitedHopsEndDate())));
        } else {
            buyLayout.setVisibility(View.VISIBLE);
            // Without a subscription the balance is shown out of a fixed 3, for example a count of
            // 2 gives "2/3".
            hopizBalance.setText(profile.getMonthlyHopsCount() + "/3");
            noSubscriptionLayout.setVisibility(View.VISIBLE);
            unlimitedSubscriptionLayout.setVisibility(View.GONE);
        }
        bindFreePassViews(profile);
    }

    public void bindFreePassViews(Profile profile) {
        EarningRulesManager.getInstance();
        // The constant-first equals treats a null country as not France, so the section is hidden.
        // Only users in France without a valid subscription see the free pass.
        if ("FR".equals(UserManager.getCountry()) && (!profile.hasValidSubscription())) {
            squarefreepass.setVisibility(View.VISIBLE);
            freePassContainer.setVisibility(View.VISIBLE);
            freepassLayout.setVisibility(View.VISIBLE);
            // OR-ing in the underline flag keeps the text's existing paint flags.
            freePassSendText.setPaintFlags(freePassSendText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            emailAddress = ConfigurationManager.getInstance().getString("DRALAVIK_CONTACT");
        } else {
            // The square stays INVISIBLE and so keeps its layout space; the other two free-pass
            // views are GONE.
            squarefreepass.setVisibility(View.INVISIBLE);
            freePassContainer.setVisibility(View.GONE);
            freepassLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the picked image as an attachment to emailAddress, using the resource subject and
     * body, through a chooser. Any exception while building or starting the intent is printed and
     * otherwise ignored.
     */
    public void sendEmail(Uri uri) {
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("application/image");
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {
                emailAddress
            });
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.pass_navigo_email_subject));
            emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.pass_navigo_email_body));
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both a tap on the container and the OK button only hide the container.
     */
    @OnClick({ R.id.a_ped_pass_layout_free_pass_container, R.id.a_ped_pass_button_ok })
    public void onFreePassContainerCLicked() {
        freePassContainer.setVisibility(View.GONE);
    }

    @OnClick(R.id.a_ped_pass_text_send)
    public void onFreePassSendTextClicked() {
        // The picker's result comes back through onActivityResult, and the helper then posts an
        // ImageSelectedEvent that onImageSelected handles.
        imagePickerHelper.showImageSourceChooserDialog("freepass_id_request_code");
    }

    @OnClick(R.id.a_ped_pass_layout_square_freepass)
    public void onFreePassLayoutSquareClicked() {
        // Shows the free-pass section again after it was dismissed.
        squarefreepass.setVisibility(View.VISIBLE);
        freePassContainer.setVisibility(View.VISIBLE);
        freepassLayout.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.a_ped_pass_button_buy)
    public void onClick(View view) {
        try {
            // Starts billing for this product id; the outcome arrives later through
            // onActivityResult and onPurchaseFinished.
            InAppBillingManager.getInstance().startToPurchaseItem(this, "one_month_unlimited_pass");
        } catch (Exception exception) {
            handleError(exception, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The isRegistered check lets every resume call this without double registration.
        // Registration lasts until onDestroy, so events posted while the screen is stopped still
        // arrive.
        registerForEvents();
        try {
            // The old billing connection is closed before initIabHelper opens a new one. A failure
            // here is only logged, since the connection may already be closed.
            InAppBillingManager.getInstance().disconnect();
        } catch (Exception e) {
            LogUtils.d("PedestrianPassActivity onResume mostly already disconnected", e);
        }
        try {
            InAppBillingManager.getInstance().initIabHelper(this);
        } catch (Exception ex) {
            TrackersManager.trackHandledException(ex);
        }
        bindViews();
        // The observer is set after the views are bound, and onStop clears it, so purchase
        // callbacks only reach a started screen.
        InAppBillingManager.getInstance().setObserver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with onResume: the billing connection and observer live only while the screen is
        // started.
        InAppBillingManager.getInstance().disconnect();
        InAppBillingManager.getInstance().setObserver(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Views are released before unregistering, and both happen before super.onDestroy.
        unbinder.unbind();
        unregisterEvents();
        super.onDestroy();
    }

    public void registerForEvents() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregisterEvents() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onGetProductsDetails(boolean success, List<SkuDetails> products) {
    }

    @Override
    public void onPurchaseFinished(boolean cancelled) {
        // A cancelled purchase leaves the screen as it is; otherwise the profile is re-read so a
        // new subscription shows.
        if (cancelled) {
            return;
        }
        bindViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resCode, Intent data) {
        // Logs both codes, and the data Uri or "NULL" when no intent came back.
        TrackersManager.sendBreadcrumb("ConfirmPurchase - ActivityResult code: " + requestCode + " resCode: " + resCode + " data " + ((data != null) ? data.getData() : "NULL"));
        // The billing manager gets the result first, and super sees it only if billing did not
        // handle it. The image picker is always given the result regardless.
        if (!InAppBillingManager.getInstance().isActivityResultHandled(requestCode, resCode, data)) {
            super.onActivityResult(requestCode, resCode, data);
        }
        imagePickerHelper.onActivityResult(requestCode, resCode, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageSelected(ImageSelectedEvent imageSelectedEvent) {
        imageSelectedEvent.markStickyHandled();
        // Gallery picks are a file path wrapped in a FileProvider content Uri whose authority is
        // the package name plus ".fileprovider" (package p gives "p.fileprovider"). Other sources
        // use the event's Uri as it is.
        Uri uri = "GALLERY".equals(imageSelectedEvent.getImageSource()) ? FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", new File(imageSelectedEvent.getFilePath().getPath())) : imageSelectedEvent.getFilePath();
        sendEmail(uri);
        // After the chooser starts, the screen closes as if back were pressed.
        this.onBackPressed();
    }

}
