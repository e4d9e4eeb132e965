/*
 * Checks how Util_Util.handleServerselection maps a token's prefix to a UnifiedSDK.Server, read
 * back from the static Config.CURRENT_SERVER, and which API host a server gives a token. After
 * each test the set environment is cleared, so a forced server does not carry over into later
 * selections.
 */
package de.valvidex.unifiedapp.android;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.valvidex.unifiedSDK.android.Config;
import de.valvidex.unifiedSDK.android.UnifiedSDK;
import de.valvidex.unifiedSDK.android.UnifiedSDK.Server;
import de.valvidex.unifiedSDK.android.utils.Util_Util;

/** Server selection by token prefix, and the hosts of the selected server. */
@RunWith(RobolectricTestRunner.class)
public class ServerSelectionTest {

    @After
    public void reset() {
        UnifiedSDK.setEnvironment(null);
    }

    private static Server select(String token) {
        Util_Util.handleServerselection(token);
        return Config.CURRENT_SERVER;
    }

    @Test
    public void theTokenPrefixSelectsTheServer() {
        assertEquals(Server.DEV, select("DEV-12345"));
        assertEquals(Server.DEV2, select("DV2-12345"));
        // A lower-case prefix still selects its server: dv3 gives DV3.
        assertEquals(Server.DV3, select("dv3-12345"));
        assertEquals(Server.TEST, select("TST-12345"));
        assertEquals(Server.TEST1, select("TS1-12345"));
        // TS2 maps to TEST rather than a server of its own; an unknown prefix and the empty token
        // both fall to LIVE.
        assertEquals(Server.TEST, select("TS2-12345"));
        assertEquals(Server.TEST3, select("TS3-12345"));
        assertEquals(Server.SG1, select("SG1-12345"));
        assertEquals(Server.INT, select("INT-12345"));
        assertEquals(Server.LIVE, select("ABC-12345"));
        assertEquals(Server.LIVE, select(""));
    }

    @Test
    public void aSetEnvironmentWinsAndCustomUsesItsHosts() {
        UnifiedSDK.setCustomHosts("http://127.0.0.1:1", "ws://127.0.0.1:2", "", "", "127.0.0.1", 3479);
        UnifiedSDK.setEnvironment(Server.CUSTOM);
        // A set environment overrides the prefix, so DEV-12345 stays on CUSTOM and gets the custom
        // API host.
        assertEquals(Server.CUSTOM, select("DEV-12345"));
        assertEquals("http://127.0.0.1:1", Server.CUSTOM.getApiHost("DEV-12345"));
        // TEST gives the long token form XXX-XXXXXX-XX a different API host than the short form.
        assertEquals("https://api.test.sdk-backend-alt.example", Server.TEST.getApiHost("TST-123456-XY"));
        assertEquals("https://api.test.sdk-backend.example", Server.TEST.getApiHost("TST-12345"));
    }
}
