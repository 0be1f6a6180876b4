/*
 * Each result arrives as a code, with text data for init, login and logout.
 */
package com.valvobex.center;

/**
 * The user centre's results; 1000 means success and 1001 failure.
 */
public interface SDKListener {

    void onInit(int code, String data);

    void onLogin(int code, String data);

    void onLogout(int code, String data);

    void onRealName(int code);

    void onBandPhone(int code);

    /**
     * Takes no code, because it fires only when the player confirms the exit.
     */
    void onExit();
}
