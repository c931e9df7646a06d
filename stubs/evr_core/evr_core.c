/*
 * evr_core.c - a small working stand-in for the native core evr_core (own design).
 *
 * It exports the UniFFI-style C ABI that the Java bindings in uniffi.evr_core load through JNA, but
 * it is not the real core: loopback TCP takes the place of Tor, G.711 mu-law takes the place of the
 * real codec, and the handshake only checks that the joiner holds the invite's secret and derives a
 * shared 6-digit verification code (nothing is encrypted).
 *
 * Invite token: "evr1:" + lowercase hex of (u64 expiry in Unix seconds, big-endian || 16-byte random
 * secret || relay "host:port" in UTF-8).
 * Wire: the joiner sends "EVR1" + secret + its 16-byte nonce, the creator answers with its 16-byte
 * nonce; code = FNV-1a 64 (creator nonce || joiner nonce) mod 1000000, six digits. Then both ends
 * send frames [u16 length, big-endian][mu-law bytes]; a zero-length frame means hang-up.
 */
#define _GNU_SOURCE
#include <ctype.h>
#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <poll.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdatomic.h>
#include <stdbool.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

enum { PCM_FRAME_SAMPLES = 960, MAX_PACKET = 1275, MAX_RELAY = 255, SECRET_LEN = 16, NONCE_LEN = 16 };
enum { QUEUE_FRAMES = 32, INVITE_LIFETIME_S = 24 * 60 * 60 };
enum { CONNECT_TIMEOUT_MS = 30000, CONNECT_ATTEMPT_MS = 1000, RETRY_MS = 100, HANDSHAKE_TIMEOUT_MS = 10000 };
enum { FRAME_TIMEOUT_MS = 5000, SEND_TIMEOUT_MS = 5000, HANG_UP_LINGER_MS = 1000 };

enum phase { IDLE = 1, BOOTSTRAPPING_TOR, WAITING_FOR_PEER, CONNECTING, CONNECTED, RECONNECTING, ENDED, FAILED };
enum role { ROLE_CREATOR = 1, ROLE_JOINER = 2 };
enum core_api_error { CORE_INVALID_RELAY = 1, CORE_INVALID_INVITE, CORE_CLOCK_UNAVAILABLE, CORE_STATE_UNAVAILABLE };
enum audio_error { AUDIO_INVALID_PCM_LENGTH = 1, AUDIO_INVALID_DECODED_LENGTH, AUDIO_PACKET_TOO_LARGE,
                   AUDIO_CODEC_FAILURE, AUDIO_STATE_UNAVAILABLE };
enum session_error { SESSION_ALREADY_RUNNING = 1, SESSION_NOT_RUNNING, SESSION_INVALID_INVITE,
                     SESSION_AUDIO_BACKPRESSURE, SESSION_STATE_UNAVAILABLE, SESSION_RUNTIME_UNAVAILABLE };

/* ---- FFI types ------------------------------------------------------------------------------ */

typedef struct { uint64_t capacity; uint64_t len; uint8_t *data; } RustBuffer;
typedef struct { int32_t len; uint8_t *data; } ForeignBytes;
typedef struct { int8_t code; RustBuffer error_buf; } RustCallStatus;

typedef void (*observer_method)(uint64_t handle, RustBuffer arg, void *out_return, RustCallStatus *status);
typedef void (*observer_free)(uint64_t handle);
enum observer_slot { ON_STATE_CHANGED, ON_VERIFICATION_CODE, ON_AUDIO, ON_ERROR };
struct observer_vtable { observer_method methods[4]; observer_free uniffi_free; };

static struct observer_vtable observer_vtable;
static pthread_mutex_t vtable_lock = PTHREAD_MUTEX_INITIALIZER;

/* ---- buffers and big-endian serialization --------------------------------------------------- */

/* Every buffer that leaves this library is malloc'd here, so ffi_evr_core_rustbuffer_free frees it. */
static void put_bytes(RustBuffer *b, const void *src, size_t n) {
    if (b->len + n > b->capacity) {
        size_t cap = (b->len + n) * 2 + 16;
        uint8_t *data = realloc(b->data, cap);
        if (!data) abort();
        b->data = data;
        b->capacity = cap;
    }
    memcpy(b->data + b->len, src, n);
    b->len += n;
}

static void put_u16(RustBuffer *b, uint16_t v) { uint8_t x[2] = { v >> 8, v & 0xff }; put_bytes(b, x, 2); }
static void put_u32(RustBuffer *b, uint32_t v) { put_u16(b, v >> 16); put_u16(b, v & 0xffff); }
static void put_u64(RustBuffer *b, uint64_t v) { put_u32(b, v >> 32); put_u32(b, v & 0xffffffffu); }

static void put_string(RustBuffer *b, const char *s) { /* a string inside a record: i32 length + bytes */
    put_u32(b, (uint32_t)strlen(s));
    put_bytes(b, s, strlen(s));
}

static RustBuffer string_buffer(const char *s) { /* a top-level string: the bytes alone */
    RustBuffer b = { 0 };
    put_bytes(&b, s, strlen(s));
    return b;
}

static RustBuffer enum_buffer(int32_t value) {
    RustBuffer b = { 0 };
    put_u32(&b, (uint32_t)value);
    return b;
}

static uint16_t be16(const uint8_t *p) { return (uint16_t)(p[0] << 8 | p[1]); }
static uint32_t be32(const uint8_t *p) { return (uint32_t)be16(p) << 16 | be16(p + 2); }
static uint64_t be64(const uint8_t *p) { return (uint64_t)be32(p) << 32 | be32(p + 4); }
static void call_ok(RustCallStatus *st) { st->code = 0; st->error_buf = (RustBuffer){ 0 }; }

