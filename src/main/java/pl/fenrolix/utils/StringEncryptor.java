/*
 * Encrypts strings with AES using the class's fixed key and returns the ciphertext as single-line
 * Base64; decrypt reverses both steps. Each call builds its own Cipher, and any exception becomes
 * an absent Optional. A null argument throws NullPointerException with a message before any work
 * starts.
 */
package pl.fenrolix.utils;

import android.support.annotation.NonNull;
import android.util.Base64;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@Singleton
public class StringEncryptor {

    // placeholder 128-bit AES key
    private static final byte[] SECRET_KEY = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    @Inject
    public StringEncryptor() {}

    @NonNull
    public Optional<String> encrypt(@NonNull String text) {
        Preconditions.checkNotNull(text, "text cannot be null");
        String encryptedText = null;
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(SECRET_KEY, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            encryptedText = Base64.encodeToString(cipher.doFinal(text.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            // failure yields an absent result
        }
        return Optional.fromNullable(encryptedText);
    }

    @NonNull
    public Optional<String> decrypt(@NonNull String text) {
        Preconditions.checkNotNull(text, "text cannot be null");
        String decryptedText = null;
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(SECRET_KEY, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            decryptedText = new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)));
        } catch (Exception e) {
            // failure yields an absent result
        }
        return Optional.fromNullable(decryptedText);
    }
}
