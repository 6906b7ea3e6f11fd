package com.google.android.gms.gcm;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for Google Cloud Messaging's client class (play-services-gcm, served by no registry
 * here). There is no GCM server: register derives the registration id from the app's package
 * and the sender ids, so the same app and senders always get the same id.
 */
public class GoogleCloudMessaging {

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        // A new object on every call, unlike play-services-gcm, whose getInstance returns one
        // shared instance.
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0) {
            throw new IOException("INVALID_SENDER");
        }
        try {
            Charset utf8 = Charset.forName("UTF-8");
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(mContext.getPackageName().getBytes(utf8));
            for (String senderId : senderIds) {
                digest.update((byte) 0);
                digest.update(senderId.getBytes(utf8));
            }
            return Base64.encodeToString(digest.digest(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
