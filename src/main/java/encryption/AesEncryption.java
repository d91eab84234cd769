/*
 * Encrypts and decrypts strings with one AES key per app. key() loads that key from private
 * preferences, or creates and saves a 256-bit one. encrypt and decrypt call key() before every
 * cipher operation, and any cryptographic failure surfaces as IllegalStateException.
 */
package encryption;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM for the push token, as Base64 text (a fresh IV before the cipher text). The key is
 * made on first use and kept in the app's private preferences.
 */
public class AesEncryption {
    private static final String KEY_STORAGE = "com.q2.push.data.token_key";
    private static final String KEY = "key";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * The nonce size both methods use to split the encoded bytes into IV and cipher text.
     */
    private static final int IV_LENGTH = 12;
    /**
     * doFinal appends a 16-byte authentication tag.
     */
    private static final int TAG_BITS = 128;

    private final Context context;

    public AesEncryption(Context context) {
        this.context = context;
    }

    /** Encrypts plain text. */
    public String encrypt(String plainText) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh random IV is needed on every call because GCM must never reuse an IV with
            // the same key.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, iv));
            byte[] sealed = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[IV_LENGTH + sealed.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            // Example: 5 bytes of text give 12 + 5 + 16 = 33 bytes, which encode to 44 Base64
            // characters.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decrypts what encrypt gave. */
    public String decrypt(String encryptedText) {
        try {
            byte[] in = Base64.decode(encryptedText, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The IV comes from the first 12 bytes, and the rest is cipher text plus tag. A
            // changed byte or a different key fails the tag check and ends as
            // IllegalStateException.
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private SecretKey key() throws GeneralSecurityException {
        // Locking on the class stops two instances from each generating and storing a different
        // key at the same time.
        synchronized (AesEncryption.class) {
            SharedPreferences preferences = context.getSharedPreferences(KEY_STORAGE, Context.MODE_PRIVATE);
            String stored = preferences.getString(KEY, null);
            if (stored == null) {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256);
                stored = Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
                // commit writes synchronously, so the key is saved before anything is encrypted
                // with it. If the preferences are later cleared, a new key is made and earlier
                // text no longer decrypts.
                preferences.edit().putString(KEY, stored).commit();
            }
            return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
        }
    }
}
