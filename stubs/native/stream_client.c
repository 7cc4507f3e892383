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
enum { BASE_OK = 1, BASE_UNKNOWN_ERROR = 0, BASE_URL_ERROR = -3, BASE_CONNECT_FAILED = -2 };
enum { AVC_CALLBACK_LOGIN_OK = 0, AVC_CALLBACK_LOGIN_FAIL = -1 };

typedef struct {
	stub_obj base;
	pthread_mutex_t mu;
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

static void sc_stop(sc_t *s)
{
	pthread_mutex_lock(&s->mu);
	int running = s->running;
	if (running)
		shutdown(s->rd.fd, SHUT_RDWR);
	s->running = 0;
	pthread_mutex_unlock(&s->mu);
	if (running) {
		pthread_join(s->thr, NULL);
		close(s->rd.fd);
	}
}

JNIEXPORT jint JNICALL Java_pelmetra_com_StreamClientJNILib_Create(JNIEnv *env, jobject obj)
{
	sc_t *s = (sc_t *)stub_obj_find(env, scs, obj);
	if (!s && (s = (sc_t *)stub_obj_new(env, scs, obj, sizeof *s)))
		pthread_mutex_init(&s->mu, NULL);
	return s ? BASE_OK : BASE_UNKNOWN_ERROR;
}

/* Play(CH, "avhttp://host[:port]", user, password): BASE_OK when the stream runs. */
JNIEXPORT jint JNICALL Java_pelmetra_com_StreamClientJNILib_Play(JNIEnv *env, jobject obj, jint ch,
		jstring jurl, jstring juser, jstring jpass)
{
	sc_t *s = (sc_t *)stub_obj_find(env, scs, obj);
	char *url = stub_str(env, jurl), *user = stub_str(env, juser), *pass = stub_str(env, jpass);
	char host[256], up[512], path[64];
	const char *upath;
	int port, status = 0, ret;
	if (!s)
		ret = BASE_UNKNOWN_ERROR;
	else if (stub_split_url(url, host, sizeof host, &port, &upath) < 0)
		ret = BASE_URL_ERROR;
	else {
		sc_stop(s);
		s->ch = ch;
		snprintf(up, sizeof up, "%s:%s", user, pass);
		snprintf(path, sizeof path, "/stub/mjpeg?ch=%d", ch);
		status = stub_http_get(&s->rd, host, port, path, up, NULL);
		ret = status < 0 ? BASE_CONNECT_FAILED : status == 200 ? BASE_OK : BASE_UNKNOWN_ERROR;
	}
	free(url);
	free(user);
	free(pass);
	if (status > 0)
		stub_call(env, obj, "GetCallError", "(II)V", ch, ret == BASE_OK ? AVC_CALLBACK_LOGIN_OK : AVC_CALLBACK_LOGIN_FAIL);
	if (ret != BASE_OK)
		return ret;
	stub_timeout(s->rd.fd, 0);
	pthread_mutex_lock(&s->mu);
	s->running = pthread_create(&s->thr, NULL, reader, s) == 0;
	pthread_mutex_unlock(&s->mu);
	if (!s->running)
		close(s->rd.fd);
	return s->running ? BASE_OK : BASE_UNKNOWN_ERROR;
}

/* SetDeviceCmd(CH, "user:password", "http://host[:port]/path?query", code, value): sends the
 * command; BASE_OK when the recorder took it. */
JNIEXPORT jint JNICALL Java_pelmetra_com_StreamClientJNILib_SetDeviceCmd(JNIEnv *env, jobject obj, jint ch,
		jstring jauth, jstring jurl, jint code, jint value)
{
	char *auth = stub_str(env, jauth), *url = stub_str(env, jurl);
	char host[256], path[2048];
	const char *upath;
	int port, ret = BASE_URL_ERROR;
	stub_rd rd;
	if (stub_split_url(url, host, sizeof host, &port, &upath) == 0) {
		snprintf(path, sizeof path, "%s%scode=%d&value=%d", upath, strchr(upath, '?') ? "&" : "?", code, value);
		int status = stub_http_get(&rd, host, port, path, auth, NULL);
		ret = status < 0 ? BASE_CONNECT_FAILED : status == 200 ? BASE_OK : BASE_UNKNOWN_ERROR;
		if (status == 200)
			close(rd.fd);
	}
	free(auth);
	free(url);
	return ret;
}

JNIEXPORT jint JNICALL Java_pelmetra_com_StreamClientJNILib_Release(JNIEnv *env, jobject obj)
{
	sc_t *s = (sc_t *)stub_obj_find(env, scs, obj);
	if (!s)
		return BASE_OK;
	sc_stop(s);
	pthread_mutex_destroy(&s->mu);
	stub_obj_free(env, scs, &s->base);
	return BASE_OK;
}
