/*
 * Turns strings into self-contained Base64 tokens and back under one AES key that the constructor
 * builds, so a failing key derivation surfaces when the object is created. encrypt and decrypt
 * share only that key and the SecureRandom, and each token carries its own IV. Any instance built
 * from the same password, salt and key size can therefore read any token, in any order.
 */
package crypto.internal.core;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the values that the SDK keeps in SharedPreferences.
 *
 * The key is derived once from the password and salt with PBKDF2 (HMAC-SHA1, 10000 rounds, the
 * given key size in bits). encrypt gives Base64 (no line breaks) of a fresh 12-byte IV followed
 * by the AES/GCM ciphertext with its 16-byte tag; decrypt reverses it and answers null for any
 * text that this password and salt did not produce.
 */
public class CipherHelper {

    private static final int ITERATIONS = 10000;
    /**
     * Both sides use this IV length: encrypt writes it at the front, and decrypt slices exactly
     * this many bytes off the front. Changing it makes every stored token unreadable.
     */
    private static final int IV_BYTES = 12;
    private static final int TAG_BITS = 128;

    private final SecretKeySpec key;
    private final SecureRandom random = new SecureRandom();

    public CipherHelper(String password, int keyBits, String salt) {
        try {
            // keyBits must be a size AES accepts (128, 192 or 256), or cipher.init fails later. A
            // null password or salt throws a NullPointerException here, not the
            // IllegalStateException.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), ITERATIONS, keyBits);
            byte[] raw = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            key = new SecretKeySpec(raw, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot derive the storage key", e);
        }
    }

    public String encrypt(String plain) {
        try {
            byte[] iv = new byte[IV_BYTES];
            // A fresh random IV per call means the same text gives a different token each time.
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // Traced: a 5-byte plaintext seals to 21 bytes (5 plus the 16-byte tag), so out is 33
            // bytes and its Base64 is 44 characters.
            byte[] out = new byte[IV_BYTES + sealed.length];
            System.arraycopy(iv, 0, out, 0, IV_BYTES);
            System.arraycopy(sealed, 0, out, IV_BYTES, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot encrypt", e);
        }
    }

    public String decrypt(String encoded) {
        try {
            byte[] in = Base64.decode(encoded, Base64.NO_WRAP);
            // Input of 13 to 27 bytes passes this check but is too short for a valid tag, so it
            // ends as null through the catch below.
            if (in.length <= IV_BYTES) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, in, 0, IV_BYTES));
            byte[] plain = cipher.doFinal(in, IV_BYTES, in.length - IV_BYTES);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
