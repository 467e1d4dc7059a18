/*
 * Converts strings to and from DES in CBC mode wrapped in Base64, with the key and IV built afresh
 * inside each method. LocationSearchService passes stored HERE credentials through decrypt before
 * using them. Any exception is printed and turned into a null return.
 */
package com.jalrira.cihan.darkskyweather;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCrypto {

    /**
     * The input is Base64-decoded with the default alphabet and decrypted with no padding, so its
     * decoded length must be a whole number of 8-byte blocks, or doFinal throws and null is
     * returned.
     */
    public static String decrypt(String input){
        String result = null;
        try {
            byte[] iv = new byte[]{ 0x32, 0x41, 0x54, 0x67, 0x73, 0x21, 0x47, 0x19 };
            String key = "CHANGEME";

            byte[] byteKey = key.getBytes("UTF8");
            SecretKeySpec myKey = new SecretKeySpec(byteKey, "DES/CBC/NoPadding");

            Cipher cipher = Cipher.getInstance("DES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, myKey, new IvParameterSpec(iv));
            byte[] plainText = cipher.doFinal(Base64.decode(input, Base64.DEFAULT));
            // trim removes leading and trailing characters at or below a space, including any zero
            // bytes at the ends.
            result = new String(plainText, "UTF8").trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String encrypt(String input) {
        String result = null;
        try {
            byte[] iv = new byte[]{0x32, 0x41, 0x54, 0x67, 0x73, 0x21, 0x47, 0x19};
            Cipher c = Cipher.getInstance("DES/CBC/PKCS7Padding");
            byte[] mykey = "CHANGEME".getBytes("UTF-8");
            SecretKeySpec myDESKey = new SecretKeySpec(mykey, "DES/CBC/PKCS7Padding");
            c.init(Cipher.ENCRYPT_MODE, myDESKey, new IvParameterSpec(iv));
            byte[] buf = c.doFinal(input.getBytes("UTF-8"));
            // Encodes with the URL-safe Base64 alphabet and no line wrapping, unlike the default
            // alphabet that decrypt reads.
            result = Base64.encodeToString(buf, Base64.URL_SAFE | Base64.NO_WRAP).trim();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
