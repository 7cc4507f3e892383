/* Stand-in for the app's missing native library liveclientjni (push.plus.pelmetra.com.LiveJNILib):
 * logs in to the recorder stand-in's live stream (/stub/live in the top comment of
 * stubs/device/recorder/Recorder.java), copies each frame into the app's direct buffers, sets the
 * fields named in the record headers and calls GetBitsCB / GetAudioCB / GetErrorCB. */
#include "stub_common.h"

#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

typedef struct {
	stub_obj base;
	pthread_mutex_t mu;
	jobject vbuf, abuf;
	unsigned char *vptr, *aptr;
	jlong vcap, acap;
	int cache;
	int index;
	int running, stop;
	pthread_t thr;
	stub_rd rd;
} live_t;

static stub_obj *lives[STUB_OBJS];

/* GetErrorCB's middle argument is the one Live._ShowErrorCBLog reads as the message. */
static void report(JNIEnv *env, live_t *s, int msg, int code)
{
	stub_call(env, s->base.self, "GetErrorCB", "(III)V", s->index, msg, code);
}

static void on_record(JNIEnv *env, void *ctx, char *hdr, unsigned char *pl, long n)
{
	live_t *s = ctx;
	int video = hdr[0] == 'V';
	if (!video && hdr[0] != 'A')
		return;
	pthread_mutex_lock(&s->mu);
	unsigned char *dst = video ? s->vptr : s->aptr;
	int ok = !s->stop && dst && n <= (video ? s->vcap : s->acap);
	if (ok)
		memcpy(dst, pl, n);
	pthread_mutex_unlock(&s->mu);
	if (!ok)
		return;
	stub_set_pairs(env, s->base.self, hdr + 1, ' ', "");
	/* isChannel0: the session's channel number from Login, as Live passes it to Logout. */
	stub_call(env, s->base.self, video ? "GetBitsCB" : "GetAudioCB", "(I)V", s->index);
}

static void *reader(void *arg)
{
	live_t *s = arg;
	JNIEnv *env = stub_attach();
	stub_each_record(env, &s->rd, on_record, s);
	pthread_mutex_lock(&s->mu);
	int lost = !s->stop;
	pthread_mutex_unlock(&s->mu);
	if (lost)
		report(env, s, -2, 0);
	stub_detach();
	return NULL;
}

/* Ends the stream (BYE), stops the reader thread and closes the socket. */
static void live_stop(live_t *s)
{
	pthread_mutex_lock(&s->mu);
	int running = s->running;
	if (running) {
		s->stop = 1;
		stub_write(s->rd.fd, "BYE\n", 4);
		shutdown(s->rd.fd, SHUT_RDWR);
	}
	s->running = 0;
	pthread_mutex_unlock(&s->mu);
	if (running) {
		if (!pthread_equal(s->thr, pthread_self()))
			pthread_join(s->thr, NULL);
		else
			pthread_detach(s->thr);
		close(s->rd.fd);
	}
}

static live_t *live_get(JNIEnv *env, jobject obj)
{
	live_t *s = (live_t *)stub_obj_find(env, lives, obj);
	if (!s && (s = (live_t *)stub_obj_new(env, lives, obj, sizeof *s)))
		pthread_mutex_init(&s->mu, NULL);
	return s;
}

static jint live_login(JNIEnv *env, jobject obj, jint index, jstring juser, jstring jpass,
		jstring jurl, jstring jpara, int mode, int server)
{
	live_t *s = live_get(env, obj);
	char *user = stub_str(env, juser), *pass = stub_str(env, jpass);
	char *url = stub_str(env, jurl), *para = stub_str(env, jpara);
	char host[256], up[512], path[2048];
	const char *upath;
	int port, status = -1;
	if (!s)
		return -1;
	live_stop(s);
	s->index = index;
	if (stub_split_url(url, host, sizeof host, &port, &upath) == 0) {
		snprintf(up, sizeof up, "%s:%s", user, pass);
		snprintf(path, sizeof path, "/stub/live?path=%s&para=%s&mode=%d&server=%d", upath, para, mode, server);
		status = stub_http_get(&s->rd, host, port, path, up, NULL);
	}
	free(user);
	free(pass);
	free(url);
	free(para);
	if (status != 200) {
		report(env, s, -1, status < 0 ? 0 : status);
		return -1;
	}
	stub_timeout(s->rd.fd, 0);
	report(env, s, 0, status);
	pthread_mutex_lock(&s->mu);
	s->stop = 0;
	s->running = pthread_create(&s->thr, NULL, reader, s) == 0;
	pthread_mutex_unlock(&s->mu);
	if (!s->running)
		close(s->rd.fd);
	return s->running ? 1 : -1;
}

