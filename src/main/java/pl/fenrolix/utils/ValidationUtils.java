/*
 * Sign-up input checks: an e-mail must be non-empty and match Patterns.EMAIL_ADDRESS, and a
 * password must be non-null with at least six characters, with no other rule.
 */
package pl.fenrolix.utils;

import android.text.TextUtils;
import android.util.Patterns;

public class ValidationUtils {

    private static final int MIN_PASSWORD_LENGTH = 6;

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= MIN_PASSWORD_LENGTH;
    }
}
