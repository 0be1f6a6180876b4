/*
 * Signs report content by hashing it together with the app's package name and hex-encoding the
 * digest.
 */
package com.valvobex.utils;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class SecTool {

    /**
     * The "sec" field of report requests: the SHA-256 of the encrypted content followed by the
     * app's package name, as lowercase hex.
     */
    public String enCode(Context context, String content) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest((content + context.getPackageName()).getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // %02x keeps each byte's leading zero, so the 32-byte digest always becomes 64
            // characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
