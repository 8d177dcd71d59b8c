/*
 * Colour conversion for CameraSurface: NV21 preview frames to RGBA pixels.
 */
#include <jni.h>

/* Chroma contributions of each U or V value, in 1/1024ths, filled by setupConvert */
static int r_v[256], g_u[256], g_v[256], b_u[256];

static int scaled(double factor, int c)
{
	double x = factor * (c - 128) * 1024;
	return (int)(x < 0 ? x - 0.5 : x + 0.5);
}

static unsigned char to_byte(int x)
{
	/* Rounds the 1/1024ths to the nearest whole value, then clamps it to 0..255 */
	x = (x + 512) >> 10;
	return x < 0 ? 0 : x > 255 ? 255 : x;
}

JNIEXPORT void JNICALL Java_com_dorrevex_extensions_CameraSurface_setupConvert(
		JNIEnv *env, jclass cls, jint width, jint height)
{
	for (int c = 0; c < 256; c++)
	{
		r_v[c] = scaled(1.402, c);
		g_u[c] = scaled(0.344, c);
		g_v[c] = scaled(0.714, c);
		b_u[c] = scaled(1.772, c);
	}
}

/*
 * data holds width*height Y bytes, then V,U pairs for each 2x2 block of pixels; dest receives
 * width*height pixels of R, G, B, A bytes.
 */
JNIEXPORT void JNICALL Java_com_dorrevex_extensions_CameraSurface_convert(
		JNIEnv *env, jclass cls, jbyteArray data, jbyteArray dest, jint width, jint height,
		jint flags)
{
	unsigned char *src = (*env)->GetPrimitiveArrayCritical(env, data, NULL);
	unsigned char *out = (*env)->GetPrimitiveArrayCritical(env, dest, NULL);
	const unsigned char *vu = src + width * height;

	for (int row = 0; row < height; row++)
	{
		for (int col = 0; col < width; col++)
		{
			int y = src[row * width + col] << 10;
			const unsigned char *pair = vu + (row / 2) * width + (col & ~1);
			unsigned char *pixel = out + 4 * (row * width + col);
			pixel[0] = to_byte(y + r_v[pair[0]]);
			pixel[1] = to_byte(y - g_u[pair[1]] - g_v[pair[0]]);
			pixel[2] = to_byte(y + b_u[pair[1]]);
			pixel[3] = 255;
		}
	}

	(*env)->ReleasePrimitiveArrayCritical(env, dest, out, 0);
	(*env)->ReleasePrimitiveArrayCritical(env, data, src, JNI_ABORT);
}
