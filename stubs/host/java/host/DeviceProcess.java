// Stand-in for what Android does for the app's process before the app runs: the manifest's permissions of
// "normal" protection are granted (a phone does it at install; dangerous ones stay for the app to ask for), and
// the manifest's content providers are created between attaching the application and its onCreate.
// Named as the application for every start of the app in src/test/resources/robolectric.properties.
package host;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.dralavik.drd.ui.DralaVikApp;

import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class DeviceProcess extends DralaVikApp {
    /** Android's permissions of "normal" protection among those the app may ask for (the host knows no levels). */
    private static final List<String> NORMAL_PERMISSIONS = Arrays.asList(Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.FOREGROUND_SERVICE,
            Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.WAKE_LOCK, Manifest.permission.VIBRATE);

    @Override
    public void onCreate() {
        PackageInfo app;
        try {
            app = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PERMISSIONS | PackageManager.GET_PROVIDERS);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        for (String permission : app.requestedPermissions) {
            if (NORMAL_PERMISSIONS.contains(permission)) shadowOf(this).grantPermissions(permission);
        }
        for (ProviderInfo provider : app.providers) {
            getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
        super.onCreate();
    }
}
