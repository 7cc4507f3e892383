/* Stand-in for the app's missing native library ffmpeg_jni, playback part
 * (push.plus.pelmetra.com.PBJNILib): downloads a time range from the recorder stand-in's
 * /stub/playback (in the top comment of stubs/device/recorder/Recorder.java) into
 * chDownloadFilename and plays it, or plays a stored file: one record a second of recorded time,
 * faster or backwards as asked, decoded to RGBA for AVCPB_GetRawImage, audio to
 * AVCPB_GetRawAudio, status to AVCPB_GetCallError. */
#define _GNU_SOURCE
#include "stub_common.h"

#include <errno.h>
#include <fcntl.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

enum { CALL_FORWARD_END = 1, CALL_REWIND_END = 2, CALL_DL_NOTIFY = 5 };

typedef struct {
	stub_obj base;
	pthread_mutex_t mu, cb;	/* mu: the state below; cb: one thread at a time in Java */
	pthread_cond_t cv;
	int ch;
	char file[1024];
	int outw, outh, keep;
	long *idx;		/* file offsets of the V records whose record group is complete */
	int n, idxcap, done, audio_seen;
	int stop, dl_on, pl_on, wfd;
	pthread_t dl_thr, pl_thr;
	stub_rd rd;
	long clen;
	int total;
	int cur, dir, speed, paused, step, seek, audio, gen;
} pb_t;

static stub_obj *pbs[STUB_OBJS];

static void notify(JNIEnv *env, pb_t *s, int type, const char *fmt, ...)
{
	char text[1400];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(text, sizeof text, fmt, ap);
	va_end(ap);
	pthread_mutex_lock(&s->cb);
	(*env)->PushLocalFrame(env, 16);
	stub_set_raw(env, s->base.self, "chCallErrorString", text);
	stub_call(env, s->base.self, "AVCPB_GetCallError", "(II)V", s->ch, type);
	(*env)->PopLocalFrame(env, NULL);
	pthread_mutex_unlock(&s->cb);
}

static void add_record(pb_t *s, long off)
{
	pthread_mutex_lock(&s->mu);
	if (s->n == s->idxcap) {
		s->idxcap = s->idxcap ? s->idxcap * 2 : 256;
		s->idx = realloc(s->idx, s->idxcap * sizeof *s->idx);
	}
	s->idx[s->n++] = off;
	pthread_cond_broadcast(&s->cv);
	pthread_mutex_unlock(&s->mu);
}

/* Indexes one record at off: a V record's offset is kept once its group (V + A) is complete. */
static void index_record(JNIEnv *env, pb_t *s, const char *hdr, long off, long *pending)
{
	if (hdr[0] == 'V') {
		if (*pending >= 0)
			add_record(s, *pending);
		*pending = off;
	} else if (hdr[0] == 'A' && !s->audio_seen) {
		s->audio_seen = 1;
		notify(env, s, CALL_DL_NOTIFY, "Status=get_audio\n");
	}
}

static void index_done(pb_t *s, long pending)
{
	if (pending >= 0)
		add_record(s, pending);
	pthread_mutex_lock(&s->mu);
	s->done = 1;
	pthread_cond_broadcast(&s->cv);
	pthread_mutex_unlock(&s->mu);
}

