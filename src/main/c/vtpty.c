/* PtyBridge 的 JNI 实现：在新的伪终端上运行入口程序并转发读写、尺寸与信号。 */
#define _GNU_SOURCE
#include <jni.h>

#include <errno.h>
#include <fcntl.h>
#include <poll.h>
#include <pty.h>
#include <pthread.h>
#include <signal.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <sys/ioctl.h>
#include <sys/wait.h>
#include <unistd.h>

/* 读取时等待输出的最长时间，需短于 PtySessionManager 的退出排空时间窗。 */
#define READ_WAIT_MS 100

typedef struct {
    pid_t pid;
    int fd;
    int waited;
    int closed;
    pthread_mutex_t lock;
} Session;

/* 句柄在 close 与 waitFor 都完成后才释放，二者的调用顺序不固定。 */
static void releaseIfDone(Session *session) {
    int done;
    pthread_mutex_lock(&session->lock);
    done = session->closed && session->waited;
    pthread_mutex_unlock(&session->lock);
    if (done) {
        pthread_mutex_destroy(&session->lock);
        free(session);
    }
}

JNIEXPORT jlong JNICALL Java_com_vt_launcher_PtyBridge_start(JNIEnv *env, jclass clazz,
        jobjectArray entrypoint, jint columns, jint rows) {
    jsize count = entrypoint == NULL ? 0 : (*env)->GetArrayLength(env, entrypoint);
    if (count <= 0) return 0;
    char **argv = calloc((size_t) count + 1, sizeof(char *));
    Session *session = calloc(1, sizeof(Session));
    jlong result = 0;
    jsize filled = 0;
    if (argv == NULL || session == NULL) goto done;
    for (; filled < count; filled++) {
        jstring item = (jstring) (*env)->GetObjectArrayElement(env, entrypoint, filled);
        if (item == NULL) goto done;
        const char *chars = (*env)->GetStringUTFChars(env, item, NULL);
        if (chars == NULL) goto done;
        argv[filled] = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, item, chars);
        (*env)->DeleteLocalRef(env, item);
        if (argv[filled] == NULL) goto done;
    }

    struct winsize size;
    memset(&size, 0, sizeof(size));
    size.ws_col = (unsigned short) columns;
    size.ws_row = (unsigned short) rows;
    // exec 成功时该管道随之关闭；失败时子进程写回 errno，父进程据此返回 0。
    int status[2];
    if (pipe2(status, O_CLOEXEC) != 0) goto done;
    int fd = -1;
    pid_t pid = forkpty(&fd, NULL, NULL, &size);
    if (pid == 0) {
        // 子进程：恢复默认信号处理后执行入口程序。
        sigset_t none;
        sigemptyset(&none);
        sigprocmask(SIG_SETMASK, &none, NULL);
        for (int sig = 1; sig < NSIG; sig++) signal(sig, SIG_DFL);
        execvp(argv[0], argv);
        int error = errno;
        ssize_t ignored = write(status[1], &error, sizeof(error));
        (void) ignored;
        _exit(127);
    }
    close(status[1]);
    int error = 0;
    ssize_t failed = pid < 0 ? 0 : read(status[0], &error, sizeof(error));
    close(status[0]);
    if (pid < 0) goto done;
    if (failed > 0) {
        waitpid(pid, NULL, 0);
        close(fd);
        goto done;
    }
    session->pid = pid;
    session->fd = fd;
    pthread_mutex_init(&session->lock, NULL);
    result = (jlong) (intptr_t) session;
    session = NULL;

done:
    for (jsize i = 0; i < filled && argv != NULL; i++) free(argv[i]);
    free(argv);
    free(session);
    return result;
}

