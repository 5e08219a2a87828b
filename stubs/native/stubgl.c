/* stubgl.c - stand-in for the phone's GPU, not part of the product: an off-screen GL ES 1.x
 * context from Mesa (surfaceless EGL, a pbuffer of the screen's size) and the few GL calls the
 * Java stand-in (phone.StubGl) needs. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <EGL/egl.h>
#include <EGL/eglext.h>
#include <GLES/gl.h>

/* Creates the context and makes it current on the calling thread; returns an error text or NULL */
JNIEXPORT jstring JNICALL Java_phone_StubGl_init(JNIEnv* aEnv, jclass aClass, jint aWidth, jint aHeight)
	{
	EGLDisplay dpy = eglGetPlatformDisplay(EGL_PLATFORM_SURFACELESS_MESA, EGL_DEFAULT_DISPLAY, NULL);
	EGLint major, minor, count;
	EGLConfig config;
	const EGLint cfgAttr[] = { EGL_SURFACE_TYPE, EGL_PBUFFER_BIT, EGL_RENDERABLE_TYPE, EGL_OPENGL_ES_BIT,
		EGL_RED_SIZE, 8, EGL_GREEN_SIZE, 8, EGL_BLUE_SIZE, 8, EGL_ALPHA_SIZE, 8, EGL_NONE };
	const EGLint pbAttr[] = { EGL_WIDTH, aWidth, EGL_HEIGHT, aHeight, EGL_NONE };
	const EGLint ctxAttr[] = { EGL_CONTEXT_CLIENT_VERSION, 1, EGL_NONE };
	EGLSurface surface;
	EGLContext ctx;
	if (dpy == EGL_NO_DISPLAY || !eglInitialize(dpy, &major, &minor))
		return (*aEnv)->NewStringUTF(aEnv, "no EGL display");
	eglBindAPI(EGL_OPENGL_ES_API);
	if (!eglChooseConfig(dpy, cfgAttr, &config, 1, &count) || count < 1)
		return (*aEnv)->NewStringUTF(aEnv, "no EGL config");
	surface = eglCreatePbufferSurface(dpy, config, pbAttr);
	ctx = eglCreateContext(dpy, config, EGL_NO_CONTEXT, ctxAttr);
	if (surface == EGL_NO_SURFACE || ctx == EGL_NO_CONTEXT || !eglMakeCurrent(dpy, surface, surface, ctx))
		return (*aEnv)->NewStringUTF(aEnv, "no EGL context");
	return NULL;
	}

JNIEXPORT jstring JNICALL Java_phone_StubGl_renderer(JNIEnv* aEnv, jclass aClass)
	{
	const char* v = (const char*)glGetString(GL_VERSION);
	const char* r = (const char*)glGetString(GL_RENDERER);
	char buf[256];
	snprintf(buf, sizeof(buf), "%s, %s", v ? v : "?", r ? r : "?");
	return (*aEnv)->NewStringUTF(aEnv, buf);
	}

JNIEXPORT void JNICALL Java_phone_StubGl_genTextures(JNIEnv* aEnv, jclass aClass, jint aCount, jintArray aIds, jint aOffset)
	{
	GLuint* ids = malloc(sizeof(GLuint) * (aCount > 0 ? aCount : 1));
	glGenTextures(aCount, ids);
	(*aEnv)->SetIntArrayRegion(aEnv, aIds, aOffset, aCount, (const jint*)ids);
	free(ids);
	}

JNIEXPORT void JNICALL Java_phone_StubGl_bindTexture(JNIEnv* aEnv, jclass aClass, jint aTarget, jint aId)
	{
	glBindTexture(aTarget, aId);
	}

JNIEXPORT void JNICALL Java_phone_StubGl_texParameterf(JNIEnv* aEnv, jclass aClass, jint aTarget, jint aName, jfloat aValue)
	{
	glTexParameterf(aTarget, aName, aValue);
	}

/* Uploads ARGB ints (Android's Bitmap.getPixels order) as RGBA bytes */
JNIEXPORT void JNICALL Java_phone_StubGl_texImage2D(JNIEnv* aEnv, jclass aClass, jint aTarget, jint aLevel, jint aWidth, jint aHeight, jintArray aArgb)
	{
	jint n = aWidth * aHeight, i;
	jint* src = (*aEnv)->GetIntArrayElements(aEnv, aArgb, NULL);
	unsigned char* dst = malloc(n * 4 + 4);
	for (i = 0; i < n; i++)
		{
		unsigned int p = (unsigned int)src[i];
		dst[i * 4] = p >> 16; dst[i * 4 + 1] = p >> 8; dst[i * 4 + 2] = p; dst[i * 4 + 3] = p >> 24;
		}
	(*aEnv)->ReleaseIntArrayElements(aEnv, aArgb, src, JNI_ABORT);
	glPixelStorei(GL_UNPACK_ALIGNMENT, 1);
	glTexImage2D(aTarget, aLevel, GL_RGBA, aWidth, aHeight, 0, GL_RGBA, GL_UNSIGNED_BYTE, dst);
	free(dst);
	}

/* Reads the frame back as ARGB ints, top row first */
JNIEXPORT void JNICALL Java_phone_StubGl_readPixels(JNIEnv* aEnv, jclass aClass, jint aWidth, jint aHeight, jintArray aArgb)
	{
	jint n = aWidth * aHeight, x, y;
	unsigned char* src = malloc(n * 4 + 4);
	jint* dst = malloc(sizeof(jint) * (n + 1));
	glFinish();
	glPixelStorei(GL_PACK_ALIGNMENT, 1);
	glReadPixels(0, 0, aWidth, aHeight, GL_RGBA, GL_UNSIGNED_BYTE, src);
	for (y = 0; y < aHeight; y++)
		for (x = 0; x < aWidth; x++)
			{
			const unsigned char* p = src + ((aHeight - 1 - y) * aWidth + x) * 4;
			dst[y * aWidth + x] = (jint)(0xff000000u | (p[0] << 16) | (p[1] << 8) | p[2]);
			}
	(*aEnv)->SetIntArrayRegion(aEnv, aArgb, 0, n, dst);
	free(src);
	free(dst);
	}
