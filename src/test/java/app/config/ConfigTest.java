/*
 * Robolectric tests of config loading and of UserInfo's line rules. They cover the bundled config,
 * a saved encrypted config taking precedence, a newer server version merged and saved, one retry
 * after a failed request, the update dialog, the saved-config cipher, and checkLimit. Tests that
 * only create WlwxMain see the config loaded at start; those that use launchMain also talk to the
 * local server.
 */
package app.config;

import static com.dratavik.AppHost.dialog;
import static com.dratavik.AppHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.crypto.SelectHistory;
import app.crypto.UserInfo;
import app.vpn.UrlLauncher;

import com.dratavik.AppHost;
import com.dratavik.WlwxMain;
import com.paivpn.ssandroid.R;

import crypto.CryptoUtil;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    AppHost host;

    @Before
    public void start() throws Exception {
        host = AppHost.start();
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void theBundledConfigIsAppliedAtStart() {
        // Only create runs, so the assertions read what start-up loaded from the bundled asset.
        Robolectric.buildActivity(WlwxMain.class).create();
        assertEquals(5, SelectHistory.regions.size());
        assertEquals("United States", SelectHistory.regions.get(1).nameEn);
        assertEquals(1.0f, AppConfigHandler.configVersion, 0);
        assertEquals(8388, AppConfigHandler.freeQuickPort);
        assertEquals("https://support.example/help", AppConfigHandler.supportUrl);
    }

    @Test
    public void aSavedConfigWinsOverTheBundledOne() throws Exception {
        String saved = "{\"result\":true,\"notice\":\"saved notice\",\"defaultType\":2,\"quickConnectSSMethod\":\"chacha20\","
                + "\"regions\":[{\"region_name\":\"x\",\"region_name_en\":\"X\",\"country\":\"US\",\"region_code\":9,\"ip\":\"127.0.0.1\",\"type\":\"free\"}]}";
        // Stored encrypted under the preference name and key the app reads, so start-up finds it
        // ahead of the bundled config.
        host.app().getSharedPreferences("saved_servers_v4", 0).edit().putString("saved_servers_v4", CryptoUtil.encrypt(saved)).commit();
        Robolectric.buildActivity(WlwxMain.class).create();
        assertEquals("saved notice", AppConfigHandler.notice);
        assertEquals(2, AppConfigHandler.defaultType);
        assertEquals("chacha20", AppConfigHandler.quickConnectMethod);
        // The saved config has one line, so index 0 holds its region code 9.
        assertEquals(9, SelectHistory.regions.get(0).regionCode);
    }

    @Test
    public void aNewerConfigVersionFetchesSavesAndMergesTheServersLines() throws Exception {
        WlwxMain main = host.launchMain().get();
        // The merge is asynchronous; waiting for nine lines means the server's extra lines have
        // joined the bundled five.
        idleUntil("the urgent lines", () -> SelectHistory.regions.size() == 9);
        assertEquals(2.0f, AppConfigHandler.configVersion, 0);
        // The server's own port becomes the VIP quick-connect port.
        assertEquals(host.server.port(), AppConfigHandler.vipQuickPort);
        assertEquals("Germany", SelectHistory.regions.get(8).nameEn);
        String saved = main.getSharedPreferences("saved_servers_v4", 0).getString("saved_servers_v4", null);
        // The fetched config is saved encrypted, and decrypting it must give back the server's
        // notice.
        assertEquals("New lines in Singapore and Hong Kong", new JSONObject(CryptoUtil.decrypt(saved)).getString("notice"));
        assertEquals("Auto", WlwxMain.homeFragment.choosedVpnText.getText().toString());
    }

    @Test
    public void aFailedConfigRequestIsTriedAgainOnce() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        host.server.http.removeContext("/appConfig");
        // Replaces the server's handler: the first request gets a 500 with result false, and later
        // requests are served normally.
        host.server.http.createContext("/appConfig", exchange -> {
            if (requests.incrementAndGet() > 1) {
                host.server.handle("appConfig", exchange);
                return;
            }
            byte[] body = "{\"result\":false}".getBytes();
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        host.launchMain();
        // Exactly one retry, so two requests in all, and configIndex ends at 1.
        assertEquals(2, requests.get());
        assertEquals(1, UrlLauncher.configIndex);
    }

    @Test
    public void aLatestVersionAboveTheAppsShowsTheUpdateDialog() throws Exception {
        // Sets latestVersion in the served params to 2, above the app's own version.
        host.server.data.getAsJsonObject("params").addProperty("latestVersion", "2");
        WlwxMain main = host.launchMain().get();
        idleUntil("the update dialog", () -> dialog() != null);
        assertEquals(main.getString(R.string.version_update), shadowOf(dialog()).getTitle().toString());
    }

    @Test
    public void theSavedConfigCipherRoundTripsAndRejectsOtherText() {
        // Non-ASCII text checks that both directions use UTF-8.
        String text = "{\"notice\":\"新线路\"}";
        assertEquals(text, CryptoUtil.decrypt(CryptoUtil.encrypt(text)));
        // Valid Base64 that encrypt did not produce must give null, not an exception.
        assertNull(CryptoUtil.decrypt("bm90IGVuY3J5cHRlZA=="));
    }

    @Test
    public void checkLimitFollowsPlanExpiryAndLineRules() {
        AppConfigHandler.Server free = line("free", "US");
        AppConfigHandler.Server vip = line("vip", "SG");
        AppConfigHandler.Server game = line("game", "TW");
        AppConfigHandler.Server unlimited = line("no_limit", "JP");
        UserInfo.plan = "free";
        UserInfo.expirationDate = "2999-01-01 00:00:00";
        assertEquals(1, UserInfo.checkLimit(free));
        assertEquals(0, UserInfo.checkLimit(vip));
        assertEquals(-1, UserInfo.checkLimit(game));
        UserInfo.plan = "game";
        // A game plan ranks 6 and opens the game line while it is current.
        assertEquals(1, UserInfo.checkLimit(game));
        // With an end date in the past, the game line still gives -1 and the free line drops to 0,
        // while "no_limit" and country "auto" stay open.
        UserInfo.expirationDate = "2000-01-01 00:00:00";
        assertEquals(-1, UserInfo.checkLimit(game));
        assertEquals(0, UserInfo.checkLimit(free));
        assertEquals(1, UserInfo.checkLimit(unlimited));
        assertEquals(1, UserInfo.checkLimit(line("free", "auto")));
        // md5 of "a" must equal a fixed 32-character lower-case digest.
        assertTrue(UserInfo.md5("a").equals("0cc175b9c0f1b6a831c399e269772661"));
    }

    /**
     * Only type and country are set; tier and priority come from Server's own handling of these
     * fields.
     */
    static AppConfigHandler.Server line(String type, String country) {
        AppConfigHandler.Server server = new AppConfigHandler.Server();
        server.type = type;
        server.country = country;
        return server;
    }
}
