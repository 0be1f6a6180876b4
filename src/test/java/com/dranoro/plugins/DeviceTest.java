/*
 * Checks the shell's device queries, broadcast receivers, reflection bridge, window and resource
 * helpers, and asset copying on a Robolectric device. Network type, Wi-Fi info, system features
 * and channel ids are set through shadows or the Extend singleton before each getter is read.
 */
package com.dranoro.plugins;

import static android.net.ConnectivityManager.*;
import static android.net.NetworkInfo.DetailedState.CONNECTED;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.wifi.*;

import com.quicksdk.Extend;

import org.json.JSONObject;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.*;

public class DeviceTest extends ShellTestBase {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void deviceNetworkVersionFeatureAndChannel() throws Exception {
        start(true);
        assertEquals(35, new JSONObject(main.GetDevicesInfo()).getInt("sdkInt"));
        ShadowConnectivityManager cm = shadowOf(main.getSystemService(ConnectivityManager.class));
        // Each active network type maps to one word, and no active network gives "none".
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(CONNECTED, TYPE_WIFI, 0, true, true));
        assertEquals("wifi", main.GetNetworkState());
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(CONNECTED, TYPE_MOBILE, 0, true, true));
        assertEquals("mobile", main.GetNetworkState());
        cm.setActiveNetworkInfo(null);
        assertEquals("none", main.GetNetworkState());
        assertEquals("1", main.GetPackageVersion());
        shadowOf(main.getPackageManager()).setSystemFeature("android.hardware.camera", true);
        assertTrue(main.hasSystemFeature("android.hardware.camera"));
        Extend.getInstance().setChannelType(12);
        Extend.getInstance().setParentChannelType(3);
        assertEquals("12 3", main.GetSDKChannelID() + " " + main.GetSDKParentChannelID());
    }

    @Test
    public void wifiAndBatteryBroadcasts() {
        start(true);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setBSSID("00:11:22:33:44:55");
        shadowOf(wifi).setRssi(-50);
        shadowOf(main.getApplicationContext().getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        // One RSSI broadcast and one sticky battery broadcast each produce a Unity event, after
        // which the getters are expected to return level 4 for the set RSSI and the battery extra
        // 42.
        main.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        main.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42));
        assertEquals(asList(sdk("wifiChangeStrength"), sdk("electricityChangeStrength")), unity());
        assertEquals(4, main.GetWifiStrength());
        assertEquals(42, main.GetElectricityStrength());
    }

    @Test
    public void reflectionCallsAndFailureAnswers() throws Exception {
        start(true);
        String self = "com.dranoro.plugins.MainActivity";
        // Reflection answers are JSON with exist and, when the method returns something, result; a
        // missing method or class answers exist false.
        assertEquals("{'exist':'true','result':'a'}", call(main.doCallStringMethod(self, "GetStringTest", "{str:a}")));
        assertEquals("{'exist':'true'}", call(main.doCallStringMethod(self, "OnEnterGame", "")));
        assertEquals("{'exist':'false'}", call(main.doCallStringMethod(self, "None", "")));
        assertEquals("{'exist':'false'}", call(main.doCallStringMethod("no.Such", "None", "")));
        // callStringMethod runs on a worker thread while the loop idles the main looper, letting
        // any work it posts there finish; the loop gives up after 500 rounds of 10 ms, about 5
        // seconds.
        FutureTask<String> worker = new FutureTask<>(() -> main.callStringMethod(self, "GetPackageVersion", ""));
        new Thread(worker).start();
        for (int i = 0; i < 500 && !worker.isDone(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals("{'exist':'true','result':'1'}", call(worker.get(1, TimeUnit.SECONDS)));
        // The test expects StringBuilder append with data 3 to answer "3", and an unknown class or
        // empty JSON to answer "false".
        assertEquals("3", main.GetViVO("{className:'java.lang.StringBuilder',methodName:append,data:3}"));
        assertEquals("false", main.GetViVO("{className:'no.Such',methodName:append,data:3}"));
        assertEquals("false", main.GetViVO("{}"));
        // _gameObjectName holds the name given to initCallBackGameObject in start, while an
        // unknown or empty field name reads as empty.
        assertEquals("GameRoot", main.GetFieldByName("_gameObjectName"));
        assertEquals("", main.GetFieldByName("none") + main.GetFieldByName(""));
        assertEquals("a", main.GetStringTest("{str:a}"));
        assertEquals("", main.GetStringTest("{}"));
    }

    private static String call(String answer) {
        // Swaps double quotes for single ones so the expected JSON can be written without
        // escaping.
        return answer.replace('"', '\'');
    }

    @Test
    public void brightnessFringeAndResourceId() {
        start(true);
        // Brightness 255 is expected to become window brightness 1.0, while -1 passes through
        // unchanged.
        main.setSceneBrightness(255);
        assertEquals(1f, main.getWindow().getAttributes().screenBrightness, 0.001f);
        main.setSceneBrightness(-1);
        assertEquals(-1f, main.getWindow().getAttributes().screenBrightness, 0f);
        assertFalse(main.isFringeScreen());
        assertEquals(R.string.app_name, MainActivity.getResourseIdByName("com.dranoro.plugins", "string", "app_name"));
        assertEquals(0, MainActivity.getResourseIdByName("com.dranoro.plugins", "string", "none"));
    }

    @Test
    public void texturesOfBothImages() {
        start(true);
        // The two images are told apart by one decoded pixel rather than by their bytes.
        assertNotEquals(pixel(main.GetTextureByStr("loginbg")), pixel(main.GetTextureByStr("loadingbg")));
    }

    private static int pixel(byte[] jpeg) {
        // Reads the pixel at (16, 16), so both images must be at least 17 pixels on each side.
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getPixel(16, 16);
    }

    @Test
    public void copyAssetsFolder() throws Exception {
        start(true);
        File dir = tmp.newFolder();
        // StartCopy works in the background; the loop polls up to 200 times at 10 ms, about 2
        // seconds, until a status appears, then every copied file must match its asset byte for
        // byte.
        main.StartCopy("jtyl", dir.getPath());
        for (int i = 0; i < 200 && main.GetCopyStatus().isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals("ok", main.GetCopyStatus());
        assertEquals(2, main.GetCopyNum());
        for (String name : new String[] {"loginbg.jpg", "loadingbg.jpg"}) {
            assertArrayEquals(main.getAssets().open("jtyl/" + name).readAllBytes(), Files.readAllBytes(new File(dir, name).toPath()));
        }
    }
}
