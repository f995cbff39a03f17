/*
 * Stand-in for libcocos2dcpp.so, the native cocos2d-x engine and game that GameClient loads.
 * It draws nothing and runs no game: each native method that the Java side declares only writes
 * its call, with its arguments, to the Android log under the tag "cocos2dcpp".
 */
#include <jni.h>
#include <stdio.h>

static void log_call(JNIEnv *env, const char *text)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "cocos2dcpp");
	jstring message = (*env)->NewStringUTF(env, text);
	(*env)->CallStaticIntMethod(env, log, info, tag, message);
	(*env)->DeleteLocalRef(env, message);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
}

/* writes name("string") or name(number, "string") */
static void log_string_call(JNIEnv *env, const char *name, const int *number, jstring string)
{
	char text[4096];
	const char *chars = string ? (*env)->GetStringUTFChars(env, string, NULL) : NULL;
	if (number)
		snprintf(text, sizeof text, "%s(%d, \"%s\")", name, *number, chars ? chars : "null");
	else
		snprintf(text, sizeof text, "%s(\"%s\")", name, chars ? chars : "null");
	if (chars)
		(*env)->ReleaseStringUTFChars(env, string, chars);
	log_call(env, text);
}

#define STRING_NATIVE(cls, name) \
	JNIEXPORT void JNICALL Java_org_cocos2dx_lib_##cls##_##name(JNIEnv *env, jclass c, jstring s) \
	{ log_string_call(env, #name, NULL, s); }
#define INT_STRING_NATIVE(cls, name) \
	JNIEXPORT void JNICALL Java_org_cocos2dx_lib_##cls##_##name(JNIEnv *env, jclass c, jint i, jstring s) \
	{ int n = i; log_string_call(env, #name, &n, s); }
#define VOID_NATIVE(cls, name) \
	JNIEXPORT void JNICALL Java_org_cocos2dx_lib_##cls##_##name(JNIEnv *env, jclass c) \
	{ log_call(env, #name "()"); }

INT_STRING_NATIVE(Cocos2dxHelper, nativechannellogincallback)
STRING_NATIVE(Cocos2dxHelper, nativenonetbaidupaycallback)
STRING_NATIVE(Cocos2dxHelper, nativeweixinpaycallback)
STRING_NATIVE(Cocos2dxHelper, nativealipaycallback)
INT_STRING_NATIVE(Cocos2dxHelper, nativewechatlogincallback)
INT_STRING_NATIVE(Cocos2dxHelper, nativesharewechatcallback)
STRING_NATIVE(Cocos2dxHelper, nativemessageboxcallback)
STRING_NATIVE(Cocos2dxHelper, nativeeditboxcallback)
STRING_NATIVE(Cocos2dxHelper, nativecommandlineresult)

VOID_NATIVE(Cocos2dxRenderer, nativeOnSurfaceCreated)
VOID_NATIVE(Cocos2dxRenderer, nativeRender)

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxRenderer_nativeOnSurfaceChanged(JNIEnv *env, jclass c, jint width, jint height)
{
	char text[64];
	snprintf(text, sizeof text, "nativeOnSurfaceChanged(%d, %d)", width, height);
	log_call(env, text);
}

VOID_NATIVE(WebViewTools, nativeRemoveWebView)
