/*
 * Smoke-tests the whole UI under Robolectric. One test opens every activity in the manifest with
 * the extras its callers give. It records a failure when a screen throws, shows no layout, or
 * finishes without starting another screen. The other test inflates every layout that has an XML
 * file in this module, using a themed inflater. Both collect all failures before asserting, so one
 * run reports every broken screen with its root cause. FontHelper's typeface fields are cleared
 * before each screen and each layout.
 */
package com.dralavik.drd.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;

import com.dralavik.drd.R;
import com.dralavik.drd.TestSupport;
import com.dralavik.drd.model.Address;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.User;
import com.dralavik.drd.ui.alarms.AlarmActivity;
import com.dralavik.drd.ui.authentication.SignInActivity_;
import com.dralavik.drd.ui.helper.FontHelper;
import com.dralavik.drd.ui.helper.WebViewActivity;
import com.dralavik.drd.ui.intro.OnBoardingActivity;
import com.dralavik.drd.ui.mynetwork.NetworkMemberActivity;

import com.google.android.libraries.places.widget.AutocompleteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Every screen of the manifest opens, and every layout of the app inflates. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void everyManifestActivityOpensWithItsLayout() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The pedestrian account only supplies the id for the member screen's extra; the driver
        // account is created after it.
        Profile other = TestSupport.signUp("screens-member@test.fr", Profile.MODE_PEDESTRIAN);
        TestSupport.signUp("screens@test.fr", Profile.MODE_DRIVER);
        ActivityInfo[] activities = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // The floor of 20 keeps the loop from passing with nothing checked if the activity query
        // came back short.
        assertTrue(activities.length > 20);
        List<String> failures = new ArrayList<>();
        for (ActivityInfo info : activities) {
            // By default the intent names only the component; the branches below extend it or
            // replace it for screens that need input.
            Intent intent = new Intent().setComponent(new ComponentName(context, info.name));
            // The extras their callers give.
            if (info.name.endsWith("NetworkMemberActivity_")) {
                User member = new User(other.getId(), "Test", "Pedestrian", null);
                member.setHomeAddress(address(48.8556, 2.3522));
                member.setWorkAddress(address(48.8738, 2.2950));
                intent.putExtra(NetworkMemberActivity.KEY_MEMBER, member).putExtra(NetworkMemberActivity.KEY_DIRECTION, 1);
            } else if (info.name.endsWith("WebViewActivity")) {
                // The loopback URL keeps the web view's page load on this machine.
                intent = WebViewActivity.newIntent(context, "http://127.0.0.1:8089/terms", "Terms");
            } else if (info.name.endsWith("OnBoardingActivity_")) {
                intent = OnBoardingActivity.newIntent(context, Profile.MODE_PEDESTRIAN);
            }
            try {
                // Cleared before each build, so every screen loads its fonts itself instead of
                // reusing fonts left by the previous screen.
                freshProcessFonts();
                @SuppressWarnings("unchecked")
                ActivityController<? extends Activity> controller =
                        Robolectric.buildActivity((Class<? extends Activity>) Class.forName(info.name), intent);
                // Facebook's LoginManager starts its screen for a result.
                shadowOf(controller.get()).setCallingActivity(new ComponentName(context, SignInActivity_.class));
                // setup() runs the screen through create, start and resume and makes it visible;
                // the idle then runs up to 1 s of posted work.
                Activity activity = controller.setup().get();
                TestSupport.idle(1000);
                // The first commit's AlarmActivity is empty: it has no layout.
                if (!(activity instanceof AutocompleteActivity) && !(activity instanceof AlarmActivity)
                        && ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() == 0) {
                    failures.add(info.name + ": no layout");
                }
                // A screen may close once it has handed on to the next (the splash). The Places stand-in closes at
                // once as cancelled: there is no Places service here.
                if (activity.isFinishing() && shadowOf(activity).peekNextStartedActivity() == null
                        && !(activity instanceof AutocompleteActivity)) failures.add(info.name + ": finishing");
                // Each controller is torn down so the next screen opens without this one still
                // resumed.
                controller.pause().stop().destroy();
            } catch (Throwable e) {
                // Catching Throwable also records errors such as assertion or linkage errors, and
                // the loop goes on to the next screen.
                failures.add(info.name + ": " + trace(e));
            }
        }
        // The joined failures become the assertion message, so a red run lists every broken screen
        // at once.
        assertEquals(String.join("\n\n", failures), 0, failures.size());
    }

    @Test
    public void everyLayoutOfTheAppInflates() throws Exception {
        // The AppTheme wrapper lets theme attributes used in the layouts resolve.
        Context themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // cloneInContext gives a separate inflater; LayoutInflater accepts only one factory per
        // instance.
        LayoutInflater inflater = LayoutInflater.from(themed).cloneInContext(themed);
        // A <fragment> needs its host activity (the activity test inflates those): here it stands as a frame.
        inflater.setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                // Returning null for any other tag lets the inflater build that view itself.
                return "fragment".equals(name) ? new FrameLayout(context, attrs) : null;
            }

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                return onCreateView(null, name, context, attrs);
            }
        });
        List<String> failures = new ArrayList<>();
        int count = 0;
        // R.layout also holds library layouts; only names with an XML file in this module's layout
        // folder are tried, a path relative to the working directory.
        for (Field field : R.layout.class.getFields()) {
            if (!new File("src/main/res/layout/" + field.getName() + ".xml").exists()) continue;
            count++;
            try {
                freshProcessFonts();
                // attachToRoot with a FrameLayout parent applies each root's layout params as a
                // real parent would.
                inflater.inflate(field.getInt(null), new FrameLayout(themed), true);
            } catch (Throwable e) {
                failures.add(field.getName() + ": " + trace(e));
            }
        }
        // The floor of 80 shows that the file check actually found the app's own layouts.
        assertTrue(count > 80);
        assertEquals(String.join("\n\n", failures), 0, failures.size());
    }

    /** Android may start the process on any screen (e.g. when it restores one): nothing has loaded FontHelper's fonts yet. */
    private static void freshProcessFonts() throws ReflectiveOperationException {
        // Every declared field whose type accepts a TypefaceDef array, or whose type is
        // TypefaceDef, is set to null; set(null, null) works only on static fields.
        for (Field field : FontHelper.class.getDeclaredFields()) {
            if (field.getType().isAssignableFrom(FontHelper.TypefaceDef[].class) || field.getType() == FontHelper.TypefaceDef.class) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }

    /**
     * Only the text and the coordinates are set; the other fields keep their defaults.
     */
    private static Address address(double latitude, double longitude) {
        Address address = new Address();
        address.setAddress("Paris");
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    /** The failure and the stack of its first cause. */
    private static String trace(Throwable e) {
        // Walks getCause down to the innermost throwable, whose stack is printed after the outer
        // exception's toString.
        Throwable root = e;
        while (root.getCause() != null) root = root.getCause();
        StringWriter out = new StringWriter();
        root.printStackTrace(new PrintWriter(out));
        // Math.min keeps the substring in range: a 5000-character stack is cut to 2000, and a
        // 700-character one is kept whole.
        return e + "\n" + out.toString().substring(0, Math.min(2000, out.toString().length()));
    }
}
