/*
 * Stand-in for the native "imeval" library (the photo evaluator of com.obbelix.search.common.ImEvalIF):
 * it evaluates nothing, and reports the picture as taken: not rotated, orientation 0, its width and height.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_obbelix_search_common_ImEvalIF_fun_1372e20cf5ece410586813e19f8d97d21(JNIEnv *env, jobject thiz,
		jobject bitmap, jintArray info) {
	jclass type;
	jint values[4];
	if (bitmap == NULL || info == NULL || (*env)->GetArrayLength(env, info) < 4) {
		return -1;
	}
	type = (*env)->GetObjectClass(env, bitmap);
	values[0] = 0;
	values[1] = 0;
	values[2] = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, type, "getWidth", "()I"));
	values[3] = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, type, "getHeight", "()I"));
	(*env)->SetIntArrayRegion(env, info, 0, 4, values);
	return 0;
}