/* An error status: the i32 variant tag, then up to two u64 fields. */
static void raise_error(RustCallStatus *st, int32_t tag, int nfields, uint64_t f1, uint64_t f2) {
    RustBuffer b = { 0 };
    put_u32(&b, (uint32_t)tag);
    if (nfields > 0) put_u64(&b, f1);
    if (nfields > 1) put_u64(&b, f2);
    st->code = 1;
    st->error_buf = b;
}

static void raise_panic(RustCallStatus *st, const char *message) {
    st->code = 2;
    st->error_buf = string_buffer(message);
}

/* Reads a list<i16> (i32 count + samples); copies the samples only when count <= max. */
static bool read_pcm_list(RustBuffer b, int16_t *out, size_t max, size_t *count) {
    if (b.len < 4) return false;
    uint32_t n = be32(b.data);
    if ((uint64_t)n * 2 + 4 > b.len) return false;
    *count = n;
    for (size_t i = 0; i < n && n <= max; i++) out[i] = (int16_t)be16(b.data + 4 + 2 * i);
    return true;
}

/* ---- G.711 mu-law --------------------------------------------------------------------------- */

static uint8_t mulaw_encode(int16_t pcm) {
    int sample = pcm, sign = 0;
    if (sample < 0) { sample = -sample; sign = 0x80; }
    if (sample > 32635) sample = 32635;
    sample += 0x84;
    int exponent = 7;
    for (int mask = 0x4000; (sample & mask) == 0 && exponent > 0; mask >>= 1) exponent--;
    int mantissa = (sample >> (exponent + 3)) & 0x0f;
    return (uint8_t)~(sign | exponent << 4 | mantissa);
}

static int16_t mulaw_decode(uint8_t byte) {
    int u = ~byte & 0xff;
    int magnitude = (((u & 0x0f) << 3) + 0x84) << ((u & 0x70) >> 4);
    return (int16_t)((u & 0x80) ? 0x84 - magnitude : magnitude - 0x84);
}

static RustBuffer pcm_list_from_mulaw(const uint8_t *bytes, size_t n) {
    RustBuffer b = { 0 };
    put_u32(&b, (uint32_t)n);
    for (size_t i = 0; i < n; i++) put_u16(&b, (uint16_t)mulaw_decode(bytes[i]));
    return b;
}

/* ---- small helpers -------------------------------------------------------------------------- */

static bool random_bytes(uint8_t *out, size_t n) {
    int fd = open("/dev/urandom", O_RDONLY | O_CLOEXEC);
    size_t got = 0;
    while (fd >= 0 && got < n) {
        ssize_t k = read(fd, out + got, n - got);
        if (k <= 0 && errno != EINTR) break;
        if (k > 0) got += (size_t)k;
    }
    if (fd >= 0) close(fd);
    return got == n;
}

static int64_t now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (int64_t)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static uint64_t fnv1a64(const uint8_t *data, size_t n) {
    uint64_t h = 14695981039346656037ull;
    for (size_t i = 0; i < n; i++) h = (h ^ data[i]) * 1099511628211ull;
    return h;
}

/* An existing directory this process may write into. */
static bool directory_usable(RustBuffer b) {
    char path[4096];
    struct stat sb;
    if (b.len == 0 || b.len >= sizeof path || memchr(b.data, 0, b.len)) return false;
    memcpy(path, b.data, b.len);
    path[b.len] = 0;
    return stat(path, &sb) == 0 && S_ISDIR(sb.st_mode) && access(path, W_OK | X_OK) == 0;
}

/* ---- invites -------------------------------------------------------------------------------- */

struct invite {
    char relay[MAX_RELAY + 1], host[MAX_RELAY + 1], port[6];
    uint64_t expires_at;
    uint8_t secret[SECRET_LEN];
};

/* Accepts "host:port": printable bytes without spaces, a non-empty host, port 1-65535 after the last ':'. */
static bool parse_relay(const uint8_t *s, size_t n, struct invite *inv) {
    if (n == 0 || n > MAX_RELAY) return false;
    size_t colon = n;
    for (size_t i = 0; i < n; i++) {
        if (s[i] <= 0x20 || s[i] == 0x7f) return false;
        if (s[i] == ':') colon = i;
    }
    size_t digits = n - colon - 1;
    if (colon == n || colon == 0 || digits == 0 || digits > 5) return false;
    unsigned port = 0;
    for (size_t i = colon + 1; i < n; i++) {
        if (s[i] < '0' || s[i] > '9') return false;
        port = port * 10 + (s[i] - '0');
    }
    if (port < 1 || port > 65535) return false;
    memcpy(inv->relay, s, n);
    inv->relay[n] = 0;
    memcpy(inv->host, s, colon);
    inv->host[colon] = 0;
    snprintf(inv->port, sizeof inv->port, "%u", port);
    return true;
}

static int hex_value(uint8_t c) { return !isxdigit(c) ? -1 : isdigit(c) ? c - '0' : tolower(c) - 'a' + 10; }

/* Returns 0 or a CoreApiError tag. */
static int parse_invite(const uint8_t *token, size_t n, struct invite *inv) {
    uint8_t raw[8 + SECRET_LEN + MAX_RELAY];
    if (n < 5 || memcmp(token, "evr1:", 5) != 0 || (n - 5) % 2 != 0) return CORE_INVALID_INVITE;
    size_t raw_len = (n - 5) / 2;
    if (raw_len <= 8 + SECRET_LEN || raw_len > sizeof raw) return CORE_INVALID_INVITE;
    for (size_t i = 0; i < raw_len; i++) {
        int hi = hex_value(token[5 + 2 * i]), lo = hex_value(token[6 + 2 * i]);
        if (hi < 0 || lo < 0) return CORE_INVALID_INVITE;
        raw[i] = (uint8_t)(hi << 4 | lo);
    }
    if (!parse_relay(raw + 8 + SECRET_LEN, raw_len - 8 - SECRET_LEN, inv)) return CORE_INVALID_INVITE;
    inv->expires_at = be64(raw);
    memcpy(inv->secret, raw + 8, SECRET_LEN);
    time_t now = time(NULL);
    if (now == (time_t)-1) return CORE_CLOCK_UNAVAILABLE;
    return inv->expires_at <= (uint64_t)now ? CORE_INVALID_INVITE : 0;
}

