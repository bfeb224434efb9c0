package com.vt.launcher;

import android.os.Handler;
import android.os.Looper;

import com.vt.launcher.ui.VTTerminalState;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/** 承载 PTY 会话并暂存终端输出；生命周期由本单例拥有。 */
final class PtySessionManager {
    interface ExitListener {
        void onTerminalExit(int code, boolean stopped, boolean handedOff);
    }

    private static final PtySessionManager INSTANCE = new PtySessionManager();
    private static final int OUTPUT_LIMIT = 64 * 1024;
    // 进程退出后继续读取剩余输出的时间窗。
    private static final long EXIT_DRAIN_NANOS = 250_000_000L;

    private final Object lock = new Object();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TerminalTextBuffer transcript = new TerminalTextBuffer(OUTPUT_LIMIT);
    private WeakReference<ExitListener> exitListener = new WeakReference<>(null);
    private long handle;
    private long generation;
    private boolean active;
    private boolean detachOnSuccess;
    private boolean detachedCoreRunning;
    private boolean consoleVisible;
    private boolean stopping;
    private boolean publishScheduled;
    private AtomicBoolean currentExitRequested;
    private String terminalStatus = "等待启动";

    static PtySessionManager get() {
        return INSTANCE;
    }

    private PtySessionManager() {
    }

    void setExitListener(ExitListener listener) {
        synchronized (lock) {
            exitListener = new WeakReference<>(listener);
        }
    }

    void clearExitListener(ExitListener listener) {
        synchronized (lock) {
            if (exitListener.get() == listener) {
                exitListener.clear();
            }
        }
    }

    boolean isActive() {
        synchronized (lock) {
            return active;
        }
    }

    boolean isStopping() {
        synchronized (lock) {
            return stopping;
        }
    }

    boolean isCoreRunning() {
        synchronized (lock) {
            return active || detachedCoreRunning;
        }
    }

    boolean isConsoleVisible() {
        synchronized (lock) {
            return consoleVisible;
        }
    }

    void setConsoleVisible(boolean visible) {
        synchronized (lock) {
            consoleVisible = visible;
        }
    }

    void prepareConsole() {
        synchronized (lock) {
            transcript.clear();
            terminalStatus = "准备启动";
            stopping = false;
            publishNowLocked();
        }
    }

    void showFailure(String reason) {
        synchronized (lock) {
            terminalStatus = "启动失败";
            transcript.append("启动失败：" + reason + "\n");
            publishNowLocked();
        }
    }

    void start(String[] arguments, boolean handOffOnSuccess, int rows, int columns)
            throws IOException {
        final long localGeneration;
        final long localHandle;
        synchronized (lock) {
            if (handle != 0L) {
                throw new IOException("上一终端会话正在结束");
            }
            localGeneration = ++generation;
            transcript.clear();
            terminalStatus = "正在执行";
            stopping = false;
            publishScheduled = false;
            VTTerminalState.publish("", "", terminalStatus, false);
            try {
                localHandle = PtyBridge.start(arguments, columns, rows);
            } catch (Throwable error) {
                throw new IOException("无法创建 PTY 终端", error);
            }
            if (localHandle == 0L) {
                throw new IOException("无法创建 PTY 终端");
            }
            handle = localHandle;
            active = true;
            detachOnSuccess = handOffOnSuccess;
        }

        final AtomicBoolean exitRequested = new AtomicBoolean(false);
        final long sessionGeneration = localGeneration;
        final long sessionHandle = localHandle;
        final AtomicBoolean ptyOpenAfterExit = new AtomicBoolean(false);
        final CountDownLatch readerFinished = new CountDownLatch(1);
        synchronized (lock) {
            if (generation == sessionGeneration && handle == sessionHandle) {
                currentExitRequested = exitRequested;
            }
        }
        final Thread reader = new Thread(() -> readLoop(sessionHandle, sessionGeneration,
                exitRequested, ptyOpenAfterExit, readerFinished), "VT-PTY-Reader");
        final Thread waiter = new Thread(() -> waitLoop(sessionHandle, sessionGeneration,
                exitRequested, ptyOpenAfterExit, readerFinished), "VT-PTY-Waiter");
        boolean waiterStarted = false;
        try {
            // 先启动等待线程，确保退出检测不依赖读线程是否成功启动。
            waiter.start();
            waiterStarted = true;
            reader.start();
        } catch (Throwable error) {
            if (waiterStarted) {
                readerFinished.countDown();
                PtyBridge.signal(sessionHandle, 9);
            } else {
                abortUnstarted(sessionHandle, sessionGeneration);
            }
            throw new IOException("无法启动 PTY 会话线程", error);
        }
        synchronized (lock) {
            if (generation == sessionGeneration && handle == sessionHandle && active) {
                VTTerminalState.publish(transcript.snapshot(), transcript.snapshotStyles(),
                        terminalStatus, true);
            }
        }
    }

