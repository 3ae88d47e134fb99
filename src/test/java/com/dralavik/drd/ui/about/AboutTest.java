/*
 * Opens the about screen for an account signed up with mode 2 and taps each entry in turn. After
 * every tap it checks the intent that was started. The terms open the in-app web view; the social,
 * FAQ and store entries open data URIs. How-it-works opens onboarding in the account's mode, and
 * contact opens a mail draft once a mail app can handle it. The logo shows a version toast, and
 * logout clears the profile and finishes the screen.
 */
package com.dralavik.drd.ui.about;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.dralavik.drd.R;
import com.dralavik.drd.TestSupport;
import com.dralavik.drd.controller.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachEntryOpensItsOwnPageAndLogoutSignsOut() throws Exception {
        TestSupport.signUp("about@example.com", 2);
        Activity about = TestSupport.open(AboutActivity.newIntent(context));

        Intent terms = click(about, R.id.a_about_text_legal);
        assertEquals("com.dralavik.drd.ui.helper.WebViewActivity", terms.getComponent().getClassName());
        // The URL is searched in the extras' string form, so the extra key itself is not checked.
        assertTrue(terms.getExtras().toString().contains(context.getString(R.string.url_terms_and_conditions)));
        assertEquals(context.getString(R.string.url_facebook_page), click(about, R.id.a_about_image_facebook).getDataString());
        assertEquals(context.getString(R.string.url_twitter_page), click(about, R.id.a_about_image_twitter).getDataString());
        assertEquals(context.getString(R.string.url_faq), click(about, R.id.a_about_text_faq).getDataString());
        assertEquals("market://details?id=com.dralavik.drd", click(about, R.id.a_about_text_rate_app).getDataString());
        Intent howItWorks = click(about, R.id.a_about_text_how_it_works);
        assertEquals("com.dralavik.drd.ui.intro.OnBoardingActivity_", howItWorks.getComponent().getClassName());
        // 2 is the mode passed to signUp above; the default of 0 makes a missing extra fail.
        assertEquals(2, howItWorks.getIntExtra("KEY_MODE", 0));
        // With a mail app on the device, contact writes to the address of the remote configuration.
        Uri contact = Uri.parse("mailto:contact@dralavik.example");
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "com.example.mail.Compose";
        // A handler is registered for exactly this SENDTO intent and URI, so the package manager
        // can resolve the app's mail intent.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, contact), mailApp);
        Intent mail = click(about, R.id.a_about_text_contact_us);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(contact, mail.getData());
        // The logo tells the installed version.
        click(about, R.id.a_about_image_dralavik);
        // The toast text comes from the app's name and version.
        assertEquals("DralaVik 1.0", ShadowToast.getTextOfLatestToast());

        click(about, R.id.a_about_text_logouts);
        // The logout entry is tapped last because it ends the session and finishes the screen the
        // earlier taps relied on.
        assertNull(UserManager.getProfile());
        assertTrue(about.isFinishing());
    }

    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        TestSupport.idle(200);
        // getNextStartedActivity removes the intent it returns, so each click sees only what its
        // own tap started, or null if the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }
}
