/*
 * Robolectric tests that pin the behaviour of the shared AkCommonUtils helpers. They cover value
 * conversions with fallbacks, text and hex formatting, and time formatting under a fixed zone.
 * They also cover counters and time gates kept in PreferenceUtil, main-looper posting, device and
 * network facts, and error dialogs. Each test starts from fresh preferences, and the order of
 * calls within a test matters because every step reads state the previous step stored.
 */
package com.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AkCommonUtilsTest {

    @Test
    public void conversionsAndTexts() throws Exception {
        assertEquals("d", AkCommonUtils.toString(null, "d"));
        assertTrue(AkCommonUtils.toBoolean(null, true));
        assertFalse(AkCommonUtils.toBoolean(Boolean.FALSE, true));
        assertTrue(AkCommonUtils.toBoolean(Boolean.TRUE, false));
        assertEquals(12L, AkCommonUtils.toLong("12", 5));
        // An unparsable string falls back to the default instead of throwing.
        assertEquals(5L, AkCommonUtils.toLong("12a", 5));
        assertEquals(3, AkCommonUtils.toInteger("x", 3));
        // A Long is narrowed to int rather than rejected.
        assertEquals(7, AkCommonUtils.toInteger(7L, 3));
        assertEquals(1.5f, AkCommonUtils.toFloat("1.5", 0), 0);
        assertEquals(2.0, AkCommonUtils.toDouble(null, 2), 0);
        assertEquals(2.5, AkCommonUtils.toDouble("2.5", 0), 0);

        // Null input gives null, an empty list gives the empty string, and items are joined with a
        // comma and a space.
        assertNull(AkCommonUtils.join(null));
        assertEquals("", AkCommonUtils.join(Collections.emptyList()));
        assertEquals("1, 2", AkCommonUtils.join(Arrays.asList(1, 2)));

        StringWriter writer = new StringWriter();
        assertEquals(3, AkCommonUtils.copy(writer, new StringReader("abc")));
        assertEquals("abc", writer.toString());
        assertEquals("涂鸦", AkCommonUtils.loadTextFromStream(new ByteArrayInputStream("涂鸦".getBytes("UTF-8")), "UTF-8"));
        // A null stream reads as the empty string instead of failing.
        assertEquals("", AkCommonUtils.loadTextFromStream(null, "UTF-8"));

        assertEquals("0aff", AkCommonUtils.bytesToHexString(new byte[] {0x0A, (byte) 0xFF}));
        // An empty array yields null, not "". The three-argument form takes an offset and a
        // length, so (1, 1) formats only 0xFF.
        assertNull(AkCommonUtils.bytesToHexString(new byte[0]));
        assertEquals("ff", AkCommonUtils.bytesToHexString(new byte[] {0x0A, (byte) 0xFF}, 1, 1));
        assertEquals("05", AkCommonUtils.byteToHexString((byte) 5));
        // The standard MD5 digest of "abc", in lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", AkCommonUtils.toMd5("abc"));
        assertNull(AkCommonUtils.toMd5(null));

        TimeZone zone = TimeZone.getDefault();
        // Pinning the default zone to UTC makes the expected strings independent of the machine.
        // The finally block restores it so later tests are not affected.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // 86400000 ms is one day after the epoch. Note the two spaces between the date and the
            // time.
            assertEquals("1970-01-02  00:00", AkCommonUtils.time2string(86400000L));
            // time2ss takes milliseconds, while time2hourstring and unixtime2string take seconds:
            // 3600 s formats as "01:00".
            assertEquals("1970-01-01  00:00:01", AkCommonUtils.time2ss(1000));
            assertEquals("01:00", AkCommonUtils.time2hourstring(3600));
            assertEquals("1970-01-02  00:00", AkCommonUtils.unixtime2string(86400));
            assertEquals(Long.valueOf(1000000L), AkCommonUtils.unixtimetojavatime(1000));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void storedCountersAndTimes() {
        // initSeq stores SEQ_MIN and getNewSeq increments before returning, so the first number
        // handed out is SEQ_MIN + 1.
        AkCommonUtils.initSeq();
        assertEquals(Constants.SEQ_MIN + 1, AkCommonUtils.getNewSeq());
        assertEquals(Constants.SEQ_MIN + 2, AkCommonUtils.getNewSeq());
        // With the stored index forced to SEQ_MAX, the next call still returns SEQ_MAX + 1, and
        // only the call after that wraps to SEQ_MIN.
        PreferenceUtil.setIntValue("ak_main_seq_index", Constants.SEQ_MAX, AkApplication.getApplication());
        assertEquals(Constants.SEQ_MAX + 1, AkCommonUtils.getNewSeq());
        assertEquals(Constants.SEQ_MIN, AkCommonUtils.getNewSeq());

        // First run is decided by whether the token key is present, not by its value.
        assertTrue(AkCommonUtils.isFirstRunning());
        PreferenceUtil.setStringValue("ak_main_token", "t", AkApplication.getApplication());
        assertFalse(AkCommonUtils.isFirstRunning());

        // Each gate is open on fresh preferences and closes as soon as its matching setter records
        // the current time.
        assertTrue(AkCommonUtils.isNeedUpdate());
        AkCommonUtils.setAkpUpdateTime();
        assertFalse(AkCommonUtils.isNeedUpdate());
        assertTrue(AkCommonUtils.isNeedTip(1000));
        AkCommonUtils.updateTipTime();
        assertFalse(AkCommonUtils.isNeedTip(100000));
        assertTrue(AkCommonUtils.isNeedUpLoadLog());
        AkCommonUtils.setLogUpdateTime();
        assertFalse(AkCommonUtils.isNeedUpLoadLog());

        // The stored offset is subtracted from the system clock. One second of slack covers the
        // time between the two clock reads.
        AkCommonUtils.setDistanceTime(500000);
        assertEquals(500000, AkCommonUtils.getDistanceTime());
        long expected = System.currentTimeMillis() - 500000;
        assertEquals(expected, AkCommonUtils.getCurrentRealTime(), 1000);

        List<String> ran = new ArrayList<>();
        // Nothing posted runs until the main looper is idled. Plain posts run in order on the main
        // thread, and the delayed task waits until the clock advances 1000 ms.
        AkApplication.getApplication().postDelay(() -> ran.add("late"), 1000);
        AkApplication.getApplication().post(() -> ran.add(Thread.currentThread() == Looper.getMainLooper().getThread() ? "main" : "other"));
        AkApplication.getApplication().post(() -> ran.add("second"));
        assertTrue(ran.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("main", "second"), ran);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(Arrays.asList("main", "second", "late"), ran);
    }

    @Test
    public void deviceAndAppFacts() {
        Context app = AkApplication.getApplication();
        assertEquals(Constants.APP_ID, AkCommonUtils.getAppid());
        // Version code 1 and name "1.0" come from the test build's manifest.
        assertEquals(1, AkCommonUtils.getVersionCode());
        assertEquals("1.0", AkCommonUtils.getVersionName());
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        assertEquals("860000000000001", AkCommonUtils.getPhoneIMeiCode());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no networks, status is null and the flag is 0. A connected Wi-Fi gives 1 and a
        // connected mobile network gives 2, with the disconnected network of the other type
        // ignored.
        shadowOf(connectivity).clearAllNetworks();
        assertNull(AkCommonUtils.getNetworkStatus());
        assertEquals(0, AkCommonUtils.getNetworkFlag());
        addNetwork(connectivity, ConnectivityManager.TYPE_MOBILE, "MOBILE", NetworkInfo.State.DISCONNECTED);
        addNetwork(connectivity, ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.State.CONNECTED);
        assertEquals("WIFI", AkCommonUtils.getNetworkStatus());
        assertEquals(1, AkCommonUtils.getNetworkFlag());
        addNetwork(connectivity, ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.State.DISCONNECTED);
        addNetwork(connectivity, ConnectivityManager.TYPE_MOBILE, "MOBILE", NetworkInfo.State.CONNECTED);
        assertEquals("MOBILE", AkCommonUtils.getNetworkStatus());
        assertEquals(2, AkCommonUtils.getNetworkFlag());
    }

    /**
     * Registers one network of the given type and state. The shadow factory takes no type name, so
     * mTypeName is set by reflection, and that name is what getNetworkStatus returns.
     */
    static void addNetwork(ConnectivityManager connectivity, int type, String name, NetworkInfo.State state) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, state);
        ReflectionHelpers.setField(info, "mTypeName", name);
        shadowOf(connectivity).setDefaultNetworkActive(true);
        shadowOf(connectivity).setNetworkInfo(type, info);
    }

    @Test
    public void errorMessages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A key with no matching text falls back to the unknown-error message with the key in
        // parentheses.
        assertEquals("未知错误(错误码:unknown)", AkCommonUtils.getErrorMessage(activity, "unknown"));
        try {
            // The string "1005" makes getErrorMessage throw Resources.NotFoundException instead of
            // falling back. alertErrorDlg with 1005 below still shows the fallback text.
            AkCommonUtils.getErrorMessage(activity, "1005");
            fail();
        } catch (Resources.NotFoundException expected) {
        }
        AkCommonUtils.alert(activity, "出错了");
        assertEquals("出错了", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        AkCommonUtils.alertErrorDlg(activity, 1005);
        assertEquals("未知错误(错误码:1005)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        AkCommonUtils.alertErrorDlg(activity, -16027002);
        // For a negative code the minus sign appears as an underscore in the message.
        assertEquals("未知错误(错误码:_16027002)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
