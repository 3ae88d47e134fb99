package com.dralavik.drd;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.model.Car;
import com.dralavik.drd.model.Profile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** What the tests and the launcher share: the backend stand-in, waiting on the app's threads, reading a screen. */
public final class TestSupport {
    private TestSupport() {
    }

    /** The backend stand-in on the port the app's settings name, started by the host before the app. */
    public static StandInServer server() throws IOException {
        return StandInServer.shared();
    }

    /**
     * Robolectric gives each test a new application but keeps the classes' statics: clears those that
     * would tie this test to an earlier one (ButterKnife's click guard left off, FileProvider's roots
     * in an earlier test's data folder, the location source bound to an earlier application).
     */
    public static void freshProcess() throws ReflectiveOperationException {
        java.lang.reflect.Field location = com.dralavik.drd.controller.legacy.CTLocationManager.class.getDeclaredField("instance");
        location.setAccessible(true);
        location.set(null, null);
        java.lang.reflect.Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        synchronized (cache.get(null)) {
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        }
    }

    /**
     * A new account made through the app's own ApiManager and handed to UserManager as sign-in does.
     * mode 1 is a driver (given a car), 2 a pedestrian.
     */
    public static Profile signUp(String email, int mode) throws IOException {
        server();
        Profile profile = new Profile();
        profile.setEmail(email);
        profile.setPassword("secret12");
        profile.setFirstName("Test");
        profile.setLastName(mode == Profile.MODE_DRIVER ? "Driver" : "Pedestrian");
        profile.setCountry("FR");
        profile.setMode(mode);
        if (mode == Profile.MODE_DRIVER) profile.setCar(new Car(null, "Renault", "Clio", "AB-123-CD", 0xFF0000FF, false));
        Profile registered = ApiManager.getInstance().register(profile);
        UserManager.onUserAuthenticated(RuntimeEnvironment.getApplication(), registered);
        return registered;
    }

    /** Runs the main looper (with its delayed tasks) while the app's background threads work, until done or the time is up. */
    public static boolean waitFor(long millis, BooleanSupplier done) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return done.getAsBoolean();
    }

    public static void idle(long millis) {
        waitFor(millis, () -> false);
    }

    /** Starts the activity an intent names, as Android would, and shows it. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** Follows the activities a screen starts (e.g. the splash) and returns the last one opened. */
    public static Activity follow(Activity activity, long millis) throws ClassNotFoundException {
        while (true) {
            Activity current = activity;
            if (!waitFor(millis, () -> shadowOf(current).peekNextStartedActivity() != null)) return current;
            activity = open(shadowOf(current).getNextStartedActivity());
        }
    }

    /** The texts of the visible text views under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) out.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