/* The InviteSummary record: encoded token, relay, expiresAt. */
static RustBuffer invite_summary(const struct invite *inv) {
    uint8_t raw[8 + SECRET_LEN + MAX_RELAY];
    char token[5 + 2 * sizeof raw + 1] = "evr1:";
    size_t raw_len = 8 + SECRET_LEN + strlen(inv->relay);
    for (int i = 0; i < 8; i++) raw[i] = (uint8_t)(inv->expires_at >> (56 - 8 * i));
    memcpy(raw + 8, inv->secret, SECRET_LEN);
    memcpy(raw + 8 + SECRET_LEN, inv->relay, strlen(inv->relay));
    for (size_t i = 0; i < raw_len; i++) sprintf(token + 5 + 2 * i, "%02x", raw[i]);
    RustBuffer b = { 0 };
    put_string(&b, token);
    put_string(&b, inv->relay);
    put_u64(&b, inv->expires_at);
    return b;
}

/* ---- the observer (a foreign callback interface) -------------------------------------------- */

/* Calls one observer method; the argument buffer goes to Java, which frees it. */
static void observer_call(enum observer_slot slot, uint64_t handle, RustBuffer arg) {
    pthread_mutex_lock(&vtable_lock);
    observer_method method = observer_vtable.methods[slot];
    pthread_mutex_unlock(&vtable_lock);
    if (!method) { free(arg.data); return; }
    RustCallStatus status = { 0 };
    uint64_t out_return = 0;
    method(handle, arg, &out_return, &status);
    if (status.code != 0) free(status.error_buf.data); /* a Java exception: its message is dropped */
}

static void observer_release(uint64_t handle) {
    pthread_mutex_lock(&vtable_lock);
    observer_free release = observer_vtable.uniffi_free;
    pthread_mutex_unlock(&vtable_lock);
    if (release) release(handle);
}

/* ---- counted objects ------------------------------------------------------------------------ */

struct counted { atomic_long refs; };
struct audio_codec { struct counted hdr; };
struct voice_session { struct counted hdr; atomic_int phase; };

struct call;
struct mobile_session {
    struct counted hdr;
    pthread_mutex_t lock;
    struct call *call; /* the current call or NULL; guarded by lock, as are the two below */
    int threads;       /* call threads still running */
    bool released;     /* Java dropped its last reference */
};

static void *counted_new(size_t size) {
    struct counted *obj = calloc(1, size);
    if (!obj) abort();
    atomic_init(&obj->refs, 1);
    return obj;
}

static void *counted_clone(void *obj) { atomic_fetch_add(&((struct counted *)obj)->refs, 1); return obj; }

/* Lowers the count; true when that was the last reference. */
static bool counted_release(void *obj) { return atomic_fetch_sub(&((struct counted *)obj)->refs, 1) == 1; }
static void counted_free(void *obj) { if (counted_release(obj)) free(obj); }

/* ---- MobileSession: the call thread --------------------------------------------------------- */

enum step { STEP_OK, STEP_STOPPED, STEP_PEER_ENDED, STEP_BROKEN, STEP_RETRY };

struct call {
    struct mobile_session *session;
    uint64_t observer;
    int role;
    struct invite invite;
    int wake[2]; /* self-pipe: end() and send_pcm() write a byte to wake the call thread */
    char error[200];
    bool active, stop; /* these and the rest are guarded by session->lock */
    int phase;
    int queue_head, queue_count;
    uint16_t queue_len[QUEUE_FRAMES];
    uint8_t queue[QUEUE_FRAMES][MAX_PACKET];
};

static bool call_stopping(struct call *c) {
    pthread_mutex_lock(&c->session->lock);
    bool stop = c->stop;
    pthread_mutex_unlock(&c->session->lock);
    return stop;
}

static void call_wake(struct call *c) { ssize_t ignored = write(c->wake[1], "", 1); (void)ignored; }

static int broken(struct call *c, const char *fmt, ...) {
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(c->error, sizeof c->error, fmt, ap);
    va_end(ap);
    return STEP_BROKEN;
}

/* Waits for events on fd (fd < 0: just sleeps) or a wake-up.
 * Returns 1 when fd is ready, 0 on timeout or a plain wake-up, -1 when the call must stop. */
static int wait_fd(struct call *c, int fd, short events, int timeout_ms) {
    struct pollfd p[2] = { { c->wake[0], POLLIN, 0 }, { fd, events, 0 } };
    int n = poll(p, 2, timeout_ms);
    char drain[64];
    if (n > 0 && p[0].revents)
        while (read(c->wake[0], drain, sizeof drain) > 0) continue;
    if (call_stopping(c)) return -1;
    return n > 0 && p[1].revents ? 1 : 0;
}

static void report_phase(struct call *c, int phase) {
    pthread_mutex_lock(&c->session->lock);
    bool skip = c->stop && phase != ENDED; /* after end(), only ENDED is still reported */
    if (!skip) {
        c->phase = phase;
        if (phase == ENDED || phase == FAILED) c->active = false;
    }
    pthread_mutex_unlock(&c->session->lock);
    if (!skip) observer_call(ON_STATE_CHANGED, c->observer, enum_buffer(phase));
}

