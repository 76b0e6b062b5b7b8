/* Stand-in for the native "prof" library the tutoring engine loads beside media_control: it has no calls. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	return JNI_VERSION_1_6;
}