static void *download(void *arg)
{
	pb_t *s = arg;
	JNIEnv *env = stub_attach();
	char hdr[1024];
	unsigned char *pl = NULL;
	long cap = 0, n, off = 0, pending = -1;
	int pct = -1;
	while (!s->stop && (n = stub_read_record(&s->rd, hdr, sizeof hdr - 1, &pl, &cap)) >= 0) {
		size_t hl = strlen(hdr);
		hdr[hl] = '\n';
		if (stub_write(s->wfd, hdr, hl + 1) < 0 || stub_write(s->wfd, (char *)pl, n) < 0)
			break;
		hdr[hl] = 0;
		index_record(env, s, hdr, off, &pending);
		off += hl + 1 + n;
		int p = s->clen > 0 ? (int)(off * 100 / s->clen) : 0;
		if (pct < 0)
			notify(env, s, CALL_DL_NOTIFY, "Status=download_first\nDVR.Percent=%d\nDownload.TotalTime=%d\n", p, s->total);
		else if (p != pct)
			notify(env, s, CALL_DL_NOTIFY, "Status=normal\nDVR.Percent=%d\n", p);
		pct = p;
	}
	index_done(s, pending);
	close(s->wfd);
	if (!s->stop)
		notify(env, s, CALL_DL_NOTIFY, "Status=download_end\nDVR.Percent=%d\nFile.Path=%s\n",
				s->clen <= 0 || off >= s->clen ? 100 : (int)(off * 100 / s->clen), s->file);
	free(pl);
	stub_detach();
	return NULL;
}

/* The value of key in a record header ("" when absent). */
static void header_value(const char *hdr, const char *key, char *out, int max)
{
	size_t kl = strlen(key);
	out[0] = 0;
	for (const char *p = strchr(hdr, ' '); p; p = strchr(p + 1, ' '))
		if (!strncmp(p + 1, key, kl) && p[1 + kl] == '=') {
			snprintf(out, max, "%.*s", (int)strcspn(p + 2 + kl, " "), p + 2 + kl);
			return;
		}
}

/* The player's buffers: record payload and output pixels. */
typedef struct {
	unsigned char *pl, *px;
	long cap;
	size_t pxcap;
} bufs_t;

/* Decodes the record group at off and hands picture and audio to Java. */
static void show(JNIEnv *env, pb_t *s, int fd, long off, int pct, int audio, bufs_t *b)
{
	char hdr[1024], time[64];
	stub_rd rd;
	int w, h, ow = s->outw, oh = s->outh;
	long n;
	if (lseek(fd, off, SEEK_SET) < 0)
		return;
	stub_rd_init(&rd, fd);
	if ((n = stub_read_record(&rd, hdr, sizeof hdr, &b->pl, &b->cap)) < 0)
		return;
	header_value(hdr, "serverTime", time, sizeof time);
	unsigned char *rgb = stub_jpeg_rgb(b->pl, n, &w, &h);
	if (!rgb)
		return;
	if (s->keep && (long)w * oh > (long)h * ow)
		oh = (int)((long)h * ow / w);
	else if (s->keep)
		ow = (int)((long)w * oh / h);
	if ((size_t)ow * oh * 4 > b->pxcap) {
		free(b->px);
		b->pxcap = (size_t)ow * oh * 4;
		b->px = malloc(b->pxcap);
	}
	unsigned char *px = b->px;
	if (px)
		stub_rgb_to_rgba(rgb, w, h, px, ow, oh);
	free(rgb);
	pthread_mutex_lock(&s->cb);
	(*env)->PushLocalFrame(env, 16);
	if (px) {
		stub_set_int(env, s->base.self, "nOutImageWidth", ow);
		stub_set_int(env, s->base.self, "nOutImageHeight", oh);
		stub_set_field(env, s->base.self, "stServerTime", time);
		stub_set_int(env, s->base.self, "bPlayPercent", pct);
		stub_call(env, s->base.self, "AVCPB_GetRawImage", "(ILjava/nio/ByteBuffer;)V", s->ch,
				(*env)->NewDirectByteBuffer(env, px, (jlong)ow * oh * 4));
	}
	if (audio && (n = stub_read_record(&rd, hdr, sizeof hdr, &b->pl, &b->cap)) > 0 && hdr[0] == 'A') {
		/* The recorder's audio is the live audio: 8 kHz 16-bit mono PCM. */
		if (stub_get_int(env, s->base.self, "nAudioSamplesPerSec") == 0) {
			stub_set_int(env, s->base.self, "nAudioSamplesPerSec", 8000);
			stub_set_int(env, s->base.self, "wAudioBitsPerSample", 16);
			stub_set_int(env, s->base.self, "nAudioChannels", 1);
		}
		stub_call(env, s->base.self, "AVCPB_GetRawAudio", "(IILjava/nio/ByteBuffer;)V", s->ch, (jint)n,
				(*env)->NewDirectByteBuffer(env, b->pl, n));
	}
	(*env)->PopLocalFrame(env, NULL);
	pthread_mutex_unlock(&s->cb);
}

