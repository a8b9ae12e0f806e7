/*
 * Turns a text into hex ciphertext, taking the cipher's algorithm, mode, padding and key all from
 * FrameUtils.
 */
package com.dh.bluelock.util;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts text with the cipher that FrameUtils names, under FrameUtils.defaultKey.
 */
public final class CryptoUtil {

    private CryptoUtil() {
    }

    /**
     * The text's bytes, filled with zeros to whole 16-byte blocks, encrypted and given in hex;
     * empty when the cipher fails.
     */
    public static String encrypt(String text) {
        // getBytes uses the platform's default charset.
        byte[] plain = text.getBytes();
        // Example: 20 bytes become 32 and 16 bytes stay 16; the zero-fill is done here, so the
        // cipher is always handed whole blocks.
        byte[] blocks = Arrays.copyOf(plain, (plain.length + 15) / 16 * 16);
        try {
            Cipher cipher = Cipher.getInstance(FrameUtils.getCipherAlgorithm() + "/"
                    + FrameUtils.getCipherMode() + "/" + FrameUtils.getCipherPadding());
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(FrameUtils.defaultKey, FrameUtils.getCipherAlgorithm()));
            return FrameUtils.bytesToHex(cipher.doFinal(blocks));
        } catch (GeneralSecurityException e) {
            return "";
        }
    }
}
