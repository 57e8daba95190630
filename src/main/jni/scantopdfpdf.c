/*
 * scantopdfpdf: the PDF work of com.valririx.docscanner.pdf.PDFManager, on libharu.
 *
 * One document at a time is held here (createCanvas .. releaseCanvas). Each drawImage adds a page
 * with one JPEG on it, turned as the JPEG's EXIF orientation says it is shown. Every int-returning
 * member gives 0 for success.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <hpdf.h>

#define TEXT_SIZE 10
#define TEXT_BASELINE 8

static HPDF_Doc pdf;

/* The Orientation tag (0x0112) of IFD0 in the TIFF data of an Exif segment, 1 when it has none. */
static int tiff_orientation(const unsigned char *tiff, long size)
{
	int big = tiff[0] == 'M';
#define U16(p) (big ? (p)[0] << 8 | (p)[1] : (p)[1] << 8 | (p)[0])
#define U32(p) (big ? (unsigned long) U16(p) << 16 | U16((p) + 2) : (unsigned long) U16((p) + 2) << 16 | U16(p))
	unsigned long ifd;
	int count, i, value;

	if (size < 8 || (ifd = U32(tiff + 4)) + 2 > (unsigned long) size)
		return 1;
	count = U16(tiff + ifd);
	for (i = 0; i < count && ifd + 2 + 12 * (i + 1) <= (unsigned long) size; i++) {
		const unsigned char *entry = tiff + ifd + 2 + 12 * i;
		if (U16(entry) == 0x0112) {
			value = U16(entry + 8);
			return value >= 1 && value <= 8 ? value : 1;
		}
	}
	return 1;
#undef U16
#undef U32
}

/* The EXIF orientation (1..8) of a JPEG file, 1 when it has none. */
static int exif_orientation(const char *path)
{
	unsigned char marker[4], *segment;
	FILE *file = fopen(path, "rb");
	long length;
	int orientation = 0;

	if (file == NULL)
		return 1;
	if (fread(marker, 1, 2, file) == 2 && marker[0] == 0xFF && marker[1] == 0xD8) {
		while (orientation == 0 && fread(marker, 1, 4, file) == 4 && marker[0] == 0xFF && marker[1] != 0xDA) {
			length = (marker[2] << 8 | marker[3]) - 2;
			if (length < 0)
				break;
			if (marker[1] != 0xE1 || length < 14 || (segment = malloc(length)) == NULL) {
				fseek(file, length, SEEK_CUR);
				continue;
			}
			if (fread(segment, 1, length, file) == (size_t) length && memcmp(segment, "Exif\0\0", 6) == 0)
				orientation = tiff_orientation(segment + 6, length - 6);
			free(segment);
		}
	}
	fclose(file);
	return orientation != 0 ? orientation : 1;
}