static void *play(void *arg)
{
	pb_t *s = arg;
	JNIEnv *env = stub_attach();
	int fd = open(s->file, O_RDONLY);
	bufs_t b = { 0 };
	pthread_mutex_lock(&s->mu);
	while (!s->stop && fd >= 0) {
		int next, moved = 1;
		if (s->seek >= 0) {
			next = s->seek;
			s->seek = -1;
		} else if (s->step) {
			next = s->cur + s->step;
			s->step = 0;
		} else if (!s->paused) {
			next = s->cur + (s->dir ? -1 : 1);
			moved = 0;
		} else {
			pthread_cond_wait(&s->cv, &s->mu);
			continue;
		}
		if (next < 0 || next >= s->n) {
			if (moved)
				continue;
			if (next >= s->n && !s->done) {
				pthread_cond_wait(&s->cv, &s->mu);
				continue;
			}
			s->paused = 1;
			pthread_mutex_unlock(&s->mu);
			notify(env, s, next < 0 ? CALL_REWIND_END : CALL_FORWARD_END, "File.Path=%s\n", s->file);
			pthread_mutex_lock(&s->mu);
			continue;
		}
		s->cur = next;
		long off = s->idx[next];
		int pct = (next + 1) * 100 / s->n, audio = s->audio, gen = s->gen;
		pthread_mutex_unlock(&s->mu);
		show(env, s, fd, off, pct, audio, &b);
		pthread_mutex_lock(&s->mu);
		/* One record is one second of recorded time; speed 1..4 plays 2x..16x. */
		struct timespec until;
		clock_gettime(CLOCK_REALTIME, &until);
		long ns = until.tv_nsec + (1000000000L >> s->speed);
		until.tv_sec += ns / 1000000000L;
		until.tv_nsec = ns % 1000000000L;
		while (!s->stop && !s->paused && s->gen == gen
				&& pthread_cond_timedwait(&s->cv, &s->mu, &until) != ETIMEDOUT)
			;
	}
	pthread_mutex_unlock(&s->mu);
	if (fd >= 0)
		close(fd);
	free(b.pl);
	free(b.px);
	stub_detach();
	return NULL;
}

/* Stops the download and the player. */
static void pb_stop(pb_t *s)
{
	pthread_mutex_lock(&s->mu);
	s->stop = 1;
	if (s->dl_on)
		shutdown(s->rd.fd, SHUT_RDWR);
	pthread_cond_broadcast(&s->cv);
	pthread_mutex_unlock(&s->mu);
	if (s->dl_on) {
		pthread_join(s->dl_thr, NULL);
		close(s->rd.fd);
	}
	if (s->pl_on)
		pthread_join(s->pl_thr, NULL);
	s->dl_on = s->pl_on = 0;
}

static pb_t *pb_find(JNIEnv *env, jobject obj)
{
	return (pb_t *)stub_obj_find(env, pbs, obj);
}

/* Reads the target file and output region for the download or play (one per PBJNILib). */
static pb_t *pb_start(JNIEnv *env, jobject obj, jbyte ch)
{
	pb_t *s = pb_find(env, obj);
	if (!s)
		return NULL;
	s->ch = ch;
	stub_get(env, obj, "chDownloadFilename", s->file, sizeof s->file);
	s->outw = stub_get_int(env, obj, "nOutputRegionWidth");
	s->outh = stub_get_int(env, obj, "nOutputRegionHeight");
	s->keep = stub_get_int(env, obj, "bkeepAspectRatio");
	return s;
}

static time_t seconds(const char *t)
{
	struct tm tm = { 0 };
	if (sscanf(t, "%d/%d/%d %d:%d:%d", &tm.tm_year, &tm.tm_mon, &tm.tm_mday, &tm.tm_hour, &tm.tm_min, &tm.tm_sec) != 6)
		return 0;
	tm.tm_year -= 1900;
	tm.tm_mon -= 1;
	return timegm(&tm);
}

