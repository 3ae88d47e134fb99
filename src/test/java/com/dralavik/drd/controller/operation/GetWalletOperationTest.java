/*
 * Checks that GetWalletOperation.executeAsync delivers its OperationResponse on EventBus to a
 * subscriber on the main thread. For a signed-in driver, the response holds the EUR wallet. With
 * nobody signed in, the backend's 401 and INVALID_AUTH_TOKEN code arrive as a failure that is not
 * a network error. WalletScreen stands in for the screen, recording the response and whether it
 * ran on the main looper.
 */
package com.dralavik.drd.controller.operation;

import android.os.Looper;

import com.dralavik.drd.TestSupport;
import com.dralavik.drd.model.Error;
import com.dralavik.drd.model.Profile;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** An operation's response reaches its EventBus subscriber (as DriverFragment.onGetWallet gets it). */
@RunWith(RobolectricTestRunner.class)
public class GetWalletOperationTest {

    public static class WalletScreen {
        GetWalletOperation.OperationResponse response;
        boolean onMainThread;

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onGetWallet(GetWalletOperation.OperationResponse response) {
            this.response = response;
            // The looper comparison is what proves that ThreadMode.MAIN delivery took place.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }
    }

    @Test
    public void theBackendsWalletReachesTheSubscriberOnTheMainThread() throws Exception {
        TestSupport.signUp("wallet-op@test.fr", Profile.MODE_DRIVER);

        WalletScreen screen = runWithSubscriber();

        assertTrue(screen.response.isSuccess());
        assertTrue(screen.onMainThread);
        // The wallet of the user's country (FR).
        assertEquals("EUR", screen.response.getWallet().getCurrencyCode());
        assertEquals("€", screen.response.getWallet().getCurrencySign());
    }

    @Test
    public void signedOutTheBackendsRefusalReachesTheSubscriberAsItsServerError() throws Exception {
        // Only the test server is touched, with no sign-up, so the operation runs without an
        // authenticated user.
        TestSupport.server();

        WalletScreen screen = runWithSubscriber();

        assertTrue(screen.response.isFailure());
        assertFalse(screen.response.isNetworkError());
        assertEquals(401, screen.response.getHttpErrorStatusCode());
        assertEquals(Error.INVALID_AUTH_TOKEN, screen.response.getServerCode());
    }

    private static WalletScreen runWithSubscriber() {
        WalletScreen screen = new WalletScreen();
        // The subscriber is registered before the operation runs and unregistered in finally, so a
        // timed-out wait cannot leave it on the shared default bus.
        EventBus.getDefault().register(screen);
        try {
            new GetWalletOperation(null, RuntimeEnvironment.getApplication()).executeAsync();
            // The response arrives asynchronously, so the test polls for up to 10000 ms until the
            // subscriber has stored one.
            assertTrue(TestSupport.waitFor(10000, () -> screen.response != null));
        } finally {
            EventBus.getDefault().unregister(screen);
        }
        return screen;
    }
}