static int read_full(struct call *c, int fd, uint8_t *buf, size_t n, int timeout_ms) {
    int64_t deadline = now_ms() + timeout_ms;
    for (size_t got = 0; got < n;) {
        int64_t left = deadline - now_ms();
        if (left <= 0) return broken(c, "timed out waiting for the peer");
        int w = wait_fd(c, fd, POLLIN, (int)left);
        if (w < 0) return STEP_STOPPED;
        if (w == 0) continue;
        ssize_t k = recv(fd, buf + got, n - got, 0);
        if (k == 0) return STEP_PEER_ENDED;
        if (k < 0 && errno != EAGAIN && errno != EINTR) return broken(c, "receive failed: %s", strerror(errno));
        if (k > 0) got += (size_t)k;
    }
    return STEP_OK;
}

static int send_all(struct call *c, int fd, const uint8_t *buf, size_t n) {
    int64_t deadline = now_ms() + SEND_TIMEOUT_MS;
    for (size_t sent = 0; sent < n;) {
        ssize_t k = send(fd, buf + sent, n - sent, MSG_NOSIGNAL);
        if (k > 0) { sent += (size_t)k; continue; }
        if (errno != EAGAIN && errno != EINTR) return broken(c, "send failed: %s", strerror(errno));
        int64_t left = deadline - now_ms();
        if (left <= 0) return broken(c, "timed out sending to the peer");
        if (wait_fd(c, fd, POLLOUT, (int)left) < 0) return STEP_STOPPED;
    }
    return STEP_OK;
}

static struct addrinfo *resolve_relay(const struct invite *inv, bool passive) {
    struct addrinfo *list = NULL, hints = { .ai_family = AF_UNSPEC, .ai_socktype = SOCK_STREAM };
    hints.ai_flags = passive ? AI_PASSIVE : 0;
    return getaddrinfo(inv->host, inv->port, &hints, &list) == 0 ? list : NULL;
}

/* CREATOR: listens on the relay and accepts one peer, until end() or the invite expires. */
static int accept_peer(struct call *c, int *out_fd) {
    struct addrinfo *list = resolve_relay(&c->invite, true);
    if (!list) return broken(c, "cannot resolve relay %s", c->invite.relay);
    int listener = -1, saved_errno = 0, one = 1, result;
    for (struct addrinfo *a = list; a && listener < 0; a = a->ai_next) {
        listener = socket(a->ai_family, SOCK_STREAM | SOCK_NONBLOCK | SOCK_CLOEXEC, 0);
        if (listener < 0) continue;
        setsockopt(listener, SOL_SOCKET, SO_REUSEADDR, &one, sizeof one);
        if (bind(listener, a->ai_addr, a->ai_addrlen) != 0 || listen(listener, 1) != 0) {
            saved_errno = errno;
            close(listener);
            listener = -1;
        }
    }
    freeaddrinfo(list);
    if (listener < 0) return broken(c, "cannot listen on %s: %s", c->invite.relay, strerror(saved_errno));
    report_phase(c, WAITING_FOR_PEER);
    for (;;) {
        int w = wait_fd(c, listener, POLLIN, 1000);
        int fd = w > 0 ? accept4(listener, NULL, NULL, SOCK_NONBLOCK | SOCK_CLOEXEC) : -1;
        if (w < 0) {
            result = STEP_STOPPED;
        } else if (fd >= 0) {
            *out_fd = fd;
            result = STEP_OK;
        } else if ((uint64_t)time(NULL) >= c->invite.expires_at) {
            result = broken(c, "no peer joined before the invite expired");
        } else {
            continue;
        }
        break;
    }
    close(listener);
    return result;
}

/* Connecting to a free loopback port can meet itself (TCP simultaneous open); that is no peer. */
static bool is_self_connection(int fd) {
    struct sockaddr_storage local, peer;
    socklen_t local_len = sizeof local, peer_len = sizeof peer;
    return getsockname(fd, (struct sockaddr *)&local, &local_len) == 0
           && getpeername(fd, (struct sockaddr *)&peer, &peer_len) == 0 && local_len == peer_len
           && memcmp(&local, &peer, local_len) == 0;
}

static int try_connect(struct call *c, int *out_fd, int64_t deadline) {
    struct addrinfo *list = resolve_relay(&c->invite, false);
    int result = STEP_RETRY;
    for (struct addrinfo *a = list; a && result == STEP_RETRY; a = a->ai_next) {
        int fd = socket(a->ai_family, SOCK_STREAM | SOCK_NONBLOCK | SOCK_CLOEXEC, 0), w = 1, err = 0;
        if (fd < 0) continue;
        socklen_t len = sizeof err;
        int64_t left = deadline - now_ms();
        if (connect(fd, a->ai_addr, a->ai_addrlen) != 0 && (err = errno) == EINPROGRESS) {
            w = wait_fd(c, fd, POLLOUT, left <= 0 ? 0 : left < CONNECT_ATTEMPT_MS ? (int)left : CONNECT_ATTEMPT_MS);
            if (w == 1) getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &len);
        }
        if (w < 0) result = STEP_STOPPED;
        else if (w == 1 && err == 0 && !is_self_connection(fd)) result = STEP_OK;
        if (result == STEP_OK) *out_fd = fd;
        else close(fd);
    }
    if (list) freeaddrinfo(list);
    return result;
}

