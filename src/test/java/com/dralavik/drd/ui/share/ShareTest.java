/*
 * Checks that the invite screen's mail and share buttons each start an intent that wraps, under
 * EXTRA_INTENT, one carrying the same invitation text. The text is the invite message filled with
 * the store-page URL for the app's package. The mail intent must be a SENDTO to "mailto:", and the
 * share intent a plain-text SEND.
 */
package com.dralavik.drd.ui.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dralavik.drd.R;
import com.dralavik.drd.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * The application context is used both to build the screen's intent and to format the expected
     * text.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void invitationGoesByMailOrAnySharingApp() throws Exception {
        TestSupport.signUp("invite@example.com", 2);
        Activity invite = TestSupport.open(InviteFriendActivity.newIntent(context));
        // The expected invitation nests two formatted strings: the store URL built from the
        // package name goes into the invite message.
        String invitation = context.getString(R.string.invite_friend_message, context.getString(R.string.url_store_page, "com.dralavik.drd"));

        invite.findViewById(R.id.a_invite_friend_button_mail).performClick();
        // The started intent carries the mail intent under EXTRA_INTENT, so the test unwraps it
        // before checking.
        Intent mail = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The data is "mailto:" with no recipient.
        assertEquals("mailto:", mail.getDataString());
        assertEquals(invitation, mail.getStringExtra(Intent.EXTRA_TEXT));

        invite.findViewById(R.id.a_invite_friend_button_share).performClick();
        // The share intent is read from the next started intent the same way, after the mail one
        // was taken off the queue.
        Intent share = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(invitation, share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
