package com.baidu.netdisk.util;

import java.io.UnsupportedEncodingException;

/**
 * Base64 of a string's UTF-8 bytes on one line, as the logid query value.
 */
public class Base64 {

    public static String encode(String s) {
        try {
            return android.util.Base64.encodeToString(s.getBytes("UTF-8"), android.util.Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always there.
            throw new IllegalStateException(e);
        }
    }
}
