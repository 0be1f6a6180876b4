/*
 * Gives the engine one JSON string describing the device, using a lazily created shared instance.
 * Init must store a Context before GetDevicesInfo runs, because the screen size is read through
 * that Context's resources.
 */
package com.dranoro.plugins;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's facts for Unity, read from the Context given to Init.
 */
public class AndroidDevicesInfo {
    /**
     * Created on first use without a lock, so the first calls should come from one thread.
     */
    private static AndroidDevicesInfo _instance;
    /**
     * Stays null until Init, and GetDevicesInfo throws NullPointerException if it is called first.
     */
    private Context _context;

    public static AndroidDevicesInfo instance() {
        if (_instance == null) {
            _instance = new AndroidDevicesInfo();
        }
        return _instance;
    }

    public void Init(Context context) {
        _context = context;
    }

    /**
     * JSON text with brand, model, system version, SDK level and screen size in pixels.
     */
    public String GetDevicesInfo() throws JSONException {
        DisplayMetrics metrics = _context.getResources().getDisplayMetrics();
        JSONObject info = new JSONObject();
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("systemVersion", Build.VERSION.RELEASE);
        // Stored as a number, unlike the string fields around it, so a 1080 × 2340 screen gives
        // "screenWidth":1080,"screenHeight":2340.
        info.put("sdkInt", Build.VERSION.SDK_INT);
        info.put("screenWidth", metrics.widthPixels);
        info.put("screenHeight", metrics.heightPixels);
        return info.toString();
    }
}
