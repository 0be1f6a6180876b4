/*
 * onAntiAddiction takes an age rather than a code; every other callback passes a result code, plus
 * a data string where the call returns a payload.
 */
package com.valvobex.psdk;

/**
 * Handed in by the game; 1000 means success and 1001 failure unless a method says otherwise.
 */
public interface SSPSDKListener {

    void onInit(int code);

    void onLogin(int code, String data);

    void onLogout(int code);

    void onPay(int code, String data);

    /**
     * @param age the user's age, 0 without a real name
     */
    void onAntiAddiction(int age);

    void onRealName(int code);

    void onExit(int code);
}