    private void abortUnstarted(long sessionHandle, long sessionGeneration) {
        boolean ownsHandle;
        synchronized (lock) {
            ownsHandle = generation == sessionGeneration && handle == sessionHandle;
            if (ownsHandle) {
                active = false;
                stopping = false;
            }
        }
        if (!ownsHandle) return;
        PtyBridge.signal(sessionHandle, 9);
        PtyBridge.close(sessionHandle);
        PtyBridge.waitFor(sessionHandle);
        synchronized (lock) {
            if (generation == sessionGeneration && handle == sessionHandle) {
                handle = 0L;
                detachOnSuccess = false;
                currentExitRequested = null;
            }
        }
    }

    boolean sendLine(String line) {
        return send((line == null ? "" : line) + "\n");
    }

    boolean send(String text) {
        synchronized (lock) {
            if (active && handle != 0L
                    && (currentExitRequested == null || !currentExitRequested.get())
                    && writeBytes(handle, text.getBytes(StandardCharsets.UTF_8)) >= 0) {
                return true;
            }
        }
        return false;
    }

    void resize(int rows, int columns) {
        synchronized (lock) {
            if (active && handle != 0L) {
                if (currentExitRequested == null || !currentExitRequested.get()) {
                    PtyBridge.resize(handle, Math.max(20, columns), Math.max(4, rows));
                }
            }
        }
    }

    void stop() {
        final long currentHandle;
        final long currentGeneration;
        final AtomicBoolean sessionExitRequested;
        synchronized (lock) {
            if (handle == 0L || (currentExitRequested != null && currentExitRequested.get())) return;
            if (!active) return;
            stopping = true;
            active = false;
            currentHandle = handle;
            currentGeneration = generation;
            sessionExitRequested = currentExitRequested;
            terminalStatus = "正在结束";
            writeBytes(currentHandle, new byte[] {3});
            PtyBridge.signal(currentHandle, 15);
        }
        new Thread(() -> {
            try {
                Thread.sleep(600L);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
                return;
            }
            synchronized (lock) {
                if (generation == currentGeneration && handle == currentHandle && stopping
                        && (sessionExitRequested == null || !sessionExitRequested.get())) {
                    PtyBridge.signal(currentHandle, 9);
                }
            }
        }, "VT-PTY-Stop").start();
        publishNow();
    }

    private void readLoop(long sessionHandle, long sessionGeneration,
            AtomicBoolean exitRequested, AtomicBoolean ptyOpenAfterExit,
            CountDownLatch readerFinished) {
        byte[] buffer = new byte[4096];
        Utf8StreamDecoder decoder = new Utf8StreamDecoder();
        long exitDrainDeadline = 0L;
        try {
            while (true) {
                boolean exitSeenBeforeAttempt = exitRequested.get();
                if (exitSeenBeforeAttempt) {
                    if (exitDrainDeadline == 0L) {
                        exitDrainDeadline = System.nanoTime() + EXIT_DRAIN_NANOS;
                    } else if (System.nanoTime() >= exitDrainDeadline) {
                        // 超过排空时间窗仍未读到结束，视为 PTY 在进程退出后仍保持打开。
                        ptyOpenAfterExit.set(true);
                        break;
                    }
                }
                synchronized (lock) {
                    if (generation != sessionGeneration || handle != sessionHandle) break;
                }
                int count = PtyBridge.read(sessionHandle, buffer);
                if (count < 0) break;
                if (count == 0) {
                    if (exitSeenBeforeAttempt) {
                        ptyOpenAfterExit.set(true);
                        break;
                    }
                    continue;
                }
                synchronized (lock) {
                    if (generation != sessionGeneration || handle != sessionHandle) break;
                }
                String decoded = decoder.decode(buffer, count, false);
                if (!decoded.isEmpty()) {
                    appendOutput(decoded, sessionHandle, sessionGeneration);
                }
            }
            String tail = decoder.decode(new byte[0], 0, true);
            if (!tail.isEmpty()) appendOutput(tail, sessionHandle, sessionGeneration);
        } finally {
            readerFinished.countDown();
        }
    }

