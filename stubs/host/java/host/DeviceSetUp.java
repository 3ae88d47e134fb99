// Stand-in for what a phone has before the app starts, set up by the app's host (Robolectric) before each start:
// the app's servers are up (the backend stand-in on the port the app's settings name), and the device has a
// default notification sound that its player can open.
package host;

import android.media.RingtoneManager;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

import backend.StandInServer;

/** Found by Robolectric through META-INF/services; runs before the application is created. */
public class DeviceSetUp implements TestEnvironmentLifecyclePlugin {
    /** The default notification sound's length, in milliseconds. */
    private static final int SOUND_MILLIS = 500;

    @Override
    public void onSetupApplicationState() {
        try {
            StandInServer.shared();
        } catch (IOException e) {
            throw new IllegalStateException("The backend stand-in can't start", e);
        }
        String sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(SOUND_MILLIS, 0));
    }
}
