/*
 * Stand-in for the maker SDK's per-session cipher: a key (and, for AES_128_CBC, an initial vector)
 * made for the signed-in session. encrypt gives Base64 text, decrypt takes it back; both answer
 * null for text they cannot handle.
 */
package com.zalvovan;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Cipher {
    private final CipherType cipherType;
    private final String secretKey;
    private final String aesInitialVector;

    public Cipher(CipherType cipherType, String secretKey, String aesInitialVector) {
        this.cipherType = cipherType;
        this.secretKey = secretKey;
        this.aesInitialVector = aesInitialVector == null ? "" : aesInitialVector;
    }

    public CipherType getCipherType() {
        return cipherType;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getAESInitialVector() {
        return aesInitialVector;
    }

    public String encrypt(String plain) {
        if (plain == null)
            return null;
        try {
            byte[] out = crypt(true, plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e("Cipher", "encrypt failure: " + e);
            return null;
        }
    }

    public String decrypt(String cipherText) {
        if (cipherText == null)
            return null;
        try {
            byte[] out = crypt(false, Base64.decode(cipherText, Base64.NO_WRAP));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e("Cipher", "decrypt failure: " + e);
            return null;
        }
    }

    private byte[] crypt(boolean encrypt, byte[] in) throws Exception {
        byte[] key = secretKey.getBytes(StandardCharsets.UTF_8);
        if (cipherType == CipherType.AES_128_CBC) {
            javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(encrypt ? javax.crypto.Cipher.ENCRYPT_MODE : javax.crypto.Cipher.DECRYPT_MODE,
                    new SecretKeySpec(key, "AES"),
                    new IvParameterSpec(aesInitialVector.getBytes(StandardCharsets.UTF_8)));
            return aes.doFinal(in);
        }
        return rc4(key, in);
    }

    /** RC4 is symmetric: the same keystream encrypts and decrypts. */
    private static byte[] rc4(byte[] key, byte[] in) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++)
            s[i] = i;
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
        }
        byte[] out = new byte[in.length];
        for (int n = 0, i = 0, j = 0; n < in.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
            out[n] = (byte) (in[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }
}
