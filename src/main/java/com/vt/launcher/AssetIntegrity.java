package com.vt.launcher;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class AssetIntegrity {
    private AssetIntegrity() {
    }

    public static boolean matches(InputStream input, String expectedSha256) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] buffer = new byte[8192];
        int read;
        while ((read = input.read(buffer)) != -1) {
            digest.update(buffer, 0, read);
        }
        StringBuilder actual = new StringBuilder(64);
        for (byte value : digest.digest()) {
            // Masking stops negative bytes sign-extending: -1 becomes 255, written "ff".
            int unsigned = value & 0xff;
            actual.append(Character.forDigit(unsigned >>> 4, 16));
            actual.append(Character.forDigit(unsigned & 0x0f, 16));
        }
        // Comparison is case-sensitive and forDigit emits lowercase, so the expected value must be
        // 64 lowercase hex characters; null never matches.
        return actual.toString().equals(expectedSha256);
    }
}
