package com.lk.sdk;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Stand-in for the maker's native order-token library, which cannot be had here: a SHA-256 digest of the
 * package name, game id and timestamp.
 */
public class Utils {

    public static byte[] orderToken(Context context, String gameId, String timestamp) {
        try {
            String source = context.getPackageName() + "|" + gameId + "|" + timestamp;
            return MessageDigest.getInstance("SHA-256").digest(source.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
