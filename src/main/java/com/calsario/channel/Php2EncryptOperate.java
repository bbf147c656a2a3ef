package com.calsario.channel;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher that stored event values and the channel server share: AES-128-CBC with PKCS#5
 * padding, carried as Base64 text, as PHP's openssl_encrypt and openssl_decrypt read it. An empty
 * result means the text could not be encrypted or decrypted.
 */
public class Php2EncryptOperate {

    private static final byte[] KEY = "c4ls4r10ch4nn3l!".getBytes();
    private static final byte[] IV = "0f1e2d3c4b5a6978".getBytes();

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }

    public static String encryptStr(String text) {
        try {
            byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8"));
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    public static String deencryptByte(String text) {
        try {
            byte[] data = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP));
            return new String(data, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
