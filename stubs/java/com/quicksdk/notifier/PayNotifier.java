package com.quicksdk.notifier;

/** Stand-in for the channel SDK's PayNotifier callback. */
public interface PayNotifier {
    void onSuccess(String sdkOrderId, String cpOrderId, String extrasParams);
    void onFailed(String cpOrderId, String msg, String trace);
    void onCancel(String cpOrderId);
}
