package com.smarx.notchlib;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

/**
 * Small replacement for the notch library (not served): a screen has a notch when the
 * activity's window reports a DisplayCutout.
 */
public class NotchScreenManager {

    private static final NotchScreenManager instance = new NotchScreenManager();

    public static NotchScreenManager getInstance() {
        return instance;
    }

    public void getNotchInfo(Activity activity, INotchScreen.NotchScreenCallback callback) {
        INotchScreen.NotchScreenInfo info = new INotchScreen.NotchScreenInfo();
        // Below API 28 this reports no notch; the library also asks vendor APIs.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            info.hasNotch = insets != null && insets.getDisplayCutout() != null;
        }
        callback.onResult(info);
    }
}