JNIEXPORT jint JNICALL Java_com_vt_launcher_PtyBridge_read(JNIEnv *env, jclass clazz,
        jlong handle, jbyteArray output) {
    Session *session = (Session *) (intptr_t) handle;
    if (session == NULL || session->fd < 0 || output == NULL) return -1;
    struct pollfd wait = { session->fd, POLLIN, 0 };
    int ready = poll(&wait, 1, READ_WAIT_MS);
    if (ready == 0 || (ready < 0 && errno == EINTR)) return 0;
    if (ready < 0) return -1;
    jsize capacity = (*env)->GetArrayLength(env, output);
    char buffer[4096];
    ssize_t count = read(session->fd, buffer,
            capacity < (jsize) sizeof(buffer) ? (size_t) capacity : sizeof(buffer));
    if (count < 0 && (errno == EINTR || errno == EAGAIN)) return 0;
    // 从端全部关闭后主端读取得到 EIO，视为输出结束。
    if (count <= 0) return -1;
    (*env)->SetByteArrayRegion(env, output, 0, (jsize) count, (const jbyte *) buffer);
    return (jint) count;
}

JNIEXPORT jint JNICALL Java_com_vt_launcher_PtyBridge_write(JNIEnv *env, jclass clazz,
        jlong handle, jbyteArray input, jint length) {
    Session *session = (Session *) (intptr_t) handle;
    if (session == NULL || session->fd < 0 || input == NULL || length < 0) return -1;
    jbyte *bytes = (*env)->GetByteArrayElements(env, input, NULL);
    if (bytes == NULL) return -1;
    jint written = 0;
    while (written < length) {
        ssize_t count = write(session->fd, bytes + written, (size_t) (length - written));
        if (count < 0 && errno == EINTR) continue;
        if (count <= 0) {
            written = -1;
            break;
        }
        written += (jint) count;
    }
    (*env)->ReleaseByteArrayElements(env, input, bytes, JNI_ABORT);
    return written;
}

JNIEXPORT void JNICALL Java_com_vt_launcher_PtyBridge_resize(JNIEnv *env, jclass clazz,
        jlong handle, jint columns, jint rows) {
    Session *session = (Session *) (intptr_t) handle;
    if (session == NULL || session->fd < 0) return;
    struct winsize size;
    memset(&size, 0, sizeof(size));
    size.ws_col = (unsigned short) columns;
    size.ws_row = (unsigned short) rows;
    ioctl(session->fd, TIOCSWINSZ, &size);
}

JNIEXPORT jint JNICALL Java_com_vt_launcher_PtyBridge_waitFor(JNIEnv *env, jclass clazz,
        jlong handle) {
    Session *session = (Session *) (intptr_t) handle;
    if (session == NULL) return -1;
    int status = 0;
    pid_t result;
    do {
        result = waitpid(session->pid, &status, 0);
    } while (result < 0 && errno == EINTR);
    // 被信号结束时按 shell 惯例返回 128 + 信号值。
    int code = result < 0 ? -1 : WIFEXITED(status) ? WEXITSTATUS(status)
            : WIFSIGNALED(status) ? 128 + WTERMSIG(status) : -1;
    pthread_mutex_lock(&session->lock);
    session->waited = 1;
    pthread_mutex_unlock(&session->lock);
    releaseIfDone(session);
    return code;
}

JNIEXPORT void JNICALL Java_com_vt_launcher_PtyBridge_signal(JNIEnv *env, jclass clazz,
        jlong handle, jint sig) {
    Session *session = (Session *) (intptr_t) handle;
    if (session == NULL) return;
    pthread_mutex_lock(&session->lock);
    // 已回收的进程号可能被复用，不再发送。子进程是会话首进程，信号发给整个进程组。
    if (!session->waited && kill(-session->pid, sig) != 0) kill(session->pid, sig);
    pthread_mutex_unlock(&session->lock);
}

JNIEXPORT void JNICALL Java_com_vt_launcher_PtyBridge_close(JNIEnv *env, jclass clazz,
        jlong handle) {
    Session *session = (Session *) (intptr_t) handle;
    if (session == NULL) return;
    pthread_mutex_lock(&session->lock);
    if (session->fd >= 0) close(session->fd);
    session->fd = -1;
    session->closed = 1;
    pthread_mutex_unlock(&session->lock);
    releaseIfDone(session);
}
