/* Stand-in for the app's missing native libraries: helpers shared by the C stand-ins in
 * stubs/native (JNI field setting from key=value text, loopback HTTP/1.0 with Basic auth,
 * reading the records of the stub stream protocol in the top comment of
 * stubs/device/recorder/Recorder.java, one state block per Java object). */
#ifndef STUB_COMMON_H
#define STUB_COMMON_H

#include <jni.h>
#include <stddef.h>

extern JavaVM *stub_vm;

/* Buffered reader over a socket or file descriptor. */
typedef struct {
	int fd;
	int pos, len;
	char buf[8192];
} stub_rd;

/* Per-Java-object state starts with this; self is a global reference to the object. */
typedef struct {
	jobject self;
} stub_obj;
#define STUB_OBJS 64

stub_obj *stub_obj_find(JNIEnv *env, stub_obj **tab, jobject obj);
/* A new zeroed block of size bytes for obj in tab; NULL when tab is full. */
stub_obj *stub_obj_new(JNIEnv *env, stub_obj **tab, jobject obj, size_t size);
void stub_obj_free(JNIEnv *env, stub_obj **tab, stub_obj *o);

/* Sets field key of obj from text: tries int, byte, String (protocol values: '_' stands for a
 * space), byte[] (comma list, zero padded). Unknown keys are ignored. */
void stub_set_field(JNIEnv *env, jobject obj, const char *key, const char *val);
/* The same, with the text taken as it is (values the stand-in makes itself). */
void stub_set_raw(JNIEnv *env, jobject obj, const char *key, const char *val);
void stub_set_int(JNIEnv *env, jobject obj, const char *key, long v);
/* Sets every key=value pair of text (pairs separated by sep), key prefixed with prefix. */
void stub_set_pairs(JNIEnv *env, jobject obj, char *text, char sep, const char *prefix);
/* Reads an int, byte or String field as text into out ("" for null or absent). */
void stub_get(JNIEnv *env, jobject obj, const char *key, char *out, int max);
int stub_get_int(JNIEnv *env, jobject obj, const char *key);
/* A malloc'd copy of a Java string ("" for null); the caller frees it. */
char *stub_str(JNIEnv *env, jstring js);
/* Calls a void Java method of obj; a Java exception is printed and cleared. */
void stub_call(JNIEnv *env, jobject obj, const char *name, const char *sig, ...);

JNIEnv *stub_attach(void);
void stub_detach(void);

/* Splits "scheme://host[:port][/path]"; port defaults to 80, *path to "/". 0 or -1. */
int stub_split_url(const char *url, char *host, int hmax, int *port, const char **path);
/* GET path with Basic auth of userpass. Returns the HTTP status (rd->fd open only for 200),
 * -1 when it can't connect, 0 for a malformed answer. *clen gets Content-Length or -1. */
int stub_http_get(stub_rd *rd, const char *host, int port, const char *path,
		const char *userpass, long *clen);
void stub_rd_init(stub_rd *rd, int fd);
void stub_timeout(int fd, int seconds);
int stub_write(int fd, const char *s, size_t n);
/* Reads one record: header line into hdr, payload into *buf (grown). Returns the payload
 * length (the first pair's value) or -1 at the end of the stream. */
long stub_read_record(stub_rd *rd, char *hdr, int hmax, unsigned char **buf, long *cap);

/* Reads records from rd until the stream ends, handing each (header, payload, length) to fn
 * inside its own JNI local frame. */
void stub_each_record(JNIEnv *env, stub_rd *rd, void (*fn)(JNIEnv *, void *, char *, unsigned char *, long),
		void *ctx);

/* JPEG helpers of ffmpeg_jni (ffmpeg_jni_decoder.c). */
unsigned char *stub_jpeg_rgb(const unsigned char *jpg, long len, int *w, int *h);
void stub_rgb_to_rgba(const unsigned char *rgb, int w, int h, unsigned char *dst, int ow, int oh);
int stub_jpeg_save(const char *file, const unsigned char *rgba, int w, int h);

#endif
