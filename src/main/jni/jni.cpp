// jni.cpp - the natives of AppRenderer (GL thread) and AppGLSurfaceView (UI thread), and Platform:
// the calls back into the AppRenderer object of the current GL-thread call
#include <jni.h>
#include <algorithm>
#include "game.h"

namespace
	{
	// The current GL-thread call
	class TJni
		{
	public:
		JNIEnv* iEnv;
		jobject iRenderer;
		jintArray iPixels;		// global reference to the glyph buffer
		} Jni;

	// Keeps the env and object of a GL-thread call; a nested call (JNISetBitmapInfo inside
	// fromJNILoadBitmap) gives the outer ones back when it returns
	class TCall
		{
	public:
		TCall(JNIEnv* aEnv, jobject aRenderer, jintArray aPixels = NULL) : iOld(Jni)
			{
			Jni.iEnv = aEnv;
			Jni.iRenderer = aRenderer;
			if (aPixels && !aEnv->IsSameObject(aPixels, Jni.iPixels))
				{
				if (Jni.iPixels)
					aEnv->DeleteGlobalRef(Jni.iPixels);
				Jni.iPixels = (jintArray)aEnv->NewGlobalRef(aPixels);
				}
			}
		~TCall()
			{
			Jni.iEnv = iOld.iEnv;
			Jni.iRenderer = iOld.iRenderer;
			}
	private:
		TJni iOld;
		};

	jmethodID Method(const char* aName, const char* aSignature)
		{
		jclass rendererClass = Jni.iEnv->GetObjectClass(Jni.iRenderer);
		jmethodID method = Jni.iEnv->GetMethodID(rendererClass, aName, aSignature);
		Jni.iEnv->DeleteLocalRef(rendererClass);
		return method;
		}

	std::string Utf8(JNIEnv* aEnv, jstring aText)
		{
		std::string text;
		if (!aText)
			return text;
		const jchar* chars = aEnv->GetStringChars(aText, NULL);
		TInt length = aEnv->GetStringLength(aText);
		for (TInt i = 0; i < length; i++)
			{
			TUint c = chars[i];
			if (c >= 0xd800 && c < 0xdc00 && i + 1 < length && chars[i + 1] >= 0xdc00 && chars[i + 1] < 0xe000)
				c = 0x10000 + ((c - 0xd800) << 10) + (chars[++i] - 0xdc00);
			TInt extra = c < 0x80 ? 0 : c < 0x800 ? 1 : c < 0x10000 ? 2 : 3;
			text += (char)(extra ? (0xff00 >> (extra + 1)) | (c >> (6 * extra)) : c);
			while (extra--)
				text += (char)(0x80 | ((c >> (6 * extra)) & 0x3f));
			}
		aEnv->ReleaseStringChars(aText, chars);
		return text;
		}

	std::u16string Utf16(const std::string& aText)
		{
		std::u16string text;
		for (size_t i = 0; i < aText.size();)
			{
			TUint c = NextChar(aText, i);
			if (c >= 0x10000)
				{
				text += (char16_t)(0xd800 + ((c - 0x10000) >> 10));
				c = 0xdc00 + (c & 0x3ff);
				}
			text += (char16_t)c;
			}
		return text;
		}

	jcharArray CharArray(const std::u16string& aText)
		{
		jcharArray chars = Jni.iEnv->NewCharArray(aText.size());
		Jni.iEnv->SetCharArrayRegion(chars, 0, aText.size(), (const jchar*)aText.data());
		return chars;
		}
	}