static void digits(const char *t, char *out)
{
	for (; *t; t++)
		if (*t >= '0' && *t <= '9')
			*out++ = *t;
	*out = 0;
}

/* PlaybackView calls PB_Init once, right after it makes the PBJNILib. */
JNIEXPORT jint JNICALL Java_push_plus_pelmetra_com_PBJNILib_PB_1Init(JNIEnv *env, jobject obj)
{
	pb_t *s = (pb_t *)stub_obj_new(env, pbs, obj, sizeof *s);
	if (!s)
		return -1;
	pthread_mutex_init(&s->mu, NULL);
	pthread_mutex_init(&s->cb, NULL);
	pthread_cond_init(&s->cv, NULL);
	s->cur = s->seek = -1;
	return 1;
}

/* Downloads chStartDateTime..chEndDateTime of the bChannel mask from chIPaddress:wPort into
 * chDownloadFilename and plays it meanwhile. 1, -16 no recording, -18 can't connect. */
JNIEXPORT jint JNICALL Java_push_plus_pelmetra_com_PBJNILib_AVCPB_1DL_1Add(JNIEnv *env, jobject obj, jbyte ch)
{
	pb_t *s = pb_start(env, obj, ch);
	char host[256], user[128], pass[128], up[300], st[64], et[64], sd[32], ed[32], path[256];
	if (!s)
		return -1;
	stub_get(env, obj, "chIPaddress", host, sizeof host);
	stub_get(env, obj, "chUsername", user, sizeof user);
	stub_get(env, obj, "chPassword", pass, sizeof pass);
	stub_get(env, obj, "chStartDateTime", st, sizeof st);
	stub_get(env, obj, "chEndDateTime", et, sizeof et);
	digits(st, sd);
	digits(et, ed);
	snprintf(up, sizeof up, "%s:%s", user, pass);
	snprintf(path, sizeof path, "/stub/playback?ch=%d&start=%s&end=%s", stub_get_int(env, obj, "bChannel"), sd, ed);
	int status = stub_http_get(&s->rd, host, stub_get_int(env, obj, "wPort"), path, up, &s->clen);
	if (status != 200)
		return status < 0 ? -18 : status == 404 ? -16 : -1;
	s->total = (int)(seconds(et) - seconds(st));
	s->wfd = open(s->file, O_WRONLY | O_CREAT | O_TRUNC, 0644);
	s->dl_on = s->wfd >= 0 && pthread_create(&s->dl_thr, NULL, download, s) == 0;
	if (!s->dl_on) {
		if (s->wfd >= 0)
			close(s->wfd);
		close(s->rd.fd);
		return -1;
	}
	s->pl_on = pthread_create(&s->pl_thr, NULL, play, s) == 0;
	return 1;
}

/* Plays the stored file chDownloadFilename. 1, -16 when it holds no picture, -1 unreadable. */
JNIEXPORT jint JNICALL Java_push_plus_pelmetra_com_PBJNILib_AVCPB_1Add(JNIEnv *env, jobject obj, jbyte ch)
{
	pb_t *s = pb_start(env, obj, ch);
	char hdr[1024];
	unsigned char *pl = NULL;
	long cap = 0, n, off = 0, pending = -1;
	stub_rd rd;
	if (!s || (rd.fd = open(s->file, O_RDONLY)) < 0)
		return -1;
	stub_rd_init(&rd, rd.fd);
	while ((n = stub_read_record(&rd, hdr, sizeof hdr, &pl, &cap)) >= 0) {
		index_record(env, s, hdr, off, &pending);
		off += strlen(hdr) + 1 + n;
	}
	index_done(s, pending);
	close(rd.fd);
	free(pl);
	if (s->n == 0)
		return -16;
	s->pl_on = pthread_create(&s->pl_thr, NULL, play, s) == 0;
	return s->pl_on ? 1 : -1;
}

