/*
 * Both public methods feed doFinal, which rebuilds the public key and the cipher on every call and
 * runs the input through in chunks, joining the results. Encryption reads UTF-8 text and returns
 * Base64; decryption takes Base64 and returns UTF-8 text. Any failure is logged and turned into
 * null, so callers must check for it.
 */
package com.valvobex.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA/ECB/PKCS1Padding with the platform's public key. Requests are encrypted with it; answers,
 * encrypted with the server's private key, are opened with it. Data goes in key-size blocks and
 * the whole is Base64 without line breaks.
 */
public class RsaUtil {
    private static final String TAG = RsaUtil.class.getSimpleName();
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCa9CTI7pfuMkTRnk3YBlPIejWf7aJxG7VvTRH2sYDoTfN910WoP5nRfwOd8g8+H83qEBscF47ImaScEbSndoMrFXGyVQQPHszmE62Bxw5G5DkACvfCGPb04BeaXQrkl+kzTzy2n9JflSfiqYIdPd02POCEnJs6izVicCHSDgas+QIDAQAB";
    /**
     * 128 bytes is the modulus size, and every ciphertext chunk has exactly this length.
     */
    private static final int KEY_BYTES = 128;

    public static String rsaEncrypt(String content) {
        try {
            // PKCS#1 v1.5 padding takes 11 bytes, so plaintext goes in 117-byte chunks: 300 bytes
            // become 117, 117 and 66, each encrypted to 128 bytes, 384 in all.
            byte[] data = doFinal(Cipher.ENCRYPT_MODE, content.getBytes(StandardCharsets.UTF_8), KEY_BYTES - 11);
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            SDKLogger.e(TAG, "rsaEncrypt: " + e.getLocalizedMessage());
            return null;
        }
    }

    public static String rsaDecrypt(String content) {
        try {
            // The decoded bytes must be a whole multiple of 128; a shorter last chunk makes the
            // cipher fail and the method returns null.
            byte[] data = doFinal(Cipher.DECRYPT_MODE, Base64.decode(content, Base64.NO_WRAP), KEY_BYTES);
            return new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            SDKLogger.e(TAG, "rsaDecrypt: " + e.getLocalizedMessage());
            return null;
        }
    }

    private static byte[] doFinal(int mode, byte[] input, int blockSize) throws Exception {
        Key key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.NO_WRAP)));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The last chunk takes whatever remains; empty input writes nothing and yields an empty
        // array.
        for (int offset = 0; offset < input.length; offset += blockSize) {
            out.write(cipher.doFinal(input, offset, Math.min(blockSize, input.length - offset)));
        }
        return out.toByteArray();
    }
}
