package com.evneza.mermaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {
    /**
     * Read when the test instance is built, before setup changes it, so restoreSetting can put
     * back the earlier value.
     */
    private final String setting = System.getProperty("mermaid.stats");
    private StatsServer server;

    @Before
    public void pointStatsAtTheStandIn() throws Exception {
        server = new StatsServer();
        // Set before launch, so Launcher uses this server and starts none of its own.
        System.setProperty("mermaid.stats", server.address());
    }

    @After
    public void restoreSetting() {
        server.stop();
        if (setting == null)
            System.clearProperty("mermaid.stats");
        else
            System.setProperty("mermaid.stats", setting);
    }

    /** Launches the game and waits, bounded, until the server saw that many requests in all. */
    private void session(int requests) throws Exception {
        GameActivity activity = Launcher.launch();
        // Polls up to 100 times at 50 ms, about 5 s, stopping early once enough requests arrived;
        // a timeout does not fail here, the assertions do.
        for (int i = 0; i < 100 && server.received().size() < requests; i++)
            Thread.sleep(50);
        // Waits up to 5 s more for the activity's stats thread to end before the checks read the
        // preferences.
        activity.mPgsStat.urlThread.join(5000);
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PGSStat", 0);
    }

    @Test
    public void firstSessionRegistersKeepsTheIdAndLogsIn() throws Exception {
        session(2);
        List<Map<String, String>> seen = server.received();
        assertEquals(2, seen.size());
        Map<String, String> register = seen.get(0), login = seen.get(1);
        assertEquals("register", register.get("action"));
        // No id exists yet on first registration, so uniqueID is sent empty, and the 36-character
        // deviceID sent is the one kept in preferences.
        assertEquals("", register.get("uniqueID"));
        assertEquals(prefs().getString("deviceID", null), register.get("deviceID"));
        assertEquals(36, register.get("deviceID").length());
        assertEquals("android", register.get("platform"));
        assertEquals("ENG", register.get("lang"));
        assertEquals("1", register.get("codeVersion"));
        assertEquals("login", login.get("action"));
        // The 19-character id now stored is the one the login sends.
        assertEquals(19, prefs().getString("id", "").length());
        assertEquals(prefs().getString("id", null), login.get("uniqueID"));
    }

    @Test
    public void laterSessionOnlyLogsInWithTheStoredIdAndDevice() throws Exception {
        session(2);
        String id = prefs().getString("id", null), device = prefs().getString("deviceID", null);
        // The second launch adds exactly one request, a login, for three in all; the extra 200 ms
        // wait gives any late request time to break that count.
        session(3);
        Thread.sleep(200);
        assertEquals(3, server.received().size());
        Map<String, String> login = server.received().get(2);
        assertEquals("login", login.get("action"));
        assertEquals(id, login.get("uniqueID"));
        assertEquals(device, login.get("deviceID"));
        // Logging in again leaves the stored id unchanged.
        assertEquals(id, prefs().getString("id", null));
    }

    @Test
    public void unreachableServerStoresNoId() throws Exception {
        // Stopping the server first makes the connection fail, and session(0) then waits only for
        // the stats thread.
        server.stop();
        session(0);
        assertEquals("", prefs().getString("id", ""));
        // The failure is logged under PGSStat rather than thrown.
        assertTrue(Launcher.log("PGSStat").stream().anyMatch(line -> line.startsWith("Login exception: ")));
    }
}
