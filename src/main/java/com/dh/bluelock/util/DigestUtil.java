/*
 * Reduces a text to a short hex tag taken from its MD5.
 */
package com.dh.bluelock.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A short digest of a text, in hex.
 */
public final class DigestUtil {

    private DigestUtil() {
    }

    /**
     * The first 7 hex digits of the text's MD5, so that Integer.parseInt(answer, 16) takes it.
     */
    public static String digest(String text) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes());
            // Seven digits keep the value at most 0x0FFFFFFF, inside int range; eight digits could
            // go past Integer.MAX_VALUE.
            return FrameUtils.bytesToHex(md5).substring(0, 7);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
