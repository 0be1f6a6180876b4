/*
 * Process-wide singleton holding the game's activity and listener. init must run first: it records
 * both, loads the plugin info and sets up SSPUser. The getters below read what init stored, and
 * the ids are read from PluginFactory's dev info.
 */
package com.valvobex.psdk;

import android.app.Activity;
import android.content.Context;

import com.valvobex.psdk.plugin.PluginFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's start: the game calls init with its activity and listener, then works through
 * SSPUser.
 */
public class SSPSDK {
    private static SSPSDK instance;
    private Activity mActivity;
    private SSPSDKListener mListener;
    private final List<Activity> activities = new ArrayList<>();

    public static synchronized SSPSDK getInstance() {
        if (instance == null) {
            instance = new SSPSDK();
        }
        return instance;
    }

    public void init(Activity activity, SSPSDKListener listener) {
        mActivity = activity;
        mListener = listener;
        // Every activity passed to init is appended, so a second init adds another entry while
        // mActivity points at the newest one.
        activities.add(activity);
        // Loaded before SSPUser.init, which asks PluginFactory for the user plugin.
        PluginFactory.getInstance().loadPluginInfo(activity);
        SSPUser.getInstance().init();
    }

    public Context getContext() {
        return mActivity;
    }

    public List<Activity> getActivities() {
        return activities;
    }

    public SSPSDKListener getListener() {
        return mListener;
    }

    public String getGameID() {
        // Null when the key is absent from the dev info.
        return PluginFactory.getInstance().getDevInfo().get("GAME_ID");
    }

    public String getChannelID() {
        return PluginFactory.getInstance().getDevInfo().get("CHANNEL_ID");
    }

    public String getSDKType() {
        return PluginFactory.getInstance().getDevInfo().get("SDK_ID");
    }
}