/* JOINER: connects to the relay, retrying every RETRY_MS until end() or CONNECT_TIMEOUT_MS. */
static int connect_peer(struct call *c, int *out_fd) {
    report_phase(c, CONNECTING);
    int64_t deadline = now_ms() + CONNECT_TIMEOUT_MS;
    for (;;) {
        int r = try_connect(c, out_fd, deadline);
        if (r != STEP_RETRY) return r;
        if (now_ms() >= deadline)
            return broken(c, "could not reach %s within %d s", c->invite.relay, CONNECT_TIMEOUT_MS / 1000);
        if (wait_fd(c, -1, 0, RETRY_MS) < 0) return STEP_STOPPED;
    }
}

static int handshake(struct call *c, int fd) {
    uint8_t mine[NONCE_LEN], hello[4 + SECRET_LEN + NONCE_LEN], nonces[2 * NONCE_LEN]; /* creator's, joiner's */
    if (!random_bytes(mine, sizeof mine)) return broken(c, "cannot read /dev/urandom");
    int r;
    if (c->role == ROLE_JOINER) {
        memcpy(hello, "EVR1", 4);
        memcpy(hello + 4, c->invite.secret, SECRET_LEN);
        memcpy(hello + 4 + SECRET_LEN, mine, NONCE_LEN);
        r = send_all(c, fd, hello, sizeof hello);
        if (r == STEP_OK) r = read_full(c, fd, nonces, NONCE_LEN, HANDSHAKE_TIMEOUT_MS);
        memcpy(nonces + NONCE_LEN, mine, NONCE_LEN);
    } else {
        r = read_full(c, fd, hello, sizeof hello, HANDSHAKE_TIMEOUT_MS);
        if (r == STEP_OK && (memcmp(hello, "EVR1", 4) != 0 || memcmp(hello + 4, c->invite.secret, SECRET_LEN) != 0))
            return broken(c, "the peer does not hold this invite");
        if (r == STEP_OK) r = send_all(c, fd, mine, NONCE_LEN);
        memcpy(nonces, mine, NONCE_LEN);
        memcpy(nonces + NONCE_LEN, hello + 4 + SECRET_LEN, NONCE_LEN);
    }
    if (r == STEP_PEER_ENDED) return broken(c, "the peer closed the connection during the handshake");
    if (r != STEP_OK) return r;
    char code[8];
    snprintf(code, sizeof code, "%06u", (unsigned)(fnv1a64(nonces, sizeof nonces) % 1000000));
    observer_call(ON_VERIFICATION_CODE, c->observer, string_buffer(code));
    return STEP_OK;
}

/* Sends every queued frame as [u16 length][mu-law bytes]. */
static int flush_queue(struct call *c, int fd) {
    uint8_t frame[2 + MAX_PACKET];
    for (;;) {
        pthread_mutex_lock(&c->session->lock);
        uint16_t n = c->queue_count ? c->queue_len[c->queue_head] : 0;
        if (n) {
            memcpy(frame + 2, c->queue[c->queue_head], n);
            c->queue_head = (c->queue_head + 1) % QUEUE_FRAMES;
            c->queue_count--;
        }
        pthread_mutex_unlock(&c->session->lock);
        if (!n) return STEP_OK;
        frame[0] = n >> 8;
        frame[1] = n & 0xff;
        int r = send_all(c, fd, frame, 2u + n);
        if (r != STEP_OK) return r;
    }
}

/* CONNECTED: sends queued audio and hands received frames to on_audio, until hang-up or end(). */
static int talk(struct call *c, int fd) {
    uint8_t header[2], body[MAX_PACKET];
    for (;;) {
        int r = flush_queue(c, fd);
        if (r != STEP_OK) return r;
        int w = wait_fd(c, fd, POLLIN, -1);
        if (w < 0) return STEP_STOPPED;
        if (w == 0) continue;
        if ((r = read_full(c, fd, header, 2, FRAME_TIMEOUT_MS)) != STEP_OK) return r;
        uint16_t n = be16(header);
        if (n == 0) return STEP_PEER_ENDED;
        if (n > MAX_PACKET) return broken(c, "the peer sent a frame of %u bytes", n);
        if ((r = read_full(c, fd, body, n, FRAME_TIMEOUT_MS)) != STEP_OK) return r;
        observer_call(ON_AUDIO, c->observer, pcm_list_from_mulaw(body, n));
    }
}

/* Sends the hang-up frame, then reads until the peer closes, so that our close sends no reset. */
static void hang_up(int fd) {
    static const uint8_t bye[2] = { 0, 0 };
    uint8_t sink[512];
    if (send(fd, bye, sizeof bye, MSG_NOSIGNAL) != (ssize_t)sizeof bye) return;
    shutdown(fd, SHUT_WR);
    int64_t deadline = now_ms() + HANG_UP_LINGER_MS;
    for (int64_t left; (left = deadline - now_ms()) > 0;) {
        struct pollfd p = { fd, POLLIN, 0 };
        if (poll(&p, 1, (int)left) <= 0) break;
        ssize_t k = recv(fd, sink, sizeof sink, 0);
        if (k == 0 || (k < 0 && errno != EAGAIN && errno != EINTR)) break;
    }
}

static void session_destroy(struct mobile_session *s) { pthread_mutex_destroy(&s->lock); free(s); }

static void *call_main(void *arg) {
    struct call *c = arg;
    struct mobile_session *s = c->session;
    int fd = -1;
    bool connected = false;
    report_phase(c, BOOTSTRAPPING_TOR);
    int r = c->role == ROLE_CREATOR ? accept_peer(c, &fd) : connect_peer(c, &fd);
    if (r == STEP_OK) r = handshake(c, fd);
    if (r == STEP_OK) {
        report_phase(c, CONNECTED);
        connected = true;
        r = talk(c, fd);
    }
    if (r == STEP_STOPPED && connected) hang_up(fd);
    if (fd >= 0) close(fd);
    if (r == STEP_BROKEN && !call_stopping(c)) {
        observer_call(ON_ERROR, c->observer, string_buffer(c->error));
        report_phase(c, FAILED);
    } else {
        report_phase(c, ENDED);
    }
    pthread_mutex_lock(&s->lock);
    if (s->call == c) s->call = NULL;
    bool destroy = --s->threads == 0 && s->released;
    pthread_mutex_unlock(&s->lock);
    close(c->wake[0]);
    close(c->wake[1]);
    observer_release(c->observer);
    free(c);
    if (destroy) session_destroy(s);
    return NULL;
}

