/*
 * Shows the QuickSDK splash screen on a white background. When the splash stops, it opens
 * MainActivity and finishes itself, so Back does not return to it.
 */
package com.dranoro.plugins;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.quicksdk.QuickSdkSplashActivity;

public class SplashActivity extends QuickSdkSplashActivity {
    private static int SPLASH_TIME_OUT = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSplashStop() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();

    }

    @Override
    public int getBackgroundColor() {
        return Color.WHITE;
    }
}