    private void waitLoop(long sessionHandle, long sessionGeneration,
            AtomicBoolean exitRequested, AtomicBoolean ptyOpenAfterExit,
            CountDownLatch readerFinished) {
        int exitCode = PtyBridge.waitFor(sessionHandle);
        exitRequested.set(true);
        final boolean wasStopped;
        final boolean shouldDetach;
        synchronized (lock) {
            if (generation != sessionGeneration || handle != sessionHandle) return;
            active = false;
            wasStopped = stopping;
            shouldDetach = !wasStopped && exitCode == 0 && detachOnSuccess;
            stopping = false;
            terminalStatus = wasStopped ? "已结束" : exitCode == 0 ? "执行完成" : "进程已结束";
            publishNowLocked();
        }
        // 等待读线程结束后再决定是否转为后台核心运行。
        boolean interrupted = false;
        while (true) {
            try {
                readerFinished.await();
                break;
            } catch (InterruptedException ignored) {
                interrupted = true;
            }
        }
        if (interrupted) Thread.currentThread().interrupt();
        final boolean detached = shouldDetach && ptyOpenAfterExit.get();

        synchronized (lock) {
            if (generation != sessionGeneration || handle != sessionHandle) return;
            detachedCoreRunning = detached;
            transcript.append("\n\u001B[0m[进程已结束]\n");
            PtyBridge.close(sessionHandle);
            handle = 0L;
            detachOnSuccess = false;
            currentExitRequested = null;
            publishNowLocked();
        }
        mainHandler.post(() -> {
            ExitListener listener;
            synchronized (lock) {
                listener = exitListener.get();
            }
            if (listener != null) {
                listener.onTerminalExit(exitCode, wasStopped, detached);
            }
        });
    }

    private int writeBytes(long sessionHandle, byte[] input) {
        if (input.length == 0) return 0;
        try {
            return PtyBridge.write(sessionHandle, input, input.length);
        } catch (Throwable ignored) {
            return -1;
        }
    }

    private void appendOutput(String text, long sessionHandle, long sessionGeneration) {
        final boolean shouldPublish;
        synchronized (lock) {
            if (generation != sessionGeneration || handle != sessionHandle) return;
            transcript.append(text);
            shouldPublish = !publishScheduled;
            if (shouldPublish) publishScheduled = true;
        }
        if (shouldPublish) mainHandler.postDelayed(this::publishNow, 100L);
    }

    private void publishNow() {
        synchronized (lock) {
            publishNowLocked();
        }
    }

    private void publishNowLocked() {
        publishScheduled = false;
        VTTerminalState.publish(transcript.snapshot(), transcript.snapshotStyles(), terminalStatus, active);
    }

    /** 在读取线程中合并多字节 UTF-8 序列，避免逐字节追加造成乱码。 */
    private static final class Utf8StreamDecoder {
        private final CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE);
        private ByteBuffer input = ByteBuffer.allocate(8192);

