package com.baidu.netdisk.util;

import java.io.UnsupportedEncodingException;

/**
 * RC4 stream cipher. makeRc4 encrypts the statistics body with KEY, which the statistics server
 * shares; decrypting is the same operation with the same key.
 */
public class RC4Util {

    /** The key the statistics server decrypts with. */
    public static final String KEY = "netdisk_statistics";

    public static byte[] makeRc4(String plain) {
        try {
            return rc4(KEY.getBytes("UTF-8"), plain.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns data XORed with the RC4 key stream of key; data itself is left unchanged.
     */
    static byte[] rc4(byte[] key, byte[] data) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int k = 0, i = 0, j = 0; k < data.length; k++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[k] = (byte) (data[k] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }
}
