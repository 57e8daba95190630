/*
 * scantopdfimage: the picture work of com.valririx.docscanner.imageprocessing.ImageProcessor.
 *
 * One picture at a time is held here (allocate .. deallocate) as 8-bit RGB. Pictures are read
 * with stb_image (JPEG, PNG, BMP) and written as JPEG with stb_image_write. Every int-returning
 * member gives 0 for success. Steps and progress go back through the private Java methods
 * changeStep(String) and progress(int) of the ImageProcessor object.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define STBI_ONLY_JPEG
#define STBI_ONLY_PNG
#define STBI_ONLY_BMP
#define STB_IMAGE_IMPLEMENTATION
#include <stb_image.h>
#define STB_IMAGE_WRITE_IMPLEMENTATION
#include <stb_image_write.h>
#define STB_IMAGE_RESIZE_IMPLEMENTATION
#include <stb_image_resize.h>

#define CHANNELS 3
#define JPEG_QUALITY 90
#define THUMB_SIZE 120
#define THUMB_QUALITY 85
/* Share of the pixels left out at each end of the luminance histogram by the contrast stretch. */
#define CLIP_PER_MILLE 5

static unsigned char *image;
static int image_width, image_height;

static void change_step(JNIEnv *env, jobject obj, const char *step)
{
	jclass cls = (*env)->GetObjectClass(env, obj);
	jmethodID mid = (*env)->GetMethodID(env, cls, "changeStep", "(Ljava/lang/String;)V");
	jstring text = (*env)->NewStringUTF(env, step);
	(*env)->CallVoidMethod(env, obj, mid, text);
	(*env)->DeleteLocalRef(env, text);
	(*env)->DeleteLocalRef(env, cls);
}

static void progress(JNIEnv *env, jobject obj, int percent)
{
	jclass cls = (*env)->GetObjectClass(env, obj);
	jmethodID mid = (*env)->GetMethodID(env, cls, "progress", "(I)V");
	(*env)->CallVoidMethod(env, obj, mid, (jint) percent);
	(*env)->DeleteLocalRef(env, cls);
}

static unsigned char *load(JNIEnv *env, jstring path, int *width, int *height)
{
	const char *name = (*env)->GetStringUTFChars(env, path, NULL);
	int comp;
	unsigned char *pixels = stbi_load(name, width, height, &comp, CHANNELS);
	(*env)->ReleaseStringUTFChars(env, path, name);
	return pixels;
}

static int save(JNIEnv *env, jstring path, const unsigned char *pixels, int width, int height, int quality)
{
	const char *name = (*env)->GetStringUTFChars(env, path, NULL);
	int ok = stbi_write_jpg(name, width, height, CHANNELS, pixels, quality);
	(*env)->ReleaseStringUTFChars(env, path, name);
	return ok ? 0 : -1;
}

/*
 * Spreads the luminance levels of the picture over 0..255: the darkest and lightest levels
 * (leaving out CLIP_PER_MILLE per mille of the pixels at each end) become 0 and 255, and every
 * channel goes through the same linear map.
 */
static void stretch(JNIEnv *env, jobject obj, unsigned char *pixels, int width, int height)
{
	long histogram[256] = { 0 };
	long count = (long) width * height, clip = count * CLIP_PER_MILLE / 1000, sum;
	unsigned char map[256];
	int low, high, v, y;
	long i;

	change_step(env, obj, "enhance");
	progress(env, obj, 0);
	for (i = 0; i < count; i++) {
		const unsigned char *p = pixels + i * CHANNELS;
		histogram[(77 * p[0] + 150 * p[1] + 29 * p[2]) >> 8]++;
	}
	for (low = 0, sum = histogram[0]; low < 255 && sum <= clip; sum += histogram[++low])
		;
	for (high = 255, sum = histogram[255]; high > 0 && sum <= clip; sum += histogram[--high])
		;
	if (high > low) {
		for (v = 0; v < 256; v++) {
			int level = (v - low) * 255 / (high - low);
			map[v] = level < 0 ? 0 : level > 255 ? 255 : level;
		}
		for (y = 0; y < height; y++) {
			unsigned char *row = pixels + (long) y * width * CHANNELS;
			for (i = 0; i < (long) width * CHANNELS; i++)
				row[i] = map[row[i]];
			if (y % 64 == 0)
				progress(env, obj, y * 100 / height);
		}
	}
	progress(env, obj, 100);
}

/*
 * Returns the picture turned as the EXIF orientation code (1..8) says it is to be shown, in a new
 * buffer, and sets *width and *height to its size. 6 turns it 90 degrees clockwise, 3 by 180, 8
 * by 270; 2 and 4 mirror it across, 5 and 7 mirror it and turn it.
 */
static unsigned char *orient(const unsigned char *pixels, int *width, int *height, int code)
{
	int w = *width, h = *height, swap = code >= 5 && code <= 8;
	int dw = swap ? h : w, dh = swap ? w : h, x, y;
	unsigned char *out = malloc((size_t) dw * dh * CHANNELS);

	if (out == NULL)
		return NULL;
	for (y = 0; y < dh; y++) {
		for (x = 0; x < dw; x++) {
			int sx, sy;
			switch (code) {
			case 2: sx = w - 1 - x; sy = y; break;
			case 3: sx = w - 1 - x; sy = h - 1 - y; break;
			case 4: sx = x; sy = h - 1 - y; break;
			case 5: sx = y; sy = x; break;
			case 6: sx = y; sy = h - 1 - x; break;
			case 7: sx = w - 1 - y; sy = h - 1 - x; break;
			case 8: sx = w - 1 - y; sy = x; break;
			default: sx = x; sy = y; break;
			}
			memcpy(out + ((long) y * dw + x) * CHANNELS, pixels + ((long) sy * w + sx) * CHANNELS, CHANNELS);
		}
	}
	*width = dw;
	*height = dh;
	return out;
}

