package org.lsposed.hiddenapibypass;

import dalvik.system.VMRuntime;

/**
 * Stand-in for the hiddenapibypass library, whose served build cannot run on the JVM host
 * (Robolectric). It does the same work through the platform's own VMRuntime call.
 */
public final class HiddenApiBypass {
    private HiddenApiBypass() {
    }

    /** Exempts the given signature prefixes from the hidden API checks; false if that failed. */
    public static boolean addHiddenApiExemptions(String... signaturePrefixes) {
        try {
            VMRuntime.getRuntime().setHiddenApiExemptions(signaturePrefixes);
            return true;
        } catch (Throwable error) {
            return false;
        }
    }
}