        String decode(byte[] bytes, int length, boolean endOfInput) {
            if (length > input.remaining()) {
                ByteBuffer grown = ByteBuffer.allocate(input.position() + length + 4096);
                ((Buffer) input).flip();
                grown.put(input);
                input = grown;
            }
            if (length > 0) input.put(bytes, 0, length);
            ((Buffer) input).flip();
            CharBuffer output = CharBuffer.allocate(Math.max(64, input.remaining() * 2 + 8));
            while (true) {
                CoderResult result = decoder.decode(input, output, endOfInput);
                if (result.isOverflow()) {
                    CharBuffer grown = CharBuffer.allocate(output.capacity() * 2);
                    ((Buffer) output).flip();
                    grown.put(output);
                    output = grown;
                    continue;
                }
                if (result.isError()) {
                    try {
                        result.throwException();
                    } catch (CharacterCodingException ignored) {
                        ((Buffer) input).position(Math.min(input.limit(), input.position() + 1));
                        output.put('\uFFFD');
                    }
                    continue;
                }
                break;
            }
            input.compact();
            if (endOfInput) decoder.reset();
            ((Buffer) output).flip();
            return output.toString();
        }
    }

    /** 滚动缓冲中保留可见文本及每个 UTF-16 字符的样式。 */
    private static final class TerminalTextBuffer {
        private static final int NORMAL = 0;
        private static final int ESCAPE = 1;
        private static final int CSI = 2;
        private static final int OSC = 3;
        private static final int OSC_ESCAPE = 4;
        private static final int STYLE_BOLD = 1 << 9;
        private final int limit;
        private final StringBuilder output = new StringBuilder();
        private final StringBuilder styles = new StringBuilder();
        private final StringBuilder sequence = new StringBuilder();
        private int mode = NORMAL;
        private int foreground;
        private boolean bold;
        private boolean pendingCarriageReturn;

        TerminalTextBuffer(int limit) {
            this.limit = limit;
        }

        void clear() {
            output.setLength(0);
            styles.setLength(0);
            sequence.setLength(0);
            mode = NORMAL;
            foreground = 0;
            bold = false;
            pendingCarriageReturn = false;
        }

        void append(String text) {
            for (int i = 0; i < text.length(); i++) consume(text.charAt(i));
            trim();
        }

        String snapshot() {
            return output.toString();
        }

        String snapshotStyles() {
            return styles.toString();
        }

        private void consume(char value) {
            if (mode == ESCAPE) {
                if (value == '[') {
                    sequence.setLength(0);
                    mode = CSI;
                }
                else if (value == ']') mode = OSC;
                else mode = NORMAL;
                return;
            }
            if (mode == CSI) {
                if (value >= '@' && value <= '~') {
                    applyCsi(value, sequence.toString());
                    mode = NORMAL;
                } else if (sequence.length() < 32) {
                    sequence.append(value);
                }
                return;
            }
            if (mode == OSC) {
                if (value == '\u0007') mode = NORMAL;
                else if (value == '\u001B') mode = OSC_ESCAPE;
                return;
            }
            if (mode == OSC_ESCAPE) {
                mode = value == '\\' ? NORMAL : OSC;
                return;
            }
            if (pendingCarriageReturn && value != '\r') {
                pendingCarriageReturn = false;
                // CRLF（含 PTY 转换出的 CR CR LF）是正常换行；真正的覆盖式 CR 则刷新当前行而非追加。
                if (value == '\n') {
                    appendVisible('\n');
                    return;
                }
                clearCurrentLine();
            }
            if (value == '\u001B') mode = ESCAPE;
            else if (value == '\r') pendingCarriageReturn = true;
            else if (value == '\b' || value == '\u007F') {
                int length = output.length();
                if (length > 0 && output.charAt(length - 1) != '\n') {
                    output.deleteCharAt(length - 1);
                    styles.deleteCharAt(length - 1);
                }
            }
            else if (value == '\n' || value == '\t' || value >= 0x20) appendVisible(value);
        }

        private void applyCsi(char command, String parameters) {
            if (command == 'J' && (parameters.startsWith("2") || parameters.startsWith("3"))) {
                output.setLength(0);
                styles.setLength(0);
            } else if (command == 'K') {
                clearCurrentLine();
            } else if (command == 'm') {
                applySgr(parameters);
            }
        }

        private void applySgr(String parameters) {
            if (parameters.isEmpty()) {
                resetStyle();
                return;
            }
            String[] items = parameters.split(";", -1);
            for (int i = 0; i < items.length; i++) {
                int code = parseParameter(items[i], 0);
                if (code == 0) resetStyle();
                else if (code == 1) bold = true;
                else if (code == 22) bold = false;
                else if (code >= 30 && code <= 37) foreground = code - 29;
                else if (code == 39) foreground = 0;
                else if (code >= 90 && code <= 97) foreground = code - 81;
                else if (code == 38 && i + 2 < items.length
                        && parseParameter(items[i + 1], -1) == 5) {
                    int value = parseParameter(items[i + 2], -1);
                    if (value >= 0 && value <= 255) foreground = value + 1;
                    i += 2;
                }
            }
        }

        private static int parseParameter(String value, int fallback) {
            if (value.isEmpty()) return 0;
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException ignored) {
                return fallback;
            }
        }

        private void resetStyle() {
            foreground = 0;
            bold = false;
        }

        private void appendVisible(char value) {
            output.append(value);
            styles.append((char) ((bold ? STYLE_BOLD : 0) | foreground));
        }

        private void clearCurrentLine() {
            int lineStart = output.lastIndexOf("\n") + 1;
            output.delete(lineStart, output.length());
            styles.delete(lineStart, styles.length());
        }

        private void trim() {
            if (output.length() <= limit) return;
            int dropCount = output.length() - limit;
            int newline = output.indexOf("\n", dropCount);
            if (newline >= 0) dropCount = newline + 1;
            output.delete(0, dropCount);
            styles.delete(0, dropCount);
        }
    }
}
