/* Stand-in for the app's missing native libraries: shared helpers (see stub_common.h), linked
 * into each stand-in library. */
#include "stub_common.h"

#include <arpa/inet.h>
#include <errno.h>
#include <netinet/in.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

JavaVM *stub_vm;
static pthread_mutex_t objs_lock = PTHREAD_MUTEX_INITIALIZER;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	stub_vm = vm;
	return JNI_VERSION_1_6;
}

JNIEnv *stub_attach(void)
{
	JNIEnv *env = NULL;
	(*stub_vm)->AttachCurrentThreadAsDaemon(stub_vm, (void **)&env, NULL);
	return env;
}

void stub_detach(void)
{
	(*stub_vm)->DetachCurrentThread(stub_vm);
}

stub_obj *stub_obj_find(JNIEnv *env, stub_obj **tab, jobject obj)
{
	stub_obj *o = NULL;
	pthread_mutex_lock(&objs_lock);
	for (int i = 0; i < STUB_OBJS && !o; i++)
		if (tab[i] && (*env)->IsSameObject(env, tab[i]->self, obj))
			o = tab[i];
	pthread_mutex_unlock(&objs_lock);
	return o;
}

stub_obj *stub_obj_new(JNIEnv *env, stub_obj **tab, jobject obj, size_t size)
{
	stub_obj *o = NULL;
	pthread_mutex_lock(&objs_lock);
	for (int i = 0; i < STUB_OBJS && !o; i++)
		if (!tab[i] && (o = calloc(1, size))) {
			o->self = (*env)->NewGlobalRef(env, obj);
			tab[i] = o;
		}
	pthread_mutex_unlock(&objs_lock);
	return o;
}

void stub_obj_free(JNIEnv *env, stub_obj **tab, stub_obj *o)
{
	pthread_mutex_lock(&objs_lock);
	for (int i = 0; i < STUB_OBJS; i++)
		if (tab[i] == o)
			tab[i] = NULL;
	pthread_mutex_unlock(&objs_lock);
	(*env)->DeleteGlobalRef(env, o->self);
	free(o);
}

static void set_field(JNIEnv *env, jobject obj, const char *key, const char *val, int protocol)
{
	static const char *sigs[] = { "I", "B", "Ljava/lang/String;", "[B" };
	jclass c = (*env)->GetObjectClass(env, obj);
	jfieldID f = NULL;
	int i;
	for (i = 0; i < 4; i++) {
		f = (*env)->GetFieldID(env, c, key, sigs[i]);
		if (f)
			break;
		(*env)->ExceptionClear(env);
	}
	if (i == 0)
		(*env)->SetIntField(env, obj, f, (jint)strtol(val, NULL, 10));
	else if (i == 1)
		(*env)->SetByteField(env, obj, f, (jbyte)strtol(val, NULL, 10));
	else if (i == 2) {
		char *s = strdup(val);
		for (char *p = s; protocol && *p; p++)
			if (*p == '_')
				*p = ' ';
		jstring js = (*env)->NewStringUTF(env, s);
		(*env)->SetObjectField(env, obj, f, js);
		(*env)->DeleteLocalRef(env, js);
		free(s);
	} else if (i == 3) {
		jbyteArray a = (*env)->GetObjectField(env, obj, f);
		if (a) {
			jsize n = (*env)->GetArrayLength(env, a);
			jbyte *b = calloc(n ? n : 1, 1);
			const char *p = val;
			for (jsize k = 0; k < n && *p; k++) {
				char *end;
				b[k] = (jbyte)strtol(p, &end, 10);
				p = (*end == ',') ? end + 1 : end;
			}
			(*env)->SetByteArrayRegion(env, a, 0, n, b);
			(*env)->DeleteLocalRef(env, a);
			free(b);
		}
	}
	(*env)->DeleteLocalRef(env, c);
}

void stub_set_field(JNIEnv *env, jobject obj, const char *key, const char *val)
{
	set_field(env, obj, key, val, 1);
}

void stub_set_raw(JNIEnv *env, jobject obj, const char *key, const char *val)
{
	set_field(env, obj, key, val, 0);
}

void stub_set_int(JNIEnv *env, jobject obj, const char *key, long v)
{
	char s[24];
	snprintf(s, sizeof s, "%ld", v);
	set_field(env, obj, key, s, 0);
}