/* Tells the current call, if active, to stop. The caller holds s->lock. */
static void stop_call_locked(struct mobile_session *s) {
    struct call *c = s->call;
    if (c && c->active) {
        c->active = false;
        c->stop = true;
        call_wake(c);
    }
}

/* Drops one reference; at zero the session stops its call and is freed once no call thread runs. */
static void session_release(struct mobile_session *s) {
    if (!counted_release(s)) return;
    pthread_mutex_lock(&s->lock);
    s->released = true;
    stop_call_locked(s);
    bool destroy = s->threads == 0;
    pthread_mutex_unlock(&s->lock);
    if (destroy) session_destroy(s);
}

/* Starts a call thread; returns 0 or a MobileSessionError tag. The caller holds s->lock. */
static int launch_call_locked(struct mobile_session *s, const struct invite *inv, int role, uint64_t observer) {
    struct call *c = calloc(1, sizeof *c);
    pthread_t thread;
    if (!c) return SESSION_RUNTIME_UNAVAILABLE;
    c->session = s;
    c->observer = observer;
    c->role = role;
    c->invite = *inv;
    c->active = true;
    c->phase = IDLE;
    if (pipe2(c->wake, O_NONBLOCK | O_CLOEXEC) != 0) { free(c); return SESSION_RUNTIME_UNAVAILABLE; }
    if (pthread_create(&thread, NULL, call_main, c) != 0) {
        close(c->wake[0]);
        close(c->wake[1]);
        free(c);
        return SESSION_RUNTIME_UNAVAILABLE;
    }
    pthread_detach(thread);
    s->call = c;
    s->threads++;
    return 0;
}

/* ---- exported: RustBuffer ------------------------------------------------------------------- */

RustBuffer ffi_evr_core_rustbuffer_alloc(uint64_t size, RustCallStatus *st) {
    call_ok(st);
    RustBuffer b = { size, size, size <= INT32_MAX ? calloc(size ? size : 1, 1) : NULL };
    if (!b.data) raise_panic(st, "rustbuffer_alloc: cannot allocate");
    return b.data ? b : (RustBuffer){ 0 };
}

void ffi_evr_core_rustbuffer_free(RustBuffer buf, RustCallStatus *st) { call_ok(st); free(buf.data); }

RustBuffer ffi_evr_core_rustbuffer_from_bytes(ForeignBytes bytes, RustCallStatus *st) {
    RustBuffer b = ffi_evr_core_rustbuffer_alloc(bytes.len > 0 ? (uint64_t)bytes.len : 0, st);
    if (st->code == 0 && bytes.len > 0) memcpy(b.data, bytes.data, (size_t)bytes.len);
    return b;
}

RustBuffer ffi_evr_core_rustbuffer_reserve(RustBuffer buf, uint64_t additional, RustCallStatus *st) {
    call_ok(st);
    uint64_t needed = buf.len + additional;
    if (needed <= buf.capacity) return buf;
    uint8_t *data = needed <= INT32_MAX ? realloc(buf.data, needed ? needed : 1) : NULL;
    if (!data) { raise_panic(st, "rustbuffer_reserve: cannot allocate"); return buf; }
    buf.data = data;
    buf.capacity = needed;
    return buf;
}

/* ---- exported: contract version and checksums (16-bit patterns of the Java shorts) ----------- */

uint32_t ffi_evr_core_uniffi_contract_version(void) { return 29; }

#define CHECKSUM(name, value) \
    uint16_t uniffi_evr_core_checksum_##name(void) { return (uint16_t)(value); }
CHECKSUM(func_create_invite, 11628)
CHECKSUM(func_inspect_invite, 32453)
CHECKSUM(method_audiocodec_decode_packet, 8261)
CHECKSUM(method_audiocodec_encode_pcm, 6656)
CHECKSUM(method_mobilesession_end, 24880)
CHECKSUM(method_mobilesession_is_active, -29866)
CHECKSUM(method_mobilesession_send_pcm, 32276)
CHECKSUM(method_mobilesession_start, -6273)
CHECKSUM(method_sessionobserver_on_state_changed, -9810)
CHECKSUM(method_sessionobserver_on_verification_code, 15874)
CHECKSUM(method_sessionobserver_on_audio, -9585)
CHECKSUM(method_sessionobserver_on_error, 25047)
CHECKSUM(method_voicesession_begin_bootstrap, -3193)
CHECKSUM(method_voicesession_begin_connecting, -13053)
CHECKSUM(method_voicesession_begin_reconnecting, -21389)
CHECKSUM(method_voicesession_end, -21204)
CHECKSUM(method_voicesession_fail, 7439)
CHECKSUM(method_voicesession_mark_connected, 4939)
CHECKSUM(method_voicesession_phase, 9094)
CHECKSUM(method_voicesession_wait_for_peer, 23006)
CHECKSUM(constructor_audiocodec_new, -29202)
CHECKSUM(constructor_mobilesession_new, -4723)
CHECKSUM(constructor_voicesession_new, 3102)

/* ---- exported: invites ---------------------------------------------------------------------- */