/* bPlayControl 0 play, 1 pause, 2 one step in bPlayDirection; direction 0 forward, 1 rewind;
 * speed 0..4 (normal..16x); -1 keeps a value. */
JNIEXPORT jint JNICALL Java_push_plus_pelmetra_com_PBJNILib_AVCPB_1Control(JNIEnv *env, jobject obj, jbyte ch,
		jbyte ctrl, jbyte dir, jbyte speed)
{
	pb_t *s = pb_find(env, obj);
	if (!s)
		return -1;
	pthread_mutex_lock(&s->mu);
	if (ctrl == 2)
		s->step = dir == 1 ? -1 : 1;
	else {
		s->paused = ctrl;
		if (dir >= 0)
			s->dir = dir;
	}
	if (speed >= 0)
		s->speed = speed;
	s->gen++;
	pthread_cond_broadcast(&s->cv);
	pthread_mutex_unlock(&s->mu);
	return 1;
}

/* type AVCPB_EXC_SLIDER (the only one the app sends): go to value percent of what is there to play. */
JNIEXPORT jint JNICALL Java_push_plus_pelmetra_com_PBJNILib_AVCPB_1ExtraControl(JNIEnv *env, jobject obj, jbyte ch,
		jbyte type, jint value)
{
	pb_t *s = pb_find(env, obj);
	if (!s)
		return 0;
	pthread_mutex_lock(&s->mu);
	if (s->n > 0) {
		int t = (int)((long)value * s->n / 100);
		s->seek = t < 0 ? 0 : t >= s->n ? s->n - 1 : t;
		s->gen++;
		pthread_cond_broadcast(&s->cv);
	}
	pthread_mutex_unlock(&s->mu);
	return 1;
}

/* lVideoValue 3 turns the audio on, 2 off. */
JNIEXPORT jint JNICALL Java_push_plus_pelmetra_com_PBJNILib_AVCPB_1AVControl(JNIEnv *env, jobject obj, jbyte ch,
		jint video, jint audio, jint option)
{
	pb_t *s = pb_find(env, obj);
	if (!s)
		return -1;
	pthread_mutex_lock(&s->mu);
	s->audio = video == 3;
	pthread_mutex_unlock(&s->mu);
	return 1;
}

JNIEXPORT jint JNICALL Java_push_plus_pelmetra_com_PBJNILib_AVCPB_1Stop(JNIEnv *env, jobject obj, jbyte ch)
{
	pb_t *s = pb_find(env, obj);
	if (s)
		pb_stop(s);
	return 1;
}

JNIEXPORT jint JNICALL Java_push_plus_pelmetra_com_PBJNILib_AVCPB_1Remove(JNIEnv *env, jobject obj)
{
	pb_t *s = pb_find(env, obj);
	if (!s)
		return 1;
	pb_stop(s);
	free(s->idx);
	pthread_mutex_destroy(&s->mu);
	pthread_mutex_destroy(&s->cb);
	pthread_cond_destroy(&s->cv);
	stub_obj_free(env, pbs, &s->base);
	return 1;
}

/* While downloading, the app steers the same player through the DL_ names. */
#define SAME_AS(name, target, args) JNIEXPORT jint JNICALL Java_push_plus_pelmetra_com_PBJNILib_##name args \
	__attribute__((alias("Java_push_plus_pelmetra_com_PBJNILib_" #target)));
SAME_AS(AVCPB_1DL_1Control, AVCPB_1Control, (JNIEnv *, jobject, jbyte, jbyte, jbyte, jbyte))
SAME_AS(AVCPB_1DL_1ExtraControl, AVCPB_1ExtraControl, (JNIEnv *, jobject, jbyte, jbyte, jint))
SAME_AS(AVCPB_1DL_1AVControl, AVCPB_1AVControl, (JNIEnv *, jobject, jbyte, jint, jint, jint))
SAME_AS(AVCPB_1DL_1Stop, AVCPB_1Stop, (JNIEnv *, jobject, jbyte))