void stub_set_pairs(JNIEnv *env, jobject obj, char *text, char sep, const char *prefix)
{
	char delim[2] = { sep, 0 }, *save = NULL, key[128];
	for (char *t = strtok_r(text, delim, &save); t; t = strtok_r(NULL, delim, &save)) {
		char *eq = strchr(t, '=');
		if (!eq)
			continue;
		*eq = 0;
		snprintf(key, sizeof key, "%s%s", prefix, t);
		stub_set_field(env, obj, key, eq + 1);
	}
}

void stub_get(JNIEnv *env, jobject obj, const char *key, char *out, int max)
{
	jclass c = (*env)->GetObjectClass(env, obj);
	jfieldID f;
	out[0] = 0;
	if ((f = (*env)->GetFieldID(env, c, key, "I")))
		snprintf(out, max, "%d", (*env)->GetIntField(env, obj, f));
	else if ((*env)->ExceptionClear(env), (f = (*env)->GetFieldID(env, c, key, "B")))
		snprintf(out, max, "%d", (*env)->GetByteField(env, obj, f));
	else if ((*env)->ExceptionClear(env), (f = (*env)->GetFieldID(env, c, key, "Ljava/lang/String;"))) {
		jstring js = (*env)->GetObjectField(env, obj, f);
		if (js) {
			const char *s = (*env)->GetStringUTFChars(env, js, NULL);
			snprintf(out, max, "%s", s);
			(*env)->ReleaseStringUTFChars(env, js, s);
			(*env)->DeleteLocalRef(env, js);
		}
	} else
		(*env)->ExceptionClear(env);
	(*env)->DeleteLocalRef(env, c);
}

int stub_get_int(JNIEnv *env, jobject obj, const char *key)
{
	char s[24];
	stub_get(env, obj, key, s, sizeof s);
	return atoi(s);
}

char *stub_str(JNIEnv *env, jstring js)
{
	if (!js)
		return strdup("");
	const char *s = (*env)->GetStringUTFChars(env, js, NULL);
	char *copy = strdup(s);
	(*env)->ReleaseStringUTFChars(env, js, s);
	return copy;
}

void stub_call(JNIEnv *env, jobject obj, const char *name, const char *sig, ...)
{
	va_list ap;
	jclass c = (*env)->GetObjectClass(env, obj);
	jmethodID m = (*env)->GetMethodID(env, c, name, sig);
	if (m) {
		va_start(ap, sig);
		(*env)->CallVoidMethodV(env, obj, m, ap);
		va_end(ap);
	}
	if ((*env)->ExceptionCheck(env))
		(*env)->ExceptionDescribe(env);
	(*env)->DeleteLocalRef(env, c);
}

/* Connects to host:port, loopback addresses only. Returns the fd or -1. */
static int stub_connect(const char *host, int port)
{
	struct sockaddr_in sa = { .sin_family = AF_INET, .sin_port = htons(port) };
	if (!strcmp(host, "localhost"))
		host = "127.0.0.1";
	/* Loopback only: no name lookups, no other address is ever contacted. */
	if (inet_pton(AF_INET, host, &sa.sin_addr) != 1 || (ntohl(sa.sin_addr.s_addr) >> 24) != 127)
		return -1;
	int fd = socket(AF_INET, SOCK_STREAM, 0);
	if (fd < 0)
		return -1;
	if (connect(fd, (struct sockaddr *)&sa, sizeof sa) < 0) {
		close(fd);
		return -1;
	}
	return fd;
}

int stub_split_url(const char *url, char *host, int hmax, int *port, const char **path)
{
	const char *p = strstr(url, "://");
	p = p ? p + 3 : url;
	size_t n = strcspn(p, ":/?");
	if (n == 0 || n >= (size_t)hmax)
		return -1;
	memcpy(host, p, n);
	host[n] = 0;
	p += n;
	*port = 80;
	if (*p == ':')
		*port = (int)strtol(p + 1, (char **)&p, 10);
	*path = *p ? p : "/";
	return 0;
}

