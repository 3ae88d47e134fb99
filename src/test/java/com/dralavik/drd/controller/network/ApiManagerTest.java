/*
 * Checks ApiManager's mail sign-in against the test backend. A user who signed up and was given a
 * home address through updateUserAddress must sign in to a profile with the same id and that
 * address. A wrong password must instead raise EndPointError carrying the backend's
 * INVALID_CREDENTIAL code.
 */
package com.dralavik.drd.controller.network;

import com.dralavik.drd.TestSupport;
import com.dralavik.drd.model.Address;
import com.dralavik.drd.model.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {

    @Test
    public void signInReturnsTheProfileWithItsAddressesFromTheBackend() throws Exception {
        Profile signedUp = TestSupport.signUp("api@test.fr", Profile.MODE_PEDESTRIAN);
        Address home = new Address();
        home.setAddress("1 rue de Rivoli, Paris");
        home.setCity("Paris");
        home.setLatitude(48.8556);
        home.setLongitude(2.3522);
        ApiManager.getInstance().updateUserAddress(home, null, signedUp);

        // Sign-in with "secret12" succeeds, so that is the password TestSupport.signUp registers
        // the user with.
        Profile profile = ApiManager.getInstance().signInWithMail("api@test.fr", "secret12");

        assertEquals(signedUp.getId(), profile.getId());
        assertEquals("1 rue de Rivoli, Paris", profile.getHomeAddress().getAddress());
        assertEquals(48.8556, profile.getHomeAddress().getLatitude(), 1e-6);
    }

    @Test
    public void aWrongPasswordIsAnEndPointErrorWithTheBackendsCode() throws Exception {
        TestSupport.signUp("wrong@test.fr", Profile.MODE_PEDESTRIAN);
        try {
            ApiManager.getInstance().signInWithMail("wrong@test.fr", "not-it");
            // Reaching fail() means sign-in returned instead of throwing EndPointError.
            fail();
        } catch (EndPointError e) {
            assertEquals(com.dralavik.drd.model.Error.INVALID_CREDENTIAL, e.getServerError().getCode());
        }
    }
}
