/*
 * Static helpers for hashing, AES encryption and Base64 text conversion, all taking and returning
 * strings. Most methods print a caught exception and return null instead of throwing, while
 * SHA1Encrypt throws its checked exceptions. The AES methods use the raw UTF-8 bytes of the key
 * string as the key and pass ciphertext as Base64 text. GCM output carries its own IV, and the CBC
 * pair needs the same IV string on both sides. The secure methods pass straight through to
 * KeystoreWrapper.
 */
package com.zenvalin.magazine.managers;

import android.util.Base64;

import com.zenvalin.magazine.utils.helper.KeystoreWrapper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptManager {

    /**
     * Length of the random IV prefix; decryption splits the decoded bytes at this offset.
     */
    private static final int GCM_IV_LENGTH = 12;
    /**
     * The 128-bit tag adds 16 bytes, which doFinal appends to the ciphertext.
     */
    private static final int GCM_TAG_BITS = 128;

    public static String MD5Encrypt(String itemName) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(itemName.getBytes());
            byte[] resultByte = md.digest();
            // An MD5 digest is 16 bytes, so the capacity is 32 hex characters.
            final StringBuilder builder = new StringBuilder(resultByte.length << 1);
            for (int iter = 0; iter < resultByte.length; iter++) {
                // Masking the byte promotes it to int without sign extension, so 0xA3 gives 10,
                // written as 'a', then 3, giving "a3" in lower case.
                builder.append(Character.forDigit((resultByte[iter] & 0xf0) >> 4, 16));
                builder.append(Character.forDigit(resultByte[iter] & 0x0f, 16));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String SHA1Encrypt(String s) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        byte[] hash = digest.digest(s.getBytes("UTF-8"));
        StringBuilder hexString = new StringBuilder();
        // Uses only the first 8 of the 20 digest bytes, so the result is always 16 upper-case hex
        // characters.
        for (int i = 0; i < 8; i++) {
            // Formatter adds 256 to a negative Byte for %X, so 0xA3 prints as "A3", not a negative
            // number.
            hexString.append(String.format("%02X", hash[i]));
        }
        return hexString.toString();
    }

    public static String AES128EncryptDataWithKey(String data, String key) {
        try {
            // The key's UTF-8 bytes must be 16, 24 or 32 bytes long; a 16-character ASCII key
            // gives AES-128, and any other length fails at init and returns null.
            SecretKey cKey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            // GCM with a fresh random IV, written in front of the ciphertext.
            byte[] iv = new byte[GCM_IV_LENGTH];
            // A new IV for each call means the same data and key give different output each time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, cKey, new GCMParameterSpec(GCM_TAG_BITS, iv));
            byte[] encrypt = cipher.doFinal(data.getBytes("UTF8"));
            // Layout is IV, ciphertext, tag: 3 bytes of data give 12 + 3 + 16 = 31 bytes before
            // Base64.
            byte[] output = new byte[iv.length + encrypt.length];
            System.arraycopy(iv, 0, output, 0, iv.length);
            System.arraycopy(encrypt, 0, output, iv.length, encrypt.length);
            return Base64.encodeToString(output, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String AES128DecryptDataWithKey(String base64Data, String key) {
        try {
            SecretKey cKey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            byte[] decoded = Base64.decode(base64Data, Base64.DEFAULT);
            // The IV is read from the first 12 decoded bytes, so only output from
            // AES128EncryptDataWithKey with the same key decrypts here.
            cipher.init(Cipher.DECRYPT_MODE, cKey, new GCMParameterSpec(GCM_TAG_BITS, decoded, 0, GCM_IV_LENGTH));
            // doFinal checks the tag, so altered data or a wrong key throws and the method returns
            // null; input shorter than 12 bytes also fails and returns null.
            byte[] output = cipher.doFinal(decoded, GCM_IV_LENGTH, decoded.length - GCM_IV_LENGTH);
            return new String(output);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String secureEncryption(String content) {
        try {
            return KeystoreWrapper.getInstance().encrypt(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String secureDecryption(String base64Data) {
        try {
            return KeystoreWrapper.getInstance().decrypt(base64Data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns nothing, so a failure inside KeystoreWrapper leaves the caller without any signal.
     */
    public static void secureEncryptionWithFileOutput(String content, FileOutputStream fileOut) {
        try {
            KeystoreWrapper.getInstance().encryptWithFileOutput(content, fileOut);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String secureDecryptionWithFileInput(FileInputStream fileInputStream) {
        try {
            return KeystoreWrapper.getInstance().decryptWithFileInput(fileInputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String AES128EncryptDataWithKeyAndIv(String data, String key, String initializationVector) {
        try {
            // For AES-CBC the IV string's UTF-8 bytes must be exactly 16 bytes, or init throws and
            // null is returned.
            IvParameterSpec initVector = new IvParameterSpec(initializationVector.getBytes("UTF-8"));
            SecretKey cKey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, cKey, initVector);
            byte[] encrypted = cipher.doFinal(data.getBytes());
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String AES128DecryptDataWithKeyAndIv(String base64Data, String key, String initializationVector) {
        try {
            IvParameterSpec initVector = new IvParameterSpec(initializationVector.getBytes("UTF-8"));
            SecretKey cKey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, cKey, initVector);
            byte[] decoded = Base64.decode(base64Data, Base64.DEFAULT);
            byte[] output = cipher.doFinal(decoded);
            return new String(output);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String base64Encode(String stringToEncode) {
        try {
            byte[] data = stringToEncode.getBytes("UTF-8");
            // NO_WRAP yields a single line, unlike the DEFAULT flag used by the AES methods, which
            // inserts line breaks.
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String base64Decode(String stringToDecode) {
        try {
            // Only the encoding exception is caught, so malformed Base64 input throws
            // IllegalArgumentException out of this method.
            byte[] data = Base64.decode(stringToDecode, Base64.NO_WRAP);
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
}
