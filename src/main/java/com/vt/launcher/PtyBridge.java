package com.vt.launcher;

final class PtyBridge {
    static {
        // If the library fails to load, class initialization throws, so every call here fails.
        System.loadLibrary("vtpty");
    }

    private PtyBridge() {
    }

    /**
     * The returned handle is passed to every other call.
     */
    static native long start(String[] entrypoint, int columns, int rows);

    static native int read(long handle, byte[] output);

    static native int write(long handle, byte[] input, int length);

    static native void resize(long handle, int columns, int rows);

    static native int waitFor(long handle);

    static native void signal(long handle, int signal);

    static native void close(long handle);
}
