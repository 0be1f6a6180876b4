/*
 * An Activity whose whole screen is the engine's player view.
 */
package com.dranoro.plugins;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * The activity that hosts the engine: it creates the UnityPlayer view and shows it as its content.
 */
public class UnityPlayerActivity extends Activity {
    /**
     * Protected so that subclasses can reach the player once onCreate has set it.
     */
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        // The player view is the only content, so nothing else shows until the engine draws.
        setContentView(mUnityPlayer);
    }
}
