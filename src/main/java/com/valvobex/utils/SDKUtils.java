/*
 * Static helpers shared across the SDK: density conversion, device and build identifiers, a
 * private preferences file, asset reading, a blocking HTTP call and a few clock checks. The
 * identifier getters answer an empty string instead of null, so callers can concatenate them
 * directly. getDevInfo builds on getAssetsFile, and both the asset read and the HTTP read share
 * readAll.
 */
package com.valvobex.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.ArrayMap;

import com.valvobex.psdk.plugin.PluginFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Properties;
import java.util.UUID;

public class SDKUtils {
    private static final String TAG = SDKUtils.class.getSimpleName();
    private static final String SP_NAME = "ssp_sdk";
    /**
     * Created once when the class loads, so every call in the process returns the same value and a
     * restart gives a new one.
     */
    private static final String SESSION = UUID.randomUUID().toString();

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 10dp at density 1.75 is 17.5, plus 0.5
        // gives 18.
        return (int) (dpValue * scale + 0.5f);
    }

    public static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getIMEI(Context context) {
        return getIMEI(context, false);
    }

    /**
     * The device's IMEI, or "" where the system refuses it.
     *
     * @param checkPermission true: ask only when READ_PHONE_STATE is granted, else answer "";
     *                        false: ask the system straight away
     */
    public static String getIMEI(Context context, boolean checkPermission) {
        // Only the checking variant looks at the permission; the other relies on the catch below
        // when access is refused.
        if (checkPermission && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId may return null or throw SecurityException, and both cases end as an
            // empty string.
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A stable id made from the device's Build fields.
     */
    public static String getPsuedoID2(Context context) {
        // The same Build fields always hash to the same name-based UUID, so the id survives
        // reinstalls and is equal on devices with identical fields.
        String fields = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        return UUID.nameUUIDFromBytes(fields.getBytes(StandardCharsets.UTF_8)).toString();
    }

    public static String getMacAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A null WifiManager or a null address both become an empty string.
        String mac = wm == null ? null : wm.getConnectionInfo().getMacAddress();
        return mac == null ? "" : mac;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getRelease() {
        return Build.VERSION.RELEASE;
    }

    /**
     * One random id for the whole process.
     */
    public static String getSession() {
        return SESSION;
    }

    public static void saveSP(Context context, String key, String value) {
        // apply writes in the background and returns at once, and reads made right after still see
        // the new value in memory.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void saveSP(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static String getSP(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static boolean getSP(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The key/values of assets/ssp_dev_info.properties; empty when the file is absent.
     */
    public static ArrayMap<String, String> getDevInfo(Context context) {
        ArrayMap<String, String> devInfo = new ArrayMap<>();
        // Read untrimmed, since Properties handles the whitespace itself.
        String text = getAssetsFile(context, PluginFactory.DEV_INFO_PATH, false);
        if (text == null) {
            return devInfo;
        }
        Properties properties = new Properties();
        try {
            properties.load(new StringReader(text));
        } catch (IOException e) {
            SDKLogger.e(TAG, "getDevInfo: " + e.getLocalizedMessage());
        }
        // stringPropertyNames skips non-String entries, and the ArrayMap gives no ordering
        // guarantee.
        for (String key : properties.stringPropertyNames()) {
            devInfo.put(key, properties.getProperty(key));
        }
        return devInfo;
    }

    /**
     * The asset's text (UTF-8), or null when it is absent.
     *
     * @param trim true: without the whitespace around it
     */
    public static String getAssetsFile(Context context, String name, boolean trim) {
        // try-with-resources closes the stream on every path.
        try (InputStream in = context.getAssets().open(name)) {
            String text = new String(readAll(in), StandardCharsets.UTF_8);
            return trim ? text.trim() : text;
        } catch (IOException e) {
            // Any IOException, not only a missing file, gives null.
            return null;
        }
    }

    /**
     * The response body when the server answers HTTP 200, else null.
     */
    public static String httpConnect(String url, String method, String contentType, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            // 10 s to connect and 15 s to read; a timeout is thrown to the caller as an
            // IOException.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            if (contentType != null) {
                conn.setRequestProperty("Content-Type", contentType);
            }
            // The body is written only for POST and is ignored for any other method.
            if (body != null && "POST".equals(method)) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any status other than 200, other 2xx codes included, returns null instead of
            // throwing.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                return new String(readAll(in), StandardCharsets.UTF_8);
            }
        } finally {
            // disconnect runs on every path, including the early null return.
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        // read returns -1 at end of stream, and each pass copies only len bytes out of the
        // 4096-byte buffer.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    /**
     * True when the last login was before today's midnight.
     */
    public static boolean isFirstLoginedInToday(long lastMillis) {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // Compares against local midnight today: a last login at 23:00 yesterday is earlier and
        // gives true, while 00:30 today gives false.
        return lastMillis < midnight.getTimeInMillis();
    }

    /**
     * 22:00 to 8:00.
     */
    public static boolean isNightTime() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Hours 22 and 23 pass the first test and 0 to 7 pass the second; 8 through 21 count as
        // daytime.
        return hour >= 22 || hour < 8;
    }

    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets the browser start from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
