package com.zenvalin.magazine.utils.helper;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Encrypts and decrypts app data with an AES key kept in the Android KeyStore. The key is made
 * once by createKey and then kept, so data written on an earlier launch stays readable.
 * Encrypted data is the 12-byte GCM IV followed by the cipher text.
 */
public class KeystoreWrapper {

    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String KEY_ALIAS = "ZenvalinDataKey";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_LENGTH = 128;

    private static final KeystoreWrapper ourInstance = new KeystoreWrapper();

    public static KeystoreWrapper getInstance() {
        return ourInstance;
    }

    private KeystoreWrapper() {
    }

    /**
     * Makes the AES key unless the KeyStore already holds it.
     */
    public void createKey(Context context) throws InvalidAlgorithmParameterException, KeyStoreException,
            CertificateException, NoSuchAlgorithmException, IOException, NoSuchProviderException {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        keyStore.load(null);
        if (keyStore.containsAlias(KEY_ALIAS)) {
            return;
        }
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
        keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        keyGenerator.generateKey();
    }

    /**
     * Returns the encrypted text as Base64.
     */
    public String encrypt(String plain) throws GeneralSecurityException, IOException {
        return Base64.encodeToString(encryptBytes(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public String decrypt(String base64Data) throws GeneralSecurityException, IOException {
        return new String(decryptBytes(Base64.decode(base64Data, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    /**
     * Writes the encrypted content to the stream and closes it.
     */
    public void encryptWithFileOutput(String content, FileOutputStream fileOutputStream) throws GeneralSecurityException, IOException {
        try (FileOutputStream out = fileOutputStream) {
            out.write(encryptBytes(content.getBytes(StandardCharsets.UTF_8)));
        }
    }

    /**
     * Reads the stream to its end, closes it and returns the decrypted content.
     */
    public String decryptWithFileInput(FileInputStream fileInputStream) throws GeneralSecurityException, IOException {
        return new String(decryptBytes(FileHelper.loadFile(fileInputStream)), StandardCharsets.UTF_8);
    }

    private byte[] encryptBytes(byte[] plain) throws GeneralSecurityException, IOException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The KeyStore makes a fresh IV for each encryption.
        cipher.init(Cipher.ENCRYPT_MODE, getKey());
        byte[] iv = cipher.getIV();
        byte[] encrypted = cipher.doFinal(plain);
        byte[] data = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, data, IV_LENGTH, encrypted.length);
        return data;
    }

    private byte[] decryptBytes(byte[] data) throws GeneralSecurityException, IOException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(TAG_LENGTH, data, 0, IV_LENGTH));
        return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }

    private SecretKey getKey() throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        keyStore.load(null);
        return (SecretKey) keyStore.getKey(KEY_ALIAS, null);
    }
}
