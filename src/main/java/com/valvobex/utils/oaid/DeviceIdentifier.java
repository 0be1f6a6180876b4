/*
 * Gives a single static lookup whose answer is always an empty string.
 */
package com.valvobex.utils.oaid;

/**
 * The OAID comes from the phone maker's identifier service, which these devices lack: it is
 * always "", and callers fall back to their other device ids.
 */
public class DeviceIdentifier {

    public static String getOAID() {
        return "";
    }
}