RustBuffer uniffi_evr_core_fn_func_create_invite(RustBuffer relay, RustCallStatus *st) {
    call_ok(st);
    struct invite inv = { 0 };
    bool relay_ok = parse_relay(relay.data, relay.len, &inv);
    free(relay.data);
    time_t now = time(NULL);
    if (!relay_ok) raise_error(st, CORE_INVALID_RELAY, 0, 0, 0);
    else if (now == (time_t)-1) raise_error(st, CORE_CLOCK_UNAVAILABLE, 0, 0, 0);
    else if (!random_bytes(inv.secret, SECRET_LEN)) raise_panic(st, "cannot read /dev/urandom");
    if (st->code != 0) return (RustBuffer){ 0 };
    inv.expires_at = (uint64_t)now + INVITE_LIFETIME_S;
    return invite_summary(&inv);
}

RustBuffer uniffi_evr_core_fn_func_inspect_invite(RustBuffer token, RustCallStatus *st) {
    call_ok(st);
    struct invite inv = { 0 };
    int err = parse_invite(token.data, token.len, &inv);
    free(token.data);
    if (!err) return invite_summary(&inv);
    raise_error(st, err, 0, 0, 0);
    return (RustBuffer){ 0 };
}

/* ---- exported: AudioCodec ------------------------------------------------------------------- */

void *uniffi_evr_core_fn_constructor_audiocodec_new(RustCallStatus *st) {
    call_ok(st);
    return counted_new(sizeof(struct audio_codec));
}

void *uniffi_evr_core_fn_clone_audiocodec(void *ptr, RustCallStatus *st) { call_ok(st); return counted_clone(ptr); }
void uniffi_evr_core_fn_free_audiocodec(void *ptr, RustCallStatus *st) { call_ok(st); counted_free(ptr); }

RustBuffer uniffi_evr_core_fn_method_audiocodec_encode_pcm(void *ptr, RustBuffer pcm, RustCallStatus *st) {
    call_ok(st);
    int16_t samples[PCM_FRAME_SAMPLES];
    size_t count = 0;
    RustBuffer out = { 0 };
    if (!read_pcm_list(pcm, samples, PCM_FRAME_SAMPLES, &count)) {
        raise_panic(st, "encode_pcm: malformed list<i16>");
    } else if (count != PCM_FRAME_SAMPLES) {
        raise_error(st, AUDIO_INVALID_PCM_LENGTH, 2, PCM_FRAME_SAMPLES, count);
    } else {
        uint8_t encoded[PCM_FRAME_SAMPLES];
        for (size_t i = 0; i < count; i++) encoded[i] = mulaw_encode(samples[i]);
        put_u32(&out, PCM_FRAME_SAMPLES); /* bytes: i32 length + the mu-law bytes */
        put_bytes(&out, encoded, sizeof encoded);
    }
    free(pcm.data);
    uniffi_evr_core_fn_free_audiocodec(ptr, &(RustCallStatus){ 0 });
    return out;
}

RustBuffer uniffi_evr_core_fn_method_audiocodec_decode_packet(void *ptr, RustBuffer packet, RustCallStatus *st) {
    call_ok(st);
    RustBuffer out = { 0 };
    uint32_t n = packet.len >= 4 ? be32(packet.data) : 0;
    if (packet.len < 4 || (uint64_t)n + 4 > packet.len) raise_panic(st, "decode_packet: malformed bytes");
    else if (n > MAX_PACKET) raise_error(st, AUDIO_PACKET_TOO_LARGE, 1, n, 0);
    else if (n == 0) raise_error(st, AUDIO_CODEC_FAILURE, 0, 0, 0);
    else if (n != PCM_FRAME_SAMPLES) raise_error(st, AUDIO_INVALID_DECODED_LENGTH, 2, PCM_FRAME_SAMPLES, n);
    else out = pcm_list_from_mulaw(packet.data + 4, n); /* one sample per byte */
    free(packet.data);
    uniffi_evr_core_fn_free_audiocodec(ptr, &(RustCallStatus){ 0 });
    return out;
}

/* ---- exported: VoiceSession ----------------------------------------------------------------- */

void *uniffi_evr_core_fn_constructor_voicesession_new(RustCallStatus *st) {
    call_ok(st);
    struct voice_session *v = counted_new(sizeof *v);
    atomic_init(&v->phase, IDLE);
    return v;
}

void *uniffi_evr_core_fn_clone_voicesession(void *ptr, RustCallStatus *st) { call_ok(st); return counted_clone(ptr); }
void uniffi_evr_core_fn_free_voicesession(void *ptr, RustCallStatus *st) { call_ok(st); counted_free(ptr); }

RustBuffer uniffi_evr_core_fn_method_voicesession_phase(void *ptr, RustCallStatus *st) {
    RustBuffer out = enum_buffer(atomic_load(&((struct voice_session *)ptr)->phase));
    uniffi_evr_core_fn_free_voicesession(ptr, st);
    return out;
}

#define VOICE_TRANSITION(name, new_phase)                                               \
    void uniffi_evr_core_fn_method_voicesession_##name(void *ptr, RustCallStatus *st) { \
        atomic_store(&((struct voice_session *)ptr)->phase, new_phase);                 \
        uniffi_evr_core_fn_free_voicesession(ptr, st);                                  \
    }
VOICE_TRANSITION(begin_bootstrap, BOOTSTRAPPING_TOR)
VOICE_TRANSITION(wait_for_peer, WAITING_FOR_PEER)
VOICE_TRANSITION(begin_connecting, CONNECTING)
VOICE_TRANSITION(mark_connected, CONNECTED)
VOICE_TRANSITION(begin_reconnecting, RECONNECTING)
VOICE_TRANSITION(end, ENDED)
VOICE_TRANSITION(fail, FAILED)

/* ---- exported: SessionObserver -------------------------------------------------------------- */

