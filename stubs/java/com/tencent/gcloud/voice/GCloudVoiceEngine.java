package com.tencent.gcloud.voice;

import android.app.Activity;
import android.content.Context;

/** Stand-in for the voice engine: initialisation succeeds and does nothing else. */
public class GCloudVoiceEngine {

    private static final GCloudVoiceEngine instance = new GCloudVoiceEngine();

    public static GCloudVoiceEngine getInstance() {
        return instance;
    }

    public int init(Context context, Activity activity) {
        return 0;
    }
}