namespace Platform
	{
	std::string LoadString(TInt aId)
		{
		jstring text = (jstring)Jni.iEnv->CallObjectMethod(Jni.iRenderer, Method("fromJNILoadString", "(I)Ljava/lang/String;"), aId);
		std::string result = Utf8(Jni.iEnv, text);
		Jni.iEnv->DeleteLocalRef(text);
		return result;
		}

	void LoadBitmap(TInt aWhich)
		{
		Jni.iEnv->CallVoidMethod(Jni.iRenderer, Method("fromJNILoadBitmap", "(I)V"), aWhich);
		}

	TInt LoadFont(TInt aSize, TInt aWidth, TInt aStyle)
		{
		return Jni.iEnv->CallIntMethod(Jni.iRenderer, Method("fromJNILoadFont", "(III)I"), aSize, aWidth, aStyle);
		}

	void DeleteFont(TInt aFontId)
		{
		Jni.iEnv->CallVoidMethod(Jni.iRenderer, Method("fromJNIDeleteFont", "(I)V"), aFontId);
		}

	TInt DrawCharacter(TUint aChar, TInt aFontId, TInt* aGlyph)
		{
		jcharArray text = CharArray(std::u16string(1, aChar <= 0xffff ? (char16_t)aChar : u'?'));
		TInt size = Jni.iEnv->CallIntMethod(Jni.iRenderer, Method("fromJNIDrawCharacter", "([CI)I"), text, aFontId);
		Jni.iEnv->DeleteLocalRef(text);
		TInt rows = std::min(size >> 16, KGlyphStride);
		if ((size & 0xffff) && rows > 0 && Jni.iPixels)
			Jni.iEnv->GetIntArrayRegion(Jni.iPixels, 0, rows * KGlyphStride, (jint*)aGlyph);
		return size;
		}

	void DisplayDialog(TInt aWhich, TInt aParam)
		{
		Jni.iEnv->CallVoidMethod(Jni.iRenderer, Method("fromJNIDisplayDialog", "(II)V"), aWhich, aParam);
		}

	void DialogMessage(const std::string& aText)
		{
		std::u16string text = Utf16(aText);
		jcharArray chars = CharArray(text);
		Jni.iEnv->CallVoidMethod(Jni.iRenderer, Method("fromJNIDialogMessage", "([CI)V"), chars, (jint)text.size());
		Jni.iEnv->DeleteLocalRef(chars);
		}

	void DisplayMarketPlace(TInt aParam)
		{
		Jni.iEnv->CallVoidMethod(Jni.iRenderer, Method("fromJNIDisplayMarketPlace", "(I)V"), aParam);
		}

	void PlaySound(TInt aWhich)
		{
		Jni.iEnv->CallVoidMethod(Jni.iRenderer, Method("fromJNIPlaySound", "(I)V"), aWhich);
		}
	}

#define RENDERER(aName) JNIEXPORT void JNICALL Java_com_bradelia_checkersv_AppRenderer_##aName
#define VIEW(aType, aName) JNIEXPORT aType JNICALL Java_com_bradelia_checkersv_AppGLSurfaceView_##aName

extern "C"
	{
	// AppRenderer: GL thread
	RENDERER(JNIInit)(JNIEnv* aEnv, jobject aThis, jstring aServerPath, jstring aSessionPath, jint aMode)
		{
		TCall call(aEnv, aThis);
		Game.Init(Utf8(aEnv, aServerPath), Utf8(aEnv, aSessionPath), aMode);
		}

	RENDERER(JNIResize)(JNIEnv* aEnv, jobject aThis, jint aWidth, jint aHeight, jintArray aPixels)
		{
		TCall call(aEnv, aThis, aPixels);
		Game.Resize(aWidth, aHeight);
		}

	RENDERER(JNIRender)(JNIEnv* aEnv, jobject aThis)
		{
		TCall call(aEnv, aThis);
		Game.Render();
		}

	RENDERER(JNIKeyEvent)(JNIEnv* aEnv, jobject aThis, jint aType, jint aCode, jintArray aPixels)
		{
		TCall call(aEnv, aThis, aPixels);
		Game.KeyEvent(aType, aCode);
		}

	RENDERER(JNIPointerEvent)(JNIEnv* aEnv, jobject aThis, jint aType, jint aX, jint aY, jintArray aPixels)
		{
		TCall call(aEnv, aThis, aPixels);
		Game.PointerEvent(aType, aX, aY);
		}

	RENDERER(JNIHandleCommand)(JNIEnv* aEnv, jobject aThis, jint aCommand, jintArray aPixels)
		{
		TCall call(aEnv, aThis, aPixels);
		Game.HandleCommand(aCommand);
		}

	RENDERER(JNISetBitmapInfo)(JNIEnv* aEnv, jobject aThis, jint aWhich, jint aTextureId, jint aWidth, jint aHeight)
		{
		TCall call(aEnv, aThis);
		Game.SetBitmapInfo(aWhich, aTextureId, aWidth, aHeight);
		}

	RENDERER(JNIExternalize)(JNIEnv* aEnv, jobject aThis)
		{
		TCall call(aEnv, aThis);
		Game.Externalize();
		}

	// AppGLSurfaceView: UI thread, plain values only
	VIEW(jint, JNIGetCurrentDisplayType)(JNIEnv*, jobject)
		{
		return Game.DisplayType();
		}

	VIEW(jstring, JNIGetStringParam)(JNIEnv* aEnv, jobject, jint aIndex)
		{
		std::u16string text = Utf16(Game.String(aIndex));
		return aEnv->NewString((const jchar*)text.data(), text.size());
		}

	VIEW(void, JNISetStringParam)(JNIEnv* aEnv, jobject, jint aIndex, jstring aValue)
		{
		Game.SetString(aIndex, Utf8(aEnv, aValue));
		}

	VIEW(jint, JNIGetIntegerParam)(JNIEnv*, jobject, jint aIndex)
		{
		return Game.Value(aIndex);
		}

	VIEW(void, JNISetIntegerParam)(JNIEnv*, jobject, jint aIndex, jint aValue, jint aSecondValue)
		{
		Game.SetValue(aIndex, aValue, aSecondValue);
		}
	}
