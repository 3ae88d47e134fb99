// Stand-in for Facebook's sign-in service, which can't be reached from here; the Facebook SDK itself is the real
// one. It gives the login result that FacebookActivity hands back to the screen that started it (an access token
// for the permissions asked), and answers the Graph API's "me" call (https://graph.facebook.com/.../me) with the
// profile of the Facebook user signed in on this device. Other https addresses are unreachable.
package host;

import android.content.Intent;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class FacebookSignIn {

    private FacebookSignIn() {
    }

    /**
     * The Facebook user signed in on this device, as Graph "me" answers it (a JSON profile). The answer is kept in a
     * system property and the https handler installed once: both outlive the test's class loader, as the JVM's does.
     */
    public static void signedInAs(String me) {
        System.setProperty("facebook.me", me);
        if (System.getProperty("facebook.installed") != null) return;
        System.setProperty("facebook.installed", "true");
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                return new HttpURLConnection(url) {
                    private byte[] body() throws IOException {
                        if (!"graph.facebook.com".equals(url.getHost()) || !url.getPath().endsWith("/me")) throw new IOException("unreachable: " + url);
                        return System.getProperty("facebook.me").getBytes(StandardCharsets.UTF_8);
                    }

                    @Override public void connect() {}
                    @Override public void disconnect() {}
                    @Override public boolean usingProxy() { return false; }
                    @Override public int getResponseCode() throws IOException { body(); return 200; }
                    @Override public InputStream getInputStream() throws IOException { return new ByteArrayInputStream(body()); }
                };
            }
        });
    }

    /** FacebookActivity's result for a login the user accepted: an access token for the profile, e-mail and birthday. */
    public static Intent acceptedLogin() throws ReflectiveOperationException {
        Class<?> requestType = Class.forName("com.facebook.login.LoginClient$Request");
        Constructor<?> newRequest = requestType.getDeclaredConstructor(LoginBehavior.class, Set.class, DefaultAudience.class, String.class, String.class, String.class);
        newRequest.setAccessible(true);
        Set<String> permissions = new HashSet<>(Arrays.asList("public_profile", "email", "user_birthday"));
        Object request = newRequest.newInstance(LoginBehavior.NATIVE_WITH_FALLBACK, permissions, DefaultAudience.FRIENDS, "rerequest", FacebookSdk.getApplicationId(), "auth-1");
        AccessToken token = new AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb-user", permissions, null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3600_000L), new Date(), null);
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", requestType, AccessToken.class);
        tokenResult.setAccessible(true);
        return new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token));
    }
}
