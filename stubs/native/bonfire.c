/*
 * Stand-in for the app's native library "bonfire" (its hidden string table). The real library is
 * not in this repository and its strings are not recreated: every index answers an empty string,
 * so effects get no shader source, and ads and billing get empty ids.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_draretra_bonfire_NativeLib_a(JNIEnv *env, jclass cls, jint index)
{
	(void) cls;
	(void) index;
	return (*env)->NewStringUTF(env, "");
}
