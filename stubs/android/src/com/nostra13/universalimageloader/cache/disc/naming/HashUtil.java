package com.nostra13.universalimageloader.cache.disc.naming;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in: the universal-image-loader 1.8.6 jar that the build uses has no HashUtil. This one
 * gives the hash that the app's callers use as cache file names.
 */
public class HashUtil {

    /**
     * The SHA-256 digest of the text's UTF-8 bytes as 64 lower-case hex digits.
     */
    public static String computeSha256HexString(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(Character.forDigit((b >> 4) & 0xF, 16));
                hex.append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
