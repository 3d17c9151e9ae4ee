/*
 * Stand-in for the push SDK's PushConstants (the SDK can't be had): only what the app calls.
 * rsaEncrypt encrypts a token with the RSA public key of the stand-in push service (a key pair
 * made once per process); PushService decrypts it with rsaDecrypt.
 */
package com.baidu.android.pushservice;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

public class PushConstants {
    private static final String CIPHER = "RSA/ECB/PKCS1Padding";
    private static final int KEY_BITS = 1024;
    /** Plain bytes per block: PKCS#1 padding takes 11 of the key's 128 bytes. */
    private static final int PLAIN_BLOCK = KEY_BITS / 8 - 11;

    private static KeyPair sKeyPair;

    private static synchronized KeyPair keyPair() throws GeneralSecurityException {
        if (sKeyPair == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(KEY_BITS);
            sKeyPair = generator.generateKeyPair();
        }
        return sKeyPair;
    }

    /**
     * Base64 of the UTF-8 text encrypted block by block, or null for a null text.
     */
    public static String rsaEncrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, keyPair().getPublic());
            byte[] plain = text.getBytes("UTF-8");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < plain.length; i += PLAIN_BLOCK) {
                out.write(cipher.doFinal(plain, i, Math.min(PLAIN_BLOCK, plain.length - i)));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The text rsaEncrypt was given, or null when the value is null or not its output.
     */
    static String rsaDecrypt(String value) {
        if (value == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, keyPair().getPrivate());
            byte[] sealed = Base64.decode(value, Base64.NO_WRAP);
            int block = KEY_BITS / 8;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < sealed.length; i += block) {
                out.write(cipher.doFinal(sealed, i, Math.min(block, sealed.length - i)));
            }
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
