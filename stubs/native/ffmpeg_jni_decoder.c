/* Stand-in for the app's missing native library ffmpeg_jni, decoder part (DecoderJNILib):
 * decodes the JPEG frames that the recorder stand-in sends, whatever codec the app asked for,
 * into RGBA pixels (Bitmap ARGB_8888 memory order) of the output size, and saves snapshots as
 * JPEG files, with libjpeg. Also the JPEG helpers that the playback part uses. */
#include "stub_common.h"

#include <jpeglib.h>
#include <pthread.h>
#include <setjmp.h>
#include <stdio.h>
#include <stdlib.h>

struct jerr {
	struct jpeg_error_mgr pub;
	jmp_buf jb;
};

static void jerr_exit(j_common_ptr c)
{
	longjmp(((struct jerr *)c->err)->jb, 1);
}

static void jerr_quiet(j_common_ptr c, int level)
{
}

unsigned char *stub_jpeg_rgb(const unsigned char *jpg, long len, int *w, int *h)
{
	struct jpeg_decompress_struct ci;
	struct jerr je;
	unsigned char *volatile rgb = NULL;
	ci.err = jpeg_std_error(&je.pub);
	je.pub.error_exit = jerr_exit;
	je.pub.emit_message = jerr_quiet;
	if (setjmp(je.jb)) {
		jpeg_destroy_decompress(&ci);
		free(rgb);
		return NULL;
	}
	jpeg_create_decompress(&ci);
	jpeg_mem_src(&ci, (unsigned char *)jpg, len);
	jpeg_read_header(&ci, TRUE);
	ci.out_color_space = JCS_RGB;
	jpeg_start_decompress(&ci);
	*w = ci.output_width;
	*h = ci.output_height;
	if (!(rgb = malloc((size_t)*w * *h * 3)))
		longjmp(je.jb, 1);
	while (ci.output_scanline < ci.output_height) {
		JSAMPROW row = rgb + (size_t)ci.output_scanline * *w * 3;
		jpeg_read_scanlines(&ci, &row, 1);
	}
	jpeg_finish_decompress(&ci);
	jpeg_destroy_decompress(&ci);
	return rgb;
}

/* Nearest-neighbour scale of w x h RGB into ow x oh RGBA bytes. */
void stub_rgb_to_rgba(const unsigned char *rgb, int w, int h, unsigned char *dst, int ow, int oh)
{
	for (int y = 0; y < oh; y++) {
		const unsigned char *row = rgb + (size_t)(y * (long)h / oh) * w * 3;
		for (int x = 0; x < ow; x++, dst += 4) {
			const unsigned char *p = row + (size_t)(x * (long)w / ow) * 3;
			dst[0] = p[0];
			dst[1] = p[1];
			dst[2] = p[2];
			dst[3] = 255;
		}
	}
}

int stub_jpeg_save(const char *file, const unsigned char *rgba, int w, int h)
{
	struct jpeg_compress_struct ci;
	struct jerr je;
	FILE *f = fopen(file, "wb");
	unsigned char *row = malloc((size_t)w * 3 + 1);
	if (!f || !row) {
		if (f)
			fclose(f);
		free(row);
		return 0;
	}
	ci.err = jpeg_std_error(&je.pub);
	je.pub.error_exit = jerr_exit;
	if (setjmp(je.jb)) {
		jpeg_destroy_compress(&ci);
		fclose(f);
		free(row);
		return 0;
	}
	jpeg_create_compress(&ci);
	jpeg_stdio_dest(&ci, f);
	ci.image_width = w;
	ci.image_height = h;
	ci.input_components = 3;
	ci.in_color_space = JCS_RGB;
	jpeg_set_defaults(&ci);
	jpeg_set_quality(&ci, 90, TRUE);
	jpeg_start_compress(&ci, TRUE);
	for (int y = 0; y < h; y++) {
		const unsigned char *p = rgba + (size_t)y * w * 4;
		for (int x = 0; x < w; x++) {
			row[x * 3] = p[x * 4];
			row[x * 3 + 1] = p[x * 4 + 1];
			row[x * 3 + 2] = p[x * 4 + 2];
		}
		JSAMPROW r = row;
		jpeg_write_scanlines(&ci, &r, 1);
	}
	jpeg_finish_compress(&ci);
	jpeg_destroy_compress(&ci);
	free(row);
	return fclose(f) == 0;
}