void uniffi_evr_core_fn_init_callback_vtable_sessionobserver(const struct observer_vtable *vtable) {
    pthread_mutex_lock(&vtable_lock);
    observer_vtable = *vtable; /* copied: the Java structure's memory is not ours to keep */
    pthread_mutex_unlock(&vtable_lock);
}

/* No native observer objects exist here: such a "pointer" is taken to be a foreign handle, so
 * clone/free keep it as it is and the methods forward to the registered vtable. */
void *uniffi_evr_core_fn_clone_sessionobserver(void *ptr, RustCallStatus *st) { call_ok(st); return ptr; }
void uniffi_evr_core_fn_free_sessionobserver(void *ptr, RustCallStatus *st) { (void)ptr; call_ok(st); }

#define OBSERVER_METHOD(name, slot)                                                                          \
    void uniffi_evr_core_fn_method_sessionobserver_##name(void *ptr, RustBuffer arg, RustCallStatus *st) { \
        call_ok(st);                                                                                         \
        observer_call(slot, (uint64_t)(uintptr_t)ptr, arg);                                                  \
    }
OBSERVER_METHOD(on_state_changed, ON_STATE_CHANGED)
OBSERVER_METHOD(on_verification_code, ON_VERIFICATION_CODE)
OBSERVER_METHOD(on_audio, ON_AUDIO)
OBSERVER_METHOD(on_error, ON_ERROR)

/* ---- exported: MobileSession ---------------------------------------------------------------- */

void *uniffi_evr_core_fn_constructor_mobilesession_new(RustCallStatus *st) {
    call_ok(st);
    struct mobile_session *s = counted_new(sizeof *s);
    pthread_mutex_init(&s->lock, NULL);
    return s;
}

void *uniffi_evr_core_fn_clone_mobilesession(void *ptr, RustCallStatus *st) { call_ok(st); return counted_clone(ptr); }
void uniffi_evr_core_fn_free_mobilesession(void *ptr, RustCallStatus *st) { call_ok(st); session_release(ptr); }

/* start(invite, role, state_dir, cache_dir, observer): the observer pointer's value is its handle. */
void uniffi_evr_core_fn_method_mobilesession_start(void *ptr, RustBuffer invite, RustBuffer role, RustBuffer state_dir,
                                                   RustBuffer cache_dir, void *observer, RustCallStatus *st) {
    call_ok(st);
    struct mobile_session *s = ptr;
    uint64_t handle = (uint64_t)(uintptr_t)observer;
    struct invite inv = { 0 };
    int role_value = role.len == 4 ? (int)be32(role.data) : 0, err;
    bool invite_ok = parse_invite(invite.data, invite.len, &inv) == 0;
    bool dirs_ok = directory_usable(state_dir) && directory_usable(cache_dir);
    free(invite.data); /* argument buffers are ours to free */
    free(role.data);
    free(state_dir.data);
    free(cache_dir.data);

    pthread_mutex_lock(&s->lock);
    if (role_value != ROLE_CREATOR && role_value != ROLE_JOINER) err = -1;
    else if (s->call && s->call->active) err = SESSION_ALREADY_RUNNING;
    else if (!invite_ok) err = SESSION_INVALID_INVITE;
    else if (!dirs_ok) err = SESSION_STATE_UNAVAILABLE;
    else err = launch_call_locked(s, &inv, role_value, handle);
    pthread_mutex_unlock(&s->lock);

    if (err < 0) raise_panic(st, "start: invalid EndpointRole");
    else if (err > 0) raise_error(st, err, 0, 0, 0);
    if (err) observer_release(handle); /* a running call thread releases it when it is done */
    session_release(s);
}

void uniffi_evr_core_fn_method_mobilesession_send_pcm(void *ptr, RustBuffer pcm, RustCallStatus *st) {
    call_ok(st);
    struct mobile_session *s = ptr;
    int16_t samples[MAX_PACKET];
    size_t count = 0;
    bool pcm_ok = read_pcm_list(pcm, samples, MAX_PACKET, &count) && count > 0 && count <= MAX_PACKET;
    int err = 0;
    free(pcm.data);
    pthread_mutex_lock(&s->lock);
    struct call *c = s->call;
    if (!c || !c->active || c->phase != CONNECTED) {
        err = SESSION_NOT_RUNNING;
    } else if (!pcm_ok) {
        err = -1;
    } else if (c->queue_count == QUEUE_FRAMES) {
        err = SESSION_AUDIO_BACKPRESSURE;
    } else {
        int slot = (c->queue_head + c->queue_count) % QUEUE_FRAMES;
        for (size_t i = 0; i < count; i++) c->queue[slot][i] = mulaw_encode(samples[i]);
        c->queue_len[slot] = (uint16_t)count;
        c->queue_count++;
        call_wake(c);
    }
    pthread_mutex_unlock(&s->lock);
    if (err < 0) raise_panic(st, "send_pcm: a frame must hold 1 to 1275 samples");
    else if (err > 0) raise_error(st, err, 0, 0, 0);
    session_release(s);
}

void uniffi_evr_core_fn_method_mobilesession_end(void *ptr, RustCallStatus *st) {
    call_ok(st);
    struct mobile_session *s = ptr;
    pthread_mutex_lock(&s->lock);
    stop_call_locked(s);
    pthread_mutex_unlock(&s->lock);
    session_release(s);
}

int8_t uniffi_evr_core_fn_method_mobilesession_is_active(void *ptr, RustCallStatus *st) {
    call_ok(st);
    struct mobile_session *s = ptr;
    pthread_mutex_lock(&s->lock);
    bool active = s->call && s->call->active;
    pthread_mutex_unlock(&s->lock);
    session_release(s);
    return active;
}