/* Whether the file holds a PNG, by its signature. */
static int is_png(const char *path)
{
	static const unsigned char signature[8] = { 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' };
	unsigned char head[8];
	FILE *file = fopen(path, "rb");
	int png = file != NULL && fread(head, 1, 8, file) == 8 && memcmp(head, signature, 8) == 0;

	if (file != NULL)
		fclose(file);
	return png;
}

/*
 * Draws the image into the box at x, y of w x h points as its EXIF orientation (1..8) shows it.
 * Across the box goes the image's column fraction p, or for 5..8 its row fraction q (from the
 * top), taken from the other side for 2, 3, 6, 7; down the box the other one, from the other side
 * for 3, 4, 7, 8.
 */
static void draw_oriented(HPDF_Page page, HPDF_Image image, int code, float x, float y, float w, float h)
{
	/* p = u and q = 1 - v over the image's unit square (u, v), each as cu * u + cv * v + c0. */
	float p[3] = { 1, 0, 0 }, q[3] = { 0, -1, 1 }, fx[3], fy[3];
	int swap = code >= 5, flip_x = code == 2 || code == 3 || code == 6 || code == 7;
	int flip_y = code == 3 || code == 4 || code == 7 || code == 8, i;

	for (i = 0; i < 3; i++) {
		fx[i] = swap ? q[i] : p[i];
		fy[i] = swap ? p[i] : q[i];
		if (flip_x)
			fx[i] = (i == 2) - fx[i];
		/* The page's y runs up, the image's rows down: the y fraction of the box is 1 - fy. */
		if (!flip_y)
			fy[i] = (i == 2) - fy[i];
	}
	HPDF_Page_GSave(page);
	HPDF_Page_Concat(page, w * fx[0], h * fy[0], w * fx[1], h * fy[1], x + w * fx[2], y + h * fy[2]);
	HPDF_Page_ExecuteXObject(page, image);
	HPDF_Page_GRestore(page);
}

JNIEXPORT jint JNICALL
Java_com_valririx_docscanner_pdf_PDFManager_createCanvas(JNIEnv *env, jobject obj)
{
	if (pdf != NULL)
		HPDF_Free(pdf);
	pdf = HPDF_New(NULL, NULL);
	return pdf != NULL ? 0 : -1;
}

JNIEXPORT void JNICALL
Java_com_valririx_docscanner_pdf_PDFManager_releaseCanvas(JNIEnv *env, jobject obj)
{
	if (pdf != NULL)
		HPDF_Free(pdf);
	pdf = NULL;
}

/*
 * Adds a page of width x height points, with the longer side across when orientation is 1
 * (HPDF_PAGE_LANDSCAPE) and upright when it is 0 (HPDF_PAGE_PORTRAIT), draws the JPEG or PNG,
 * turned by its EXIF orientation, at x, y in imwidth x imheight points, and the text, when given,
 * centred at the foot of the page.
 */
JNIEXPORT jint JNICALL
Java_com_valririx_docscanner_pdf_PDFManager_drawImage(JNIEnv *env, jobject obj, jstring imagePath, jstring text,
		jfloat x, jfloat y, jfloat imwidth, jfloat imheight, jfloat width, jfloat height, jint orientation)
{
	const char *name;
	HPDF_Image image;
	HPDF_Page page;
	HPDF_STATUS status;
	float turn;
	int code;

	if (pdf == NULL)
		return -1;
	if ((orientation == HPDF_PAGE_LANDSCAPE) != (width > height)) {
		turn = width;
		width = height;
		height = turn;
	}
	name = (*env)->GetStringUTFChars(env, imagePath, NULL);
	image = is_png(name) ? HPDF_LoadPngImageFromFile(pdf, name) : HPDF_LoadJpegImageFromFile(pdf, name);
	code = exif_orientation(name);
	(*env)->ReleaseStringUTFChars(env, imagePath, name);
	if (image == NULL || (page = HPDF_AddPage(pdf)) == NULL) {
		status = HPDF_GetError(pdf);
		HPDF_ResetError(pdf);
		return status != HPDF_OK ? (jint) status : -1;
	}
	HPDF_Page_SetWidth(page, width);
	HPDF_Page_SetHeight(page, height);
	draw_oriented(page, image, code, x, y, imwidth, imheight);
	if (text != NULL && (*env)->GetStringUTFLength(env, text) > 0) {
		name = (*env)->GetStringUTFChars(env, text, NULL);
		HPDF_Page_BeginText(page);
		HPDF_Page_SetFontAndSize(page, HPDF_GetFont(pdf, "Helvetica", NULL), TEXT_SIZE);
		HPDF_Page_TextOut(page, (width - HPDF_Page_TextWidth(page, name)) / 2, TEXT_BASELINE, name);
		HPDF_Page_EndText(page);
		(*env)->ReleaseStringUTFChars(env, text, name);
	}
	status = HPDF_GetError(pdf);
	HPDF_ResetError(pdf);
	return (jint) status;
}

JNIEXPORT jint JNICALL
Java_com_valririx_docscanner_pdf_PDFManager_save2PdfFile(JNIEnv *env, jobject obj, jstring filePath)
{
	const char *name;
	HPDF_STATUS status;

	if (pdf == NULL)
		return -1;
	name = (*env)->GetStringUTFChars(env, filePath, NULL);
	status = HPDF_SaveToFile(pdf, name);
	(*env)->ReleaseStringUTFChars(env, filePath, name);
	HPDF_ResetError(pdf);
	return (jint) status;
}