/* One output picture per decoder index; the memory stays for the index's later frames, since
 * the app keeps using the last buffer it was handed. */
#define DECODERS 16
static struct {
	unsigned char *px;
	size_t cap;
	int w, h;
} dec[DECODERS];
static pthread_mutex_t dec_lock = PTHREAD_MUTEX_INITIALIZER;

JNIEXPORT jint JNICALL Java_pelmetra_com_DecoderJNILib_DecoderInit(JNIEnv *env, jobject obj, jint index)
{
	return index >= 0 && index < DECODERS;
}

JNIEXPORT jint JNICALL Java_pelmetra_com_DecoderJNILib_DecoderDeinit(JNIEnv *env, jobject obj, jint index)
{
	if (index < 0 || index >= DECODERS)
		return 0;
	pthread_mutex_lock(&dec_lock);
	dec[index].w = dec[index].h = 0;
	pthread_mutex_unlock(&dec_lock);
	return 1;
}

/* Decodes len bytes of buf to RGBA at nOutImageWidth x nOutImageHeight (Live sets them to the
 * stream's size first) and returns the pixels as a direct buffer (null on error). */
JNIEXPORT jobject JNICALL Java_pelmetra_com_DecoderJNILib_DecoderDecode(JNIEnv *env, jobject obj,
		jint index, jobject buf, jint len)
{
	const unsigned char *jpg = buf ? (*env)->GetDirectBufferAddress(env, buf) : NULL;
	int w, h;
	if (!jpg || index < 0 || index >= DECODERS || len <= 0 || len > (*env)->GetDirectBufferCapacity(env, buf))
		return NULL;
	unsigned char *rgb = stub_jpeg_rgb(jpg, len, &w, &h);
	if (!rgb)
		return NULL;
	int ow = stub_get_int(env, obj, "nOutImageWidth"), oh = stub_get_int(env, obj, "nOutImageHeight");
	size_t need = (size_t)ow * oh * 4;
	jobject out = NULL;
	pthread_mutex_lock(&dec_lock);
	if (need > dec[index].cap) {
		free(dec[index].px);
		dec[index].px = malloc(need);
		dec[index].cap = dec[index].px ? need : 0;
	}
	if (dec[index].px) {
		stub_rgb_to_rgba(rgb, w, h, dec[index].px, ow, oh);
		dec[index].w = ow;
		dec[index].h = oh;
		out = (*env)->NewDirectByteBuffer(env, dec[index].px, need);
	}
	pthread_mutex_unlock(&dec_lock);
	free(rgb);
	return out;
}

/* Writes the pixels of buf3 as a JPEG file: 1 on success. buf3 must be a buffer DecoderDecode
 * returned; its size is the one last decoded there (Live passes index 0 for every NVR tile). */
JNIEXPORT jint JNICALL Java_pelmetra_com_DecoderJNILib_DecoderSaveJpg(JNIEnv *env, jobject obj,
		jint index, jstring jfile, jobject buf3)
{
	unsigned char *px = buf3 ? (*env)->GetDirectBufferAddress(env, buf3) : NULL;
	jlong cap = buf3 ? (*env)->GetDirectBufferCapacity(env, buf3) : 0;
	int ret = 0;
	if (!px)
		return 0;
	char *file = stub_str(env, jfile);
	pthread_mutex_lock(&dec_lock);
	for (int i = 0; i < DECODERS; i++)
		if (dec[i].px == px && dec[i].w > 0 && (jlong)dec[i].w * dec[i].h * 4 <= cap)
			ret = stub_jpeg_save(file, px, dec[i].w, dec[i].h);
	pthread_mutex_unlock(&dec_lock);
	free(file);
	return ret;
}
