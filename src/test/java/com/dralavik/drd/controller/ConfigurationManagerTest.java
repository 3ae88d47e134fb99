package com.dralavik.drd.controller;

import com.dralavik.drd.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationManagerTest {

    /** Before the app starts (the host has the stand-in up by then): no earlier test's load is left in the (static) values. */
    @BeforeClass
    @SuppressWarnings("unchecked")
    public static void defaultsOnly() throws Exception {
        Field values = ConfigurationManager.class.getDeclaredField("VALUES");
        values.setAccessible(true);
        Map<String, String> map = (Map<String, String>) values.get(null);
        map.remove("DRALAVIK_CONTACT");
        map.put("DESTINATION_EXPIRATION_TIME", "30");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theAppsStartLoadsTheBackendsConfigurationOverTheDefaults() throws Exception {
        // DralaVikApp.onCreate has asked admin/configuration in the background.
        assertTrue(TestSupport.waitFor(10000,
                () -> ConfigurationManager.getInstance().getString("DRALAVIK_CONTACT") != null));

        assertEquals("contact@dralavik.example", ConfigurationManager.getInstance().getString("DRALAVIK_CONTACT"));
        assertEquals(60, ConfigurationManager.getDestinationExpirationTime());
        assertEquals(2000, ConfigurationManager.getTripSearchRadius());
        assertEquals(0, ConfigurationManager.getInstance().checkApplicationUpdateState());
        // The installed version (the manifest's versionCode 1) is what the configuration is compared with.
        Field values = ConfigurationManager.class.getDeclaredField("VALUES");
        values.setAccessible(true);
        ((Map<String, String>) values.get(null)).put("ANDROID_LATEST_VERSION", "1");
        assertEquals(0, ConfigurationManager.getInstance().checkApplicationUpdateState());
    }
}