JNIEXPORT jint JNICALL
Java_com_valririx_docscanner_imageprocessing_ImageProcessor_allocate(JNIEnv *env, jobject obj, jstring source)
{
	stbi_image_free(image);
	image = load(env, source, &image_width, &image_height);
	return image != NULL ? 0 : -1;
}

JNIEXPORT jint JNICALL
Java_com_valririx_docscanner_imageprocessing_ImageProcessor_saveImage(JNIEnv *env, jobject obj, jstring dest)
{
	if (image == NULL)
		return -1;
	return save(env, dest, image, image_width, image_height, JPEG_QUALITY);
}

JNIEXPORT void JNICALL
Java_com_valririx_docscanner_imageprocessing_ImageProcessor_cropImage(JNIEnv *env, jobject obj,
		jint x1, jint y1, jint x2, jint y2)
{
	int left = x1 < x2 ? x1 : x2, right = x1 < x2 ? x2 : x1;
	int top = y1 < y2 ? y1 : y2, bottom = y1 < y2 ? y2 : y1;
	int width, height, y;
	unsigned char *cropped;

	change_step(env, obj, "crop");
	progress(env, obj, 0);
	left = left < 0 ? 0 : left > image_width ? image_width : left;
	right = right < 0 ? 0 : right > image_width ? image_width : right;
	top = top < 0 ? 0 : top > image_height ? image_height : top;
	bottom = bottom < 0 ? 0 : bottom > image_height ? image_height : bottom;
	width = right - left;
	height = bottom - top;
	if (image != NULL && width > 0 && height > 0) {
		cropped = malloc((size_t) width * height * CHANNELS);
		if (cropped != NULL) {
			for (y = 0; y < height; y++) {
				memcpy(cropped + (long) y * width * CHANNELS,
						image + ((long) (top + y) * image_width + left) * CHANNELS,
						(size_t) width * CHANNELS);
				if (y % 64 == 0)
					progress(env, obj, y * 100 / height);
			}
			stbi_image_free(image);
			image = cropped;
			image_width = width;
			image_height = height;
		}
	}
	progress(env, obj, 100);
}

JNIEXPORT jint JNICALL
Java_com_valririx_docscanner_imageprocessing_ImageProcessor_adjustContrast(JNIEnv *env, jobject obj)
{
	if (image == NULL)
		return -1;
	stretch(env, obj, image, image_width, image_height);
	return 0;
}

JNIEXPORT jint JNICALL
Java_com_valririx_docscanner_imageprocessing_ImageProcessor_deallocate(JNIEnv *env, jobject obj)
{
	stbi_image_free(image);
	image = NULL;
	image_width = image_height = 0;
	return 0;
}

JNIEXPORT jint JNICALL
Java_com_valririx_docscanner_imageprocessing_ImageProcessor_enhanceContrast(JNIEnv *env, jobject obj, jstring path)
{
	int width, height, result;
	unsigned char *pixels = load(env, path, &width, &height);

	if (pixels == NULL)
		return -1;
	stretch(env, obj, pixels, width, height);
	result = save(env, path, pixels, width, height, JPEG_QUALITY);
	stbi_image_free(pixels);
	return result;
}

/*
 * Writes a JPEG thumbnail whose longer side is at most THUMB_SIZE pixels, turned upright: a
 * mirrored EXIF orientation (2, 4, 5, 7) is undone, then the picture is turned clockwise by
 * rotation degrees (0, 90, 180, 270).
 */
JNIEXPORT jint JNICALL
Java_com_valririx_docscanner_imageprocessing_ImageProcessor_makeThumbnail(JNIEnv *env, jclass cls,
		jstring source, jstring dest, jint orientation, jint rotation)
{
	int width, height, thumb_width, thumb_height, longer, result = -1;
	int turn = rotation == 90 ? 6 : rotation == 180 ? 3 : rotation == 270 ? 8 : 1;
	unsigned char *pixels = load(env, source, &width, &height), *thumb, *turned;

	if (pixels == NULL)
		return -1;
	longer = width > height ? width : height;
	thumb_width = width;
	thumb_height = height;
	if (longer > THUMB_SIZE) {
		thumb_width = width * THUMB_SIZE / longer;
		thumb_height = height * THUMB_SIZE / longer;
		thumb_width = thumb_width < 1 ? 1 : thumb_width;
		thumb_height = thumb_height < 1 ? 1 : thumb_height;
	}
	thumb = malloc((size_t) thumb_width * thumb_height * CHANNELS);
	if (thumb != NULL && stbir_resize_uint8(pixels, width, height, 0,
			thumb, thumb_width, thumb_height, 0, CHANNELS)) {
		if (orientation == 2 || orientation == 4 || orientation == 5 || orientation == 7) {
			turned = orient(thumb, &thumb_width, &thumb_height, orientation);
			free(thumb);
			thumb = turned;
		}
		turned = thumb != NULL ? orient(thumb, &thumb_width, &thumb_height, turn) : NULL;
		if (turned != NULL)
			result = save(env, dest, turned, thumb_width, thumb_height, THUMB_QUALITY);
		free(turned);
	}
	free(thumb);
	stbi_image_free(pixels);
	return result;
}
