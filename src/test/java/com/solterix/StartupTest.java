/*
 * Checks what AkSplashActivity does at start. It cycles animation frames, asks /update.json for an
 * update, and then goes on to Doodle after a delay, offers or forces a download, or stops.
 * launch() builds the splash and waits until AkCommonUtils.isNeedUpdate() reports false, and tests
 * then move the virtual clock to see when Doodle starts. A second launch does not ask again while
 * ak_main_update_time is recent, so tests that launch twice reset it to 0 in between. The last two
 * tests cover Doodle's launch report over HTTPS and HttpUtil's form posts and their JSON or null
 * replies.
 */
package com.solterix;

import static com.solterix.Host.dialog;
import static com.solterix.Host.idle;
import static com.solterix.Host.idleFor;
import static com.solterix.Host.press;
import static com.solterix.Host.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.base.AkCommonUtils;
import com.base.HttpUtil;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * Download body, only ever compared byte for byte with what the installer Uri reads back.
     */
    static final byte[] APK = "not really an apk".getBytes();
    AkSplashActivity splash;

    void launch() {
        splash = Robolectric.buildActivity(AkSplashActivity.class).setup().get();
        waitFor(() -> !AkCommonUtils.isNeedUpdate());
    }

    String update(int versionCode, String url, boolean force) {
        return "{\"versionCode\":" + versionCode + ",\"versionName\":\"2.0\",\"url\":\"" + url + "\",\"force\":" + force + "}";
    }

    Intent started() {
        // Takes the oldest queued start off the splash's queue, or null when none is left.
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * Doodle must start within 100 ms either side of millis of virtual time from here. For 2000,
     * nothing is started at 1900 ms, Doodle is started by 2100 ms, and the splash is finishing.
     */
    void assertDoodleAfter(long millis) {
        idleFor(millis - 100);
        assertNull(started());
        idleFor(200);
        assertEquals(Doodle.class.getName(), started().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    void assertInstaller() {
        // The download finishes on a background thread, so the wait lasts until a start is queued;
        // peek leaves the intent for started() to take.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent installer = started();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer's data Uri must read back exactly the served bytes.
        assertArrayEquals(APK, Host.read(Host.open(installer.getData())));
    }

    @Test
    public void framesCycleThenDoodleAfterCheckWithoutUpdate() throws Exception {
        try (Host.Server server = new Host.Server().serve("/update.json", update(1, "http://app.example/a.apk", false))) {
            launch();
            ImageView frame = splash.findViewById(R.id.animoton_point);
            Set<Integer> colours = new HashSet<>();
            // Samples the pixel at (16,16) of each frame's bitmap. add is true only for a new
            // colour, so the wait ends on the poll that adds the fourth distinct colour.
            waitFor(() -> colours.add(((BitmapDrawable) frame.getBackground()).getBitmap().getPixel(16, 16)) && colours.size() == 4);
            assertDoodleAfter(2000);
        }
    }

    @Test
    public void failedCheckGoesToDoodleAfterFiveSeconds() throws Exception {
        // No server is listening, so the check fails and Doodle follows after 5000 ms; a 500 reply
        // and a non-JSON reply are then shown to take the same 5000 ms path.
        launch();
        assertDoodleAfter(5000);
        try (Host.Server server = new Host.Server().serve("/update.json", 500, new byte[0])) {
            // Resetting the last-check time makes this launch ask the server again instead of
            // skipping the check.
            com.base.PreferenceUtil.setLongValue("ak_main_update_time", 0, splash);
            launch();
            assertDoodleAfter(5000);
        }
        try (Host.Server server = new Host.Server().serve("/update.json", "<html>")) {
            com.base.PreferenceUtil.setLongValue("ak_main_update_time", 0, splash);
            launch();
            assertDoodleAfter(5000);
        }
    }

    @Test
    public void secondStartWithinADayDoesNotAsk() throws Exception {
        try (Host.Server server = new Host.Server().serve("/update.json", update(1, "", false))) {
            launch();
            // Only the second launch's requests are counted, and there must be none: the check is
            // skipped within the day.
            server.bodies.clear();
            launch();
            assertDoodleAfter(2000);
            assertTrue(server.bodies.isEmpty());
        }
    }

    @Test
    public void offeredUpdateDownloadsOpensInstallerThenDoodle() throws Exception {
        try (Host.Server server = new Host.Server().serve("/update.json", update(2, "http://app.example/d.apk", false))
                .serve("/d.apk", 200, APK)) {
            launch();
            // versionCode 2 is offered with a dialog, whereas versionCode 1 in the earlier tests
            // went straight to the delayed Doodle.
            String message = shadowOf(dialog()).getMessage().toString();
            assertEquals("发现新版本2.0，是否立即更新？", message);
            press(DialogInterface.BUTTON_POSITIVE);
            // A ProgressDialog is among the shown dialogs once the download begins.
            assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
            // The first queued start is Doodle, taken here; the installer is the next one, checked
            // by assertInstaller.
            waitFor(splash::isFinishing);
            assertEquals(Doodle.class.getName(), started().getComponent().getClassName());
            assertInstaller();
        }
    }

    @Test
    public void failedDownloadToastsAndGoesToDoodle() throws Exception {
        try (Host.Server server = new Host.Server().serve("/update.json", update(2, "http://app.example/gone.apk", false))) {
            launch();
            press(DialogInterface.BUTTON_POSITIVE);
            waitFor(splash::isFinishing);
            // /gone.apk has no context on the server, so the download fails, a toast is shown, and
            // Doodle is still started.
            assertEquals("下载新版本失败", ShadowToast.getTextOfLatestToast());
            assertEquals(Doodle.class.getName(), started().getComponent().getClassName());
            // Doodle is the only start; no installer follows.
            assertNull(started());
        }
    }

    @Test
    public void offeredUpdateCancelOrBadAddressGoesToDoodle() throws Exception {
        // "no url" is not a usable address. Cancelling goes straight to Doodle, while accepting
        // shows the bad-address toast and then Doodle.
        try (Host.Server server = new Host.Server().serve("/update.json", update(2, "no url", false))) {
            launch();
            press(DialogInterface.BUTTON_NEGATIVE);
            assertEquals(Doodle.class.getName(), started().getComponent().getClassName());
            com.base.PreferenceUtil.setLongValue("ak_main_update_time", 0, splash);
            launch();
            press(DialogInterface.BUTTON_POSITIVE);
            assertEquals("更新地址有误，无法下载", ShadowToast.getTextOfLatestToast());
            assertEquals(Doodle.class.getName(), started().getComponent().getClassName());
        }
    }

    @Test
    public void forcedUpdateInstallsWithoutAskingAndSplashStays() throws Exception {
        try (Host.Server server = new Host.Server().serve("/update.json", update(2, "http://app.example/d.apk", true))
                .serve("/d.apk", 200, APK)) {
            launch();
            // A forced update downloads and opens the installer without showing the offer dialog.
            assertInstaller();
            // Ten seconds of virtual time pass with no Doodle: a forced update keeps the splash
            // open.
            idleFor(10000);
            assertNull(started());
            assertFalse(splash.isFinishing());
            back(DialogInterface.BUTTON_POSITIVE);
        }
    }

    @Test
    public void forcedUpdateWithBadAddressClosesSplash() throws Exception {
        try (Host.Server server = new Host.Server().serve("/update.json", update(2, "no url", true))) {
            launch();
            // A forced update with a bad address shows the toast and closes the splash without
            // starting Doodle.
            idle();
            assertEquals("更新地址有误，无法下载", ShadowToast.getTextOfLatestToast());
            assertTrue(splash.isFinishing());
            assertNull(started());
        }
    }

    void back(int answer) {
        // Back shows an exit confirmation; its text is checked before it is answered.
        splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals("是否退出程序", shadowOf(dialog()).getMessage().toString());
        press(answer);
    }

    @Test
    public void backConfirmedClosesSplashWithoutDoodle() {
        launch();
        // The negative answer keeps the splash; the positive one finishes it.
        back(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(splash.isFinishing());
        back(DialogInterface.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
        // 6000 ms is past the 5000 ms delay seen after a failed check, yet Doodle must not start
        // once the splash has closed.
        idleFor(6000);
        assertNull(started());
    }

    /**
     * ConscryptMode OFF keeps HTTPS on the JDK provider, so the SunJSSE context built below
     * applies to the app's connections.
     */
    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void doodleStartReportsLaunchAndLogsIn() throws Exception {
        File keys = new File(Files.createTempDirectory("tls").toFile(), "keys.p12");
        char[] pass = "secret".toCharArray();
        // keytool makes a self-signed RSA key pair for app.example, with a matching SAN entry, in
        // a PKCS12 store in a temp directory.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "app", "-keyalg", "RSA", "-dname", "CN=app.example", "-ext", "SAN=dns:app.example",
                "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", "secret").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(keys), pass);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(store, pass);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        // The same store is the trust store, so clients using this context accept the server's
        // self-signed certificate.
        tmf.init(store);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // Becomes the default socket factory for every HttpsURLConnection in this JVM, not just in
        // this test.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        Map<String, String> report = new HashMap<>();
        https.createContext("/userinfo.php", exchange -> {
            report.put(exchange.getRequestMethod(), new String(Host.read(exchange.getRequestBody())));
            // Length 2 matches the "{}" body; the exchange is closed by hand to end the response.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        https.start();
        try (Host.Server server = new Host.Server().serve("/login.php", "{}")) {
            Robolectric.buildActivity(Doodle.class).setup();
            waitFor(() -> report.containsKey("POST") && server.bodies.containsKey("/login.php"));
            // Compares the form fields as a set, so their order does not matter; machineId and
            // phoneNum are sent empty.
            assertEquals(Set.of("machineId=", "phoneNum=", "osVersion=15"), Set.of(report.get("POST").split("&")));
        } finally {
            https.stop(0);
        }
    }

    @Test
    public void httpUtilPostsFormAndHandsJsonOrNull() throws Exception {
        AtomicReference<Object> reply = new AtomicReference<>();
        Map<Object, Object> params = new HashMap<>();
        params.put("name", "涂 鸦&1");
        try (Host.Server server = new Host.Server().serve("/login.php", "{\"ok\":1}").serve("/bad", "oops")) {
            HttpUtil.asyncPostRequest("http://app.example/login.php", null, params, reply::set);
            waitFor(() -> reply.get() != null);
            assertEquals(1, ((JSONObject) reply.get()).getInt("ok"));
            // Form encoding uses UTF-8 percent escapes, space as + and & as %26, so a value
            // holding them arrives as one field.
            assertEquals("name=%E6%B6%82+%E9%B8%A6%261", server.bodies.get("/login.php"));
            // Reply is reset to a non-null marker, so the wait below can only end when the
            // callback passes null for the non-JSON reply.
            reply.set("");
            HttpUtil.asyncPostRequest("http://app.example/bad", null, null, reply::set);
            waitFor(() -> reply.get() == null);
        }
        // With the server closed the request cannot connect, and the callback again receives null.
        reply.set("");
        HttpUtil.asyncPostRequest("http://app.example/login.php", null, null, reply::set);
        waitFor(() -> reply.get() == null);
    }
}
