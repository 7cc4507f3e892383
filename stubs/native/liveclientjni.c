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
	jobject vbuf, abuf;	/* keep the app's buffers alive until Exit */
	unsigned char *vptr, *aptr;
	jlong vcap, acap;
	int index;
	int running;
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
	int ok = s->running && n <= (video ? s->vcap : s->acap);
	if (ok)
		memcpy(video ? s->vptr : s->aptr, pl, n);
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
	int lost = s->running;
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
		stub_write(s->rd.fd, "BYE\n", 4);
		shutdown(s->rd.fd, SHUT_RDWR);
	}
	s->running = 0;
	pthread_mutex_unlock(&s->mu);
	if (running) {
		pthread_join(s->thr, NULL);
		close(s->rd.fd);
	}
}

/* ---- push.plus.pelmetra.com.LiveJNILib ---- */

/* Live calls Init once, right after it makes the LiveJNILib. */
JNIEXPORT void JNICALL Java_push_plus_pelmetra_com_LiveJNILib_Init(JNIEnv *env, jobject obj,
		jobject video, jobject audio)
{
	live_t *s = (live_t *)stub_obj_new(env, lives, obj, sizeof *s);
	if (!s)
		return;
	pthread_mutex_init(&s->mu, NULL);
	s->vbuf = (*env)->NewGlobalRef(env, video);
	s->abuf = (*env)->NewGlobalRef(env, audio);
	s->vptr = (*env)->GetDirectBufferAddress(env, video);
	s->aptr = (*env)->GetDirectBufferAddress(env, audio);
	s->vcap = (*env)->GetDirectBufferCapacity(env, video);
	s->acap = (*env)->GetDirectBufferCapacity(env, audio);
}

/* The stand-in keeps no cache. */
JNIEXPORT void JNICALL Java_push_plus_pelmetra_com_LiveJNILib_SetCache(JNIEnv *env, jobject obj, jint size)
{
}

JNIEXPORT void JNICALL Java_push_plus_pelmetra_com_LiveJNILib_Exit(JNIEnv *env, jobject obj)
{
	live_t *s = (live_t *)stub_obj_find(env, lives, obj);
	if (!s)
		return;
	live_stop(s);
	(*env)->DeleteGlobalRef(env, s->vbuf);
	(*env)->DeleteGlobalRef(env, s->abuf);
	pthread_mutex_destroy(&s->mu);
	stub_obj_free(env, lives, &s->base);
}

/* Login(index, user, password, stream URL, channel list, mode, server id), as Live calls it;
 * a second Login (after a lost stream) ends the first. */
JNIEXPORT jint JNICALL Java_push_plus_pelmetra_com_LiveJNILib_Login(JNIEnv *env, jobject obj, jint index,
		jstring juser, jstring jpass, jstring jurl, jstring jpara, jint mode, jint server)
{
	live_t *s = (live_t *)stub_obj_find(env, lives, obj);
	if (!s)
		return -1;
	char *user = stub_str(env, juser), *pass = stub_str(env, jpass);
	char *url = stub_str(env, jurl), *para = stub_str(env, jpara);
	char host[256], up[512], path[2048];
	const char *upath;
	int port, status = -1;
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
	s->running = pthread_create(&s->thr, NULL, reader, s) == 0;
	pthread_mutex_unlock(&s->mu);
	if (!s->running)
		close(s->rd.fd);
	return s->running ? 1 : -1;
}

JNIEXPORT void JNICALL Java_push_plus_pelmetra_com_LiveJNILib_SetParameter(JNIEnv *env, jobject obj,
		jint type, jstring jtext)
{
	live_t *s = (live_t *)stub_obj_find(env, lives, obj);
	if (!s)
		return;
	char *text = stub_str(env, jtext);
	size_t n = strlen(text) + 6;
	char *line = malloc(n);
	snprintf(line, n, "SET %s\n", text);
	pthread_mutex_lock(&s->mu);
	if (s->running)
		stub_write(s->rd.fd, line, strlen(line));
	pthread_mutex_unlock(&s->mu);
	free(line);
	free(text);
}

JNIEXPORT void JNICALL Java_push_plus_pelmetra_com_LiveJNILib_Logout(JNIEnv *env, jobject obj, jint ch, jint uid)
{
	live_t *s = (live_t *)stub_obj_find(env, lives, obj);
	if (!s)
		return;
	live_stop(s);
	report(env, s, -6, 0);
}
