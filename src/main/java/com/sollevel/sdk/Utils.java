/*
 * Creates Base64-encoded AES keys and decrypts AES/CTR data with such a key and the fixed IV in
 * ivBytes. Failures to get or set up the cipher return null instead of throwing.
 */
package com.sollevel.sdk;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Utils {
    static byte[] ivBytes = new byte[] { 105, -35, -88, 69, 92, 125, -44, 37, 75, -13, 83, -73, 115, 48, 78, -20 };

    public static String createAESKey(){
        KeyGenerator keyGenerator = null;
        try {
            keyGenerator = KeyGenerator.getInstance("AES");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        // A 128-bit key is 16 bytes, which encodes to 24 Base64 characters; Base64.DEFAULT also
        // appends a line break.
        keyGenerator.init(128);
        SecretKey key = keyGenerator.generateKey();
        return Base64.encodeToString(key.getEncoded(), Base64.DEFAULT);
    }

    public  static String DecryptData(byte[] encrypted, String secretKey){
        if(encrypted == null)
            return null;
        IvParameterSpec iv = new IvParameterSpec(ivBytes);
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("AES/CTR/NoPadding");
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (NoSuchPaddingException e) {
            return null;
        }
        // Decoding skips that line break, so createAESKey output can be passed unchanged; a key of
        // invalid AES length makes init fail and return null.
        byte[] encodedBytes = Base64.decode(secretKey, Base64.DEFAULT);
        SecretKeySpec keySpec = new SecretKeySpec(encodedBytes, "AES");
        try {
            cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
        } catch (InvalidAlgorithmParameterException e) {

        } catch (InvalidKeyException e) {
            return null;
        }
        byte[] cipherText = null;
        try {
            // CTR without padding gives output as long as the input, so any byte count is
            // accepted.
            cipherText = cipher.doFinal(encrypted);
        } catch (IllegalBlockSizeException e) {
            return null;
        } catch (BadPaddingException e) {
            return null;
        }
        // Bytes become text with the platform default charset.
        String retData =  new String(cipherText);
        return retData;
    }
}
