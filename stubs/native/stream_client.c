/* Stand-in for the app's missing native library stream_client (pelmetra.com.StreamClientJNILib):
 * plays the old M-JPEG recorder stand-in's stream (/stub/mjpeg in the top comment of
 * stubs/device/recorder/Recorder.java), handing each JPEG frame to GetBitstrm with the fields
 * named in the record header set, and sends its channel and split commands (SetDeviceCmd). */
#include "stub_common.h"

#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

/* StreamClientDefine's codes */
enum { BASE_OK = 1, BASE_UNKNOWN_ERROR = 0 };
enum { AVC_CALLBACK_LOGIN_OK = 0, AVC_CALLBACK_LOGIN_FAIL = -1 };

/* Live787 calls Create, Play, Release once each, in that order, from its main thread. */
typedef struct {
	stub_obj base;
	int ch, running;
	pthread_t thr;
	stub_rd rd;
} sc_t;

static stub_obj *scs[STUB_OBJS];

static void on_record(JNIEnv *env, void *ctx, char *hdr, unsigned char *pl, long n)
{
	sc_t *s = ctx;
	if (hdr[0] != 'V')
		return;
	stub_set_pairs(env, s->base.self, hdr + 1, ' ', "");
	stub_call(env, s->base.self, "GetBitstrm", "(ILjava/nio/ByteBuffer;)V", s->ch, (*env)->NewDirectByteBuffer(env, pl, n));
}

static void *reader(void *arg)
{
	sc_t *s = arg;
	stub_each_record(stub_attach(), &s->rd, on_record, s);
	stub_detach();
	return NULL;
}

JNIEXPORT jint JNICALL Java_pelmetra_com_StreamClientJNILib_Create(JNIEnv *env, jobject obj)
{
	return stub_obj_new(env, scs, obj, sizeof(sc_t)) ? BASE_OK : BASE_UNKNOWN_ERROR;
}

/* Play(CH, "avhttp://host[:port]", user, password): BASE_OK when the stream runs. */
JNIEXPORT jint JNICALL Java_pelmetra_com_StreamClientJNILib_Play(JNIEnv *env, jobject obj, jint ch,
		jstring jurl, jstring juser, jstring jpass)
{
	sc_t *s = (sc_t *)stub_obj_find(env, scs, obj);
	char *url = stub_str(env, jurl), *user = stub_str(env, juser), *pass = stub_str(env, jpass);
	char host[256], up[512], path[64];
	const char *upath;
	int port, status = -1;
	if (s && stub_split_url(url, host, sizeof host, &port, &upath) == 0) {
		s->ch = ch;
		snprintf(up, sizeof up, "%s:%s", user, pass);
		snprintf(path, sizeof path, "/stub/mjpeg?ch=%d", ch);
		status = stub_http_get(&s->rd, host, port, path, up, NULL);
	}
	free(url);
	free(user);
	free(pass);
	if (status > 0)
		stub_call(env, obj, "GetCallError", "(II)V", ch, status == 200 ? AVC_CALLBACK_LOGIN_OK : AVC_CALLBACK_LOGIN_FAIL);
	if (status != 200)
		return BASE_UNKNOWN_ERROR;
	stub_timeout(s->rd.fd, 0);
	s->running = pthread_create(&s->thr, NULL, reader, s) == 0;
	if (!s->running)
		close(s->rd.fd);
	return s->running ? BASE_OK : BASE_UNKNOWN_ERROR;
}

/* SetDeviceCmd(CH, "user:password", "http://host[:port]/path?query", code, value): sends the
 * command (Live787 ignores the result). */
JNIEXPORT jint JNICALL Java_pelmetra_com_StreamClientJNILib_SetDeviceCmd(JNIEnv *env, jobject obj, jint ch,
		jstring jauth, jstring jurl, jint code, jint value)
{
	char *auth = stub_str(env, jauth), *url = stub_str(env, jurl);
	char host[256], path[2048];
	const char *upath;
	int port;
	stub_rd rd;
	if (stub_split_url(url, host, sizeof host, &port, &upath) == 0) {
		snprintf(path, sizeof path, "%s%scode=%d&value=%d", upath, strchr(upath, '?') ? "&" : "?", code, value);
		if (stub_http_get(&rd, host, port, path, auth, NULL) == 200)
			close(rd.fd);
	}
	free(auth);
	free(url);
	return BASE_OK;
}

JNIEXPORT jint JNICALL Java_pelmetra_com_StreamClientJNILib_Release(JNIEnv *env, jobject obj)
{
	sc_t *s = (sc_t *)stub_obj_find(env, scs, obj);
	if (!s)
		return BASE_OK;
	if (s->running) {
		shutdown(s->rd.fd, SHUT_RDWR);
		pthread_join(s->thr, NULL);
		close(s->rd.fd);
	}
	stub_obj_free(env, scs, &s->base);
	return BASE_OK;
}
