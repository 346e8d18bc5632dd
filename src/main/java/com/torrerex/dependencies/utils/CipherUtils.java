package com.torrerex.dependencies.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 digests as lower-case hex; null when the input can't be read. */
public class CipherUtils {
    private CipherUtils() {
    }

    public static String MD5(String text) {
        // Null text gives null. Empty text still gives a digest.
        if (text == null) return null;
        MessageDigest md = md5();
        md.update(text.getBytes(StandardCharsets.UTF_8));
        return hex(md.digest());
    }

    /**
     * A missing or unreadable file gives null.
     */
    public static String MD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return MD5(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** Reads the stream to its end and closes it. */
    public static String MD5(InputStream in) {
        MessageDigest md = md5();
        // The try closes the caller's stream, also when reading fails.
        try (InputStream s = in) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = s.read(buf)) > 0) md.update(buf, 0, n);
        } catch (IOException e) {
            return null;
        }
        return hex(md.digest());
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to throw.
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        // Masking widens the byte to 0..255, so -1 becomes 255 and prints as "ff".
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
