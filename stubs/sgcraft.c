/*
 * Stand-in for the native game library libsgcraft.so (the cocos2d-x game itself is not part of this project).
 * Each zbNativeHelper method logs its call with all its arguments through android.util.Log, tag "sgcraft",
 * e.g. "SetLoginUserData(token, uin, uin)".
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void logCall(JNIEnv *env, const char *name, const char *args)
{
	char call[1024];
	snprintf(call, sizeof call, "%s(%s)", name, args);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "sgcraft"), (*env)->NewStringUTF(env, call));
}

static void logStrings(JNIEnv *env, const char *name, int count, jstring *values)
{
	char args[1000] = "";
	for (int i = 0; i < count; i++) {
		const char *text = values[i] ? (*env)->GetStringUTFChars(env, values[i], NULL) : NULL;
		size_t used = strlen(args);
		snprintf(args + used, sizeof args - used, "%s%s", i ? ", " : "", text ? text : "null");
		if (text)
			(*env)->ReleaseStringUTFChars(env, values[i], text);
	}
	logCall(env, name, args);
}

static void logInt(JNIEnv *env, const char *name, jint value)
{
	char args[16];
	snprintf(args, sizeof args, "%d", (int) value);
	logCall(env, name, args);
}

JNIEXPORT void JNICALL Java_com_bririlia_sgcraft_zbNativeHelper_SetChannelName(JNIEnv *env, jclass cls, jstring channel)
{
	logStrings(env, "SetChannelName", 1, (jstring[]) { channel });
}

JNIEXPORT void JNICALL Java_com_bririlia_sgcraft_zbNativeHelper_SetInitPhoneInfo(JNIEnv *env, jclass cls, jstring imei, jstring deviceId)
{
	logStrings(env, "SetInitPhoneInfo", 2, (jstring[]) { imei, deviceId });
}

JNIEXPORT void JNICALL Java_com_bririlia_sgcraft_zbNativeHelper_SetLoginState(JNIEnv *env, jclass cls, jboolean isLogin)
{
	logCall(env, "SetLoginState", isLogin ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_bririlia_sgcraft_zbNativeHelper_SetLoginUserData(JNIEnv *env, jclass cls, jstring token, jstring uin, jstring userName)
{
	logStrings(env, "SetLoginUserData", 3, (jstring[]) { token, uin, userName });
}

JNIEXPORT void JNICALL Java_com_bririlia_sgcraft_zbNativeHelper_FinishPackageUpgrade(JNIEnv *env, jclass cls, jint state)
{
	logInt(env, "FinishPackageUpgrade", state);
}

JNIEXPORT void JNICALL Java_com_bririlia_sgcraft_zbNativeHelper_SetPayOrderState(JNIEnv *env, jclass cls, jint state)
{
	logInt(env, "SetPayOrderState", state);
}
