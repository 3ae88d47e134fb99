package com.dralavik.drd.ui.about;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.dralavik.drd.R;
import com.dralavik.drd.controller.ConfigurationManager;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.ui.helper.BaseActivity;
import com.dralavik.drd.ui.helper.WebViewActivity;
import com.dralavik.drd.ui.intro.OnBoardingActivity;
import com.dralavik.drd.utils.Utils;

import org.androidannotations.annotations.EActivity;

/**
 * Info screen: legal terms, FAQ, how it works, social pages, contact mail, store page and logout.
 * AboutActivity_ wires the clicks.
 */
@EActivity(R.layout.activity_about)
public class AboutActivity extends BaseActivity {

    public static Intent newIntent(Context context) {
        return AboutActivity_.intent(context).get();
    }

    void initiateViews() {
        // Logging out is offered only to a signed-in user.
        findViewById(R.id.a_about_text_logouts).setVisibility(UserManager.getProfile() != null ? View.VISIBLE : View.GONE);
    }

    void openTermsAndConditions() {
        startActivity(WebViewActivity.newIntent(this, getString(R.string.url_terms_and_conditions),
                getString(R.string.terms_conditions_title)));
    }

    void openFacebookPage() {
        Utils.openUrlOnBrowser(this, getString(R.string.url_facebook_page));
    }

    void openTwitterPage() {
        Utils.openUrlOnBrowser(this, getString(R.string.url_twitter_page));
    }

    void openFAQ() {
        Utils.openUrlOnBrowser(this, getString(R.string.url_faq));
    }

    /**
     * Replays the onboarding steps of the current mode.
     */
    void onOpenHowItWorks() {
        startActivity(OnBoardingActivity.newIntent(this, UserManager.getMode(this)));
    }

    /**
     * Shows the installed version.
     */
    void onDralaVikLogoClicked() {
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            Toast.makeText(this, getString(R.string.app_name) + " " + version, Toast.LENGTH_SHORT).show();
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    /**
     * Writes to the contact address of the remote configuration.
     */
    void sendMail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + ConfigurationManager.getInstance().getString("DRALAVIK_CONTACT")));
        startExternalActivity(intent, null);
    }

    void openApplicationOnPlayStore() {
        Utils.openApplicationOnPlayStore(this);
    }

    void onLogoutClicked() {
        logout();
        finish();
    }
}