static void base64(const char *in, char *out)
{
	static const char t[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	size_t n = strlen(in), i;
	for (i = 0; i + 2 < n; i += 3) {
		unsigned v = (unsigned char)in[i] << 16 | (unsigned char)in[i + 1] << 8 | (unsigned char)in[i + 2];
		*out++ = t[v >> 18];
		*out++ = t[v >> 12 & 63];
		*out++ = t[v >> 6 & 63];
		*out++ = t[v & 63];
	}
	if (i < n) {
		unsigned v = (unsigned char)in[i] << 16 | (i + 1 < n ? (unsigned char)in[i + 1] << 8 : 0);
		*out++ = t[v >> 18];
		*out++ = t[v >> 12 & 63];
		*out++ = i + 1 < n ? t[v >> 6 & 63] : '=';
		*out++ = '=';
	}
	*out = 0;
}

void stub_rd_init(stub_rd *rd, int fd)
{
	rd->fd = fd;
	rd->pos = rd->len = 0;
}

void stub_timeout(int fd, int seconds)
{
	struct timeval tv = { .tv_sec = seconds };
	setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
}

int stub_write(int fd, const char *s, size_t n)
{
	while (n > 0) {
		ssize_t w = send(fd, s, n, MSG_NOSIGNAL);
		if (w < 0 && errno == ENOTSOCK)
			w = write(fd, s, n);
		if (w < 0 && errno == EINTR)
			continue;
		if (w <= 0)
			return -1;
		s += w;
		n -= w;
	}
	return 0;
}

static int fill(stub_rd *rd)
{
	ssize_t n;
	do
		n = read(rd->fd, rd->buf, sizeof rd->buf);
	while (n < 0 && errno == EINTR);
	if (n <= 0)
		return -1;
	rd->pos = 0;
	rd->len = (int)n;
	return 0;
}

static int stub_read_line(stub_rd *rd, char *line, int max)
{
	int n = 0, got = 0;
	for (;;) {
		if (rd->pos == rd->len && fill(rd) < 0) {
			if (!got)
				return -1;
			break;
		}
		char c = rd->buf[rd->pos++];
		got = 1;
		if (c == '\n')
			break;
		if (c != '\r' && n < max - 1)
			line[n++] = c;
	}
	line[n] = 0;
	return n;
}

static int stub_read_full(stub_rd *rd, void *dst, long n)
{
	char *d = dst;
	while (n > 0) {
		if (rd->pos == rd->len && fill(rd) < 0)
			return -1;
		long k = rd->len - rd->pos < n ? rd->len - rd->pos : n;
		memcpy(d, rd->buf + rd->pos, k);
		rd->pos += (int)k;
		d += k;
		n -= k;
	}
	return 0;
}

int stub_http_get(stub_rd *rd, const char *host, int port, const char *path,
		const char *userpass, long *clen)
{
	char auth[512], req[4096], line[1024];
	int status = 0;
	if (clen)
		*clen = -1;
	stub_rd_init(rd, stub_connect(host, port));
	if (rd->fd < 0)
		return -1;
	stub_timeout(rd->fd, 10);
	base64(userpass, auth);
	int n = snprintf(req, sizeof req, "GET %s HTTP/1.0\r\nHost: %s:%d\r\nAuthorization: Basic %s\r\n\r\n",
			path, host, port, auth);
	if (n < (int)sizeof req && stub_write(rd->fd, req, n) == 0 && stub_read_line(rd, line, sizeof line) >= 0
			&& sscanf(line, "HTTP/%*s %d", &status) == 1) {
		while (stub_read_line(rd, line, sizeof line) > 0)
			if (clen && !strncasecmp(line, "Content-Length:", 15))
				*clen = atol(line + 15);
	}
	if (status != 200) {
		close(rd->fd);
		rd->fd = -1;
	}
	return status;
}

long stub_read_record(stub_rd *rd, char *hdr, int hmax, unsigned char **buf, long *cap)
{
	int n;
	while ((n = stub_read_line(rd, hdr, hmax)) == 0)
		;
	if (n < 0)
		return -1;
	const char *eq = strchr(hdr, '=');
	long len = eq ? atol(eq + 1) : -1;
	if (len < 0 || len > (64L << 20))
		return -1;
	if (len > *cap) {
		unsigned char *b = realloc(*buf, len);
		if (!b)
			return -1;
		*buf = b;
		*cap = len;
	}
	return stub_read_full(rd, *buf, len) < 0 ? -1 : len;
}

void stub_each_record(JNIEnv *env, stub_rd *rd, void (*fn)(JNIEnv *, void *, char *, unsigned char *, long),
		void *ctx)
{
	char hdr[1024];
	unsigned char *pl = NULL;
	long cap = 0, n;
	while ((n = stub_read_record(rd, hdr, sizeof hdr, &pl, &cap)) >= 0) {
		(*env)->PushLocalFrame(env, 16);
		fn(env, ctx, hdr, pl, n);
		(*env)->PopLocalFrame(env, NULL);
	}
	free(pl);
}
