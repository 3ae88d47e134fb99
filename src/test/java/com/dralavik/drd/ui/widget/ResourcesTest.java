/*
 * Robolectric tests that check resources reach the app's code at run time: a screen's formatted
 * share text and toolbar fonts, a custom view's styleable attributes with their fallbacks, and a
 * notification sound sent through the player service. The first test opens the invite screen, taps
 * share and reads the text from the started activity. The second builds attribute sets by hand,
 * reads the view's fields, then inspects the service intent that playSound starts. Legacy graphics
 * mode keeps ShadowTypeface, whose font description records the asset path each Typeface was made
 * from.
 */
package com.dralavik.drd.ui.widget;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.dralavik.drd.R;
import com.dralavik.drd.TestSupport;
import com.dralavik.drd.controller.NotificationsManager;
import com.dralavik.drd.controller.service.SoundPlayerService;
import com.dralavik.drd.ui.share.InviteFriendActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTypeface;

import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What each kind of resource gives the running code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ResourcesTest {

    @Test
    public void aScreenGetsItsFormattedStringAndTheAppsFont() throws Exception {
        Activity invite = TestSupport.open(InviteFriendActivity.newIntent(RuntimeEnvironment.getApplication()));

        invite.findViewById(R.id.a_invite_friend_button_share).performClick();
        // The share button starts an activity whose EXTRA_INTENT extra holds the actual share
        // intent, so the text is read from that inner intent.
        Intent shared = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join me on DralaVik and share your rides: https://play.google.com/store/apps/details?id=com.dralavik.drd",
                shared.getStringExtra(Intent.EXTRA_TEXT));

        // The toolbar title (an OuiTextView) loads FontHelper's faces from assets/fonts.
        TextView title = invite.findViewById(R.id.common_toolbar_text_title);
        // fontFile yields the asset path the Typeface was created from, so this checks the font
        // file itself rather than only its style.
        assertEquals("fonts/opensans_regular.ttf", fontFile(title.getTypeface()));
        // A hand-built attribute set picks the semibold face by its attribute value without
        // inflating any layout.
        AttributeSet semibold = Robolectric.buildAttributeSet().addAttribute(R.attr.typeface, "semibold").build();
        assertEquals("fonts/opensans_semibold.ttf", fontFile(new OuiTextView(invite, semibold).getTypeface()));
    }

    @Test
    public void theAwardBarReadsItsStyleableAndTheNotificationSoundOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Resources res = app.getResources();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.bigRadius, "20dp")
                .addAttribute(R.attr.checkedColor, "#FF112233")
                .build();
        AwardProgressView award = new AwardProgressView(app, attrs);
        // The expected value converts 20dp with the test device's display metrics, and the (int)
        // cast truncates it to match the view's int field.
        assertEquals((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, res.getDisplayMetrics()), award.bigCircleRadius);
        assertEquals(0xFF112233, award.checkedColor);
        // Unset: the code's fallbacks.
        assertEquals(10, award.smallCircleRadius);
        assertEquals(Color.WHITE, award.defaultColor);

        // A notification sound goes to the manifest's player service as a raw resource id that opens as Ogg.
        SoundPlayerService.playSound(app, NotificationsManager.NOTIFICATION_SOUND_REQUEST_ACCEPTED);
        // playSound starts a service rather than playing in place, so the intent is taken from the
        // application shadow's queue of started services.
        Intent play = shadowOf(app).getNextStartedService();
        // resolveService gives non-null only when the manifest declares a service matching this
        // intent.
        assertNotNull(app.getPackageManager().resolveService(play, 0));
        // The value under the first key of the extras is read, so the sound id is expected to be
        // the intent's only extra.
        int sound = play.getExtras().getInt(play.getExtras().keySet().iterator().next());
        // Checking both the type and entry names shows the id points at raw/request_accepted, not
        // merely at some valid resource.
        assertEquals("raw/request_accepted", res.getResourceTypeName(sound) + "/" + res.getResourceEntryName(sound));
        try (InputStream in = res.openRawResource(sound)) {
            // An Ogg stream begins with the four-byte capture pattern OggS, so reading exactly
            // four bytes checks that the raw file is Ogg.
            byte[] magic = new byte[4];
            assertEquals(4, in.read(magic));
            assertEquals("OggS", new String(magic, "US-ASCII"));
        }
    }

    /**
     * Reads the family name that ShadowTypeface stored for an asset-made Typeface, which is the
     * asset path the asserts compare against.
     */
    private static String fontFile(Typeface typeface) {
        return ((ShadowTypeface) Shadow.extract(typeface)).getFontDescription().getFamilyName();
    }
}