static void set_parameter(JNIEnv *env, jobject obj, const char *text)
{
	live_t *s = (live_t *)stub_obj_find(env, lives, obj);
	if (!s)
		return;
	size_t n = strlen(text) + 8;
	char *line = malloc(n);
	snprintf(line, n, "SET %s\n", text);
	pthread_mutex_lock(&s->mu);
	if (s->running && !s->stop)
		stub_write(s->rd.fd, line, strlen(line));
	pthread_mutex_unlock(&s->mu);
	free(line);
}

static void logout(JNIEnv *env, jobject obj)
{
	live_t *s = (live_t *)stub_obj_find(env, lives, obj);
	if (!s)
		return;
	live_stop(s);
	report(env, s, -6, 0);
}

/* ---- push.plus.pelmetra.com.LiveJNILib ---- */

JNIEXPORT void JNICALL Java_push_plus_pelmetra_com_LiveJNILib_Init(JNIEnv *env, jobject obj,
		jobject video, jobject audio)
{
	live_t *s = live_get(env, obj);
	if (!s)
		return;
	pthread_mutex_lock(&s->mu);
	if (s->vbuf)
		(*env)->DeleteGlobalRef(env, s->vbuf);
	if (s->abuf)
		(*env)->DeleteGlobalRef(env, s->abuf);
	s->vbuf = video ? (*env)->NewGlobalRef(env, video) : NULL;
	s->abuf = audio ? (*env)->NewGlobalRef(env, audio) : NULL;
	s->vptr = video ? (*env)->GetDirectBufferAddress(env, video) : NULL;
	s->aptr = audio ? (*env)->GetDirectBufferAddress(env, audio) : NULL;
	s->vcap = video ? (*env)->GetDirectBufferCapacity(env, video) : 0;
	s->acap = audio ? (*env)->GetDirectBufferCapacity(env, audio) : 0;
	pthread_mutex_unlock(&s->mu);
}

JNIEXPORT void JNICALL Java_push_plus_pelmetra_com_LiveJNILib_SetCache(JNIEnv *env, jobject obj, jint size)
{
	live_t *s = live_get(env, obj);
	if (s)
		s->cache = size;
}

JNIEXPORT void JNICALL Java_push_plus_pelmetra_com_LiveJNILib_Exit(JNIEnv *env, jobject obj)
{
	live_t *s = (live_t *)stub_obj_find(env, lives, obj);
	if (!s)
		return;
	live_stop(s);
	if (s->vbuf)
		(*env)->DeleteGlobalRef(env, s->vbuf);
	if (s->abuf)
		(*env)->DeleteGlobalRef(env, s->abuf);
	pthread_mutex_destroy(&s->mu);
	stub_obj_free(env, lives, &s->base);
}

/* Login(index, user, password, stream URL, channel list, mode, server id), as Live calls it. */
JNIEXPORT jint JNICALL Java_push_plus_pelmetra_com_LiveJNILib_Login(JNIEnv *env, jobject obj, jint index,
		jstring user, jstring pass, jstring url, jstring para, jint mode, jint server)
{
	return live_login(env, obj, index, user, pass, url, para, mode, server);
}

JNIEXPORT void JNICALL Java_push_plus_pelmetra_com_LiveJNILib_SetParameter(JNIEnv *env, jobject obj,
		jint type, jstring jtext)
{
	char *text = stub_str(env, jtext);
	set_parameter(env, obj, text);
	free(text);
}

JNIEXPORT void JNICALL Java_push_plus_pelmetra_com_LiveJNILib_Logout(JNIEnv *env, jobject obj, jint ch, jint uid)
{
	logout(env, obj);
}
