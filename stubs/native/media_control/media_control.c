/*
 * Stand-in for the native "media_control" library of the tutoring engine (the original is a
 * device-side engine talking to a command server). This one implements the JNI functions that
 * com.obbelix.live.LiveMediaControl declares with plain behaviour: each request is sent as one HTTP
 * POST to the command server named at log-in (the caller's first two arguments: host and port),
 * path /live/cmd/<request>, body {"args":[...]} with the arguments in the order given; the answer
 * {"resp":{...},"notify":[{"m":"Notify...","d":{...}}]} goes to the callback (resp) and to the
 * object's Notify* methods (notify). After log-in a thread asks /live/cmd/poll every 200 ms for the
 * notifications the server pushes (teacher assigned, begins, ends when the balance runs out).
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <netdb.h>
#include <sys/socket.h>

static JavaVM *vm;
static char host[256];
static int port;
static int session = -1;
static jobject control;            /* global ref of the LiveMediaControl that logged in */
static volatile int polling;
static pthread_t poller;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved) {
	vm = jvm;
	return JNI_VERSION_1_6;
}

/* One HTTP/1.0 POST; gives the malloc'ed body or NULL. */
static char *post(const char *path, const char *body) {
	char portText[16];
	struct addrinfo hints, *res;
	int fd, n;
	size_t len = 0, cap = 8192;
	char *buf, *out;
	snprintf(portText, sizeof portText, "%d", port);
	memset(&hints, 0, sizeof hints);
	hints.ai_family = AF_INET;
	hints.ai_socktype = SOCK_STREAM;
	if (host[0] == 0 || getaddrinfo(host, portText, &hints, &res) != 0) {
		return NULL;
	}
	fd = socket(res->ai_family, res->ai_socktype, 0);
	if (fd < 0 || connect(fd, res->ai_addr, res->ai_addrlen) != 0) {
		if (fd >= 0) close(fd);
		freeaddrinfo(res);
		return NULL;
	}
	freeaddrinfo(res);
	buf = malloc(cap);
	n = snprintf(buf, cap, "POST %s HTTP/1.0\r\nHost: %s\r\nContent-Type: application/json;charset=utf-8\r\n"
			"Content-Length: %zu\r\n\r\n", path, host, strlen(body));
	if (write(fd, buf, n) != n || write(fd, body, strlen(body)) != (ssize_t) strlen(body)) {
		close(fd);
		free(buf);
		return NULL;
	}
	while ((n = read(fd, buf + len, cap - len - 1)) > 0) {
		len += n;
		if (cap - len < 1024) {
			cap *= 2;
			buf = realloc(buf, cap);
		}
	}
	close(fd);
	buf[len] = 0;
	out = strstr(buf, "\r\n\r\n");
	if (out == NULL || strncmp(buf + 9, "200", 3) != 0) {
		free(buf);
		return NULL;
	}
	out = strdup(out + 4);
	free(buf);
	return out;
}

static jobject json(JNIEnv *env, const char *text) {
	jclass type = (*env)->FindClass(env, "org/json/JSONObject");
	jmethodID init = (*env)->GetMethodID(env, type, "<init>", "(Ljava/lang/String;)V");
	jstring s = (*env)->NewStringUTF(env, text);
	jobject o = (*env)->NewObject(env, type, init, s);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		return NULL;
	}
	return o;
}

/* Hands the server's notifications to the object's Notify* methods. */
static void dispatch(JNIEnv *env, jobject target, jobject answer) {
	jclass objType = (*env)->FindClass(env, "org/json/JSONObject");
	jclass arrType = (*env)->FindClass(env, "org/json/JSONArray");
	jmethodID optArray = (*env)->GetMethodID(env, objType, "optJSONArray", "(Ljava/lang/String;)Lorg/json/JSONArray;");
	jmethodID optObject = (*env)->GetMethodID(env, objType, "optJSONObject", "(Ljava/lang/String;)Lorg/json/JSONObject;");
	jmethodID optString = (*env)->GetMethodID(env, objType, "optString", "(Ljava/lang/String;)Ljava/lang/String;");
	jmethodID length = (*env)->GetMethodID(env, arrType, "length", "()I");
	jmethodID item = (*env)->GetMethodID(env, arrType, "optJSONObject", "(I)Lorg/json/JSONObject;");
	jobject list = (*env)->CallObjectMethod(env, answer, optArray, (*env)->NewStringUTF(env, "notify"));
	int i, count;
	if (list == NULL || target == NULL) {
		return;
	}
	count = (*env)->CallIntMethod(env, list, length);
	for (i = 0; i < count; i++) {
		jobject one = (*env)->CallObjectMethod(env, list, item, i);
		jstring name = (*env)->CallObjectMethod(env, one, optString, (*env)->NewStringUTF(env, "m"));
		jobject data = (*env)->CallObjectMethod(env, one, optObject, (*env)->NewStringUTF(env, "d"));
		const char *method = (*env)->GetStringUTFChars(env, name, NULL);
		jmethodID notify = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, target), method,
				"(Lorg/json/JSONObject;)V");
		(*env)->ReleaseStringUTFChars(env, name, method);
		if (notify == NULL) {
			(*env)->ExceptionClear(env);
			continue;
		}
		(*env)->CallVoidMethod(env, target, notify, data);
		if ((*env)->ExceptionCheck(env)) {
			(*env)->ExceptionDescribe(env);
			(*env)->ExceptionClear(env);
		}
	}
}

/* Sends one request; resp goes to the callback (null when the server cannot be reached). */
static jobject request(JNIEnv *env, jobject thiz, const char *name, jobject args, jobject callback) {
	char path[128];
	jclass arrType = (*env)->FindClass(env, "org/json/JSONArray");
	jmethodID toString = (*env)->GetMethodID(env, arrType, "toString", "()Ljava/lang/String;");
	jstring argText = (*env)->CallObjectMethod(env, args, toString);
	const char *chars = (*env)->GetStringUTFChars(env, argText, NULL);
	char *body = malloc(strlen(chars) + 64);
	char *text;
	jobject answer = NULL, resp = NULL;
	sprintf(body, "{\"session\":%d,\"args\":%s}", session, chars);
	(*env)->ReleaseStringUTFChars(env, argText, chars);
	snprintf(path, sizeof path, "/live/cmd/%s", name);
	text = post(path, body);
	free(body);
	if (text != NULL) {
		answer = json(env, text);
		free(text);
	}
	if (answer != NULL) {
		jclass objType = (*env)->FindClass(env, "org/json/JSONObject");
		jmethodID optObject = (*env)->GetMethodID(env, objType, "optJSONObject", "(Ljava/lang/String;)Lorg/json/JSONObject;");
		resp = (*env)->CallObjectMethod(env, answer, optObject, (*env)->NewStringUTF(env, "resp"));
	}
	if (callback != NULL) {
		jmethodID onResponse = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, callback), "onResponse",
				"(Lorg/json/JSONObject;)V");
		(*env)->CallVoidMethod(env, callback, onResponse, resp);
		if ((*env)->ExceptionCheck(env)) {
			(*env)->ExceptionDescribe(env);
			(*env)->ExceptionClear(env);
		}
	}
	if (answer != NULL) {
		dispatch(env, thiz, answer);
	}
	return resp;
}

static jobject newArgs(JNIEnv *env) {
	jclass type = (*env)->FindClass(env, "org/json/JSONArray");
	return (*env)->NewObject(env, type, (*env)->GetMethodID(env, type, "<init>", "()V"));
}

static void addObject(JNIEnv *env, jobject args, jobject value) {
	jclass type = (*env)->FindClass(env, "org/json/JSONArray");
	jclass objType = (*env)->FindClass(env, "org/json/JSONObject");
	jfieldID nullField = (*env)->GetStaticFieldID(env, objType, "NULL", "Ljava/lang/Object;");
	if (value == NULL) {
		value = (*env)->GetStaticObjectField(env, objType, nullField);
	}
	(*env)->CallObjectMethod(env, args, (*env)->GetMethodID(env, type, "put", "(Ljava/lang/Object;)Lorg/json/JSONArray;"), value);
}

static void addInt(JNIEnv *env, jobject args, jint value) {
	jclass type = (*env)->FindClass(env, "org/json/JSONArray");
	(*env)->CallObjectMethod(env, args, (*env)->GetMethodID(env, type, "put", "(I)Lorg/json/JSONArray;"), value);
}

static void addBool(JNIEnv *env, jobject args, jboolean value) {
	jclass type = (*env)->FindClass(env, "org/json/JSONArray");
	(*env)->CallObjectMethod(env, args, (*env)->GetMethodID(env, type, "put", "(Z)Lorg/json/JSONArray;"), value);
}

static void *pollLoop(void *unused) {
	JNIEnv *env;
	(*vm)->AttachCurrentThread(vm, (void **) &env, NULL);
	while (polling) {
		usleep(200 * 1000);
		(*env)->PushLocalFrame(env, 64);
		pthread_mutex_lock(&lock);
		if (polling && control != NULL) {
			request(env, control, "poll", newArgs(env), NULL);
		}
		pthread_mutex_unlock(&lock);
		(*env)->PopLocalFrame(env, NULL);
	}
	(*vm)->DetachCurrentThread(vm);
	return NULL;
}

static void stopPolling(JNIEnv *env) {
	if (polling) {
		polling = 0;
		pthread_join(poller, NULL);
	}
	if (control != NULL) {
		(*env)->DeleteGlobalRef(env, control);
		control = NULL;
	}
}

/* teardown */
JNIEXPORT void JNICALL Java_com_obbelix_live_LiveMediaControl_fun_1d64124b306824e378791692ad81e9166(JNIEnv *env, jobject thiz) {
	stopPolling(env);
	session = -1;
}

/* start: nothing to prepare */
JNIEXPORT jboolean JNICALL Java_com_obbelix_live_LiveMediaControl_fun_160c803e04dbf4fb2af61ead86f0f748b(JNIEnv *env, jobject thiz) {
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_obbelix_live_LiveMediaControl_fun_1265bcb58570a4278aa88cee010d2d6de(JNIEnv *env, jobject thiz) {
}

/* log in: the first two arguments name the command server */
JNIEXPORT void JNICALL Java_com_obbelix_live_LiveMediaControl_fun_101520ef1909c44018a707d82cd618eba(JNIEnv *env, jobject thiz,
		jstring a1, jint a2, jstring a3, jstring a4, jint a5, jstring a6, jstring a7, jint a8, jstring a9, jstring a10,
		jobject callback) {
	jobject args = newArgs(env);
	jobject resp;
	const char *h = a1 == NULL ? "" : (*env)->GetStringUTFChars(env, a1, NULL);
	stopPolling(env);
	snprintf(host, sizeof host, "%s", h);
	if (a1 != NULL) (*env)->ReleaseStringUTFChars(env, a1, h);
	port = a2;
	session = -1;
	addObject(env, args, a1); addInt(env, args, a2); addObject(env, args, a3); addObject(env, args, a4);
	addInt(env, args, a5); addObject(env, args, a6); addObject(env, args, a7); addInt(env, args, a8);
	addObject(env, args, a9); addObject(env, args, a10);
	resp = request(env, thiz, "login", args, callback);
	if (resp != NULL) {
		jclass objType = (*env)->FindClass(env, "org/json/JSONObject");
		jmethodID optInt = (*env)->GetMethodID(env, objType, "optInt", "(Ljava/lang/String;I)I");
		int code = (*env)->CallIntMethod(env, resp, optInt, (*env)->NewStringUTF(env, "code"), -1);
		if (code == 0) {
			session = (*env)->CallIntMethod(env, resp, optInt, (*env)->NewStringUTF(env, "sessionId"), -1);
			control = (*env)->NewGlobalRef(env, thiz);
			polling = 1;
			pthread_create(&poller, NULL, pollLoop, NULL);
		}
	}
}

/* log in again with the same session */
JNIEXPORT void JNICALL Java_com_obbelix_live_LiveMediaControl_fun_10fa1870a72e241cca3606c5a3d25bb87(JNIEnv *env, jobject thiz, jobject callback) {
	request(env, thiz, "relogin", newArgs(env), callback);
}

/* log out */
JNIEXPORT void JNICALL Java_com_obbelix_live_LiveMediaControl_fun_1c1ef50183a584d56ab38a265240782d5(JNIEnv *env, jobject thiz, jint id, jobject callback) {
	jobject args = newArgs(env);
	addInt(env, args, id);
	stopPolling(env);
	request(env, thiz, "logout", args, callback);
	session = -1;
}

/* order with a picture */
JNIEXPORT void JNICALL Java_com_obbelix_live_LiveMediaControl_fun_12e67d41977784e0197593a0f38cab444__ILjava_lang_String_2Ljava_lang_String_2ZLcom_obbelix_live_LiveMediaControl_00024ResponseCallback_2(
		JNIEnv *env, jobject thiz, jint src, jstring fid, jstring uri, jboolean first, jobject callback) {
	jobject args = newArgs(env);
	addInt(env, args, src); addObject(env, args, fid); addObject(env, args, uri); addBool(env, args, first);
	request(env, thiz, "orderImage", args, callback);
}

/* order by answer id */
JNIEXPORT void JNICALL Java_com_obbelix_live_LiveMediaControl_fun_12e67d41977784e0197593a0f38cab444__ILjava_lang_String_2ZLcom_obbelix_live_LiveMediaControl_00024ResponseCallback_2(
		JNIEnv *env, jobject thiz, jint src, jstring aid, jboolean first, jobject callback) {
	jobject args = newArgs(env);
	addInt(env, args, src); addObject(env, args, aid); addBool(env, args, first);
	request(env, thiz, "orderText", args, callback);
}

#define STRING_INT_CALL(fn, cmd) \
JNIEXPORT void JNICALL fn(JNIEnv *env, jobject thiz, jstring s, jint i, jobject callback) { \
	jobject args = newArgs(env); addObject(env, args, s); addInt(env, args, i); request(env, thiz, cmd, args, callback); }
#define STRING_STRING_CALL(fn, cmd) \
JNIEXPORT void JNICALL fn(JNIEnv *env, jobject thiz, jstring s, jstring t, jobject callback) { \
	jobject args = newArgs(env); addObject(env, args, s); addObject(env, args, t); request(env, thiz, cmd, args, callback); }
#define STRING_CALL(fn, cmd) \
JNIEXPORT void JNICALL fn(JNIEnv *env, jobject thiz, jstring s, jobject callback) { \
	jobject args = newArgs(env); addObject(env, args, s); request(env, thiz, cmd, args, callback); }
#define STRING_INT_STRING_CALL(fn, cmd) \
JNIEXPORT void JNICALL fn(JNIEnv *env, jobject thiz, jstring s, jint i, jstring t, jobject callback) { \
	jobject args = newArgs(env); addObject(env, args, s); addInt(env, args, i); addObject(env, args, t); \
	request(env, thiz, cmd, args, callback); }

STRING_INT_CALL(Java_com_obbelix_live_LiveMediaControl_fun_1a86634260a524028af2359d7fb2aaf8b, "voiceChannel")
STRING_STRING_CALL(Java_com_obbelix_live_LiveMediaControl_fun_1007d24acbc4a4a13a37df0d3e79245b2, "addImage")
STRING_STRING_CALL(Java_com_obbelix_live_LiveMediaControl_fun_1a21d6959bc1e4837846d04fc67fae541, "reportFile")
STRING_INT_STRING_CALL(Java_com_obbelix_live_LiveMediaControl_fun_1f8e0a8a9feae4ae09e28d4997e85da31, "enterRoom")
STRING_CALL(Java_com_obbelix_live_LiveMediaControl_fun_13a48204a04ab4c3aac6d3adddb920864, "suspend")
STRING_CALL(Java_com_obbelix_live_LiveMediaControl_fun_14aa5106918a9454e826ea1d597107112, "recover")
STRING_INT_STRING_CALL(Java_com_obbelix_live_LiveMediaControl_fun_1e4e333615d934654bba8a0d06e579832, "endExplain")
STRING_INT_STRING_CALL(Java_com_obbelix_live_LiveMediaControl_fun_1a21d69594fc67fae541bc1e4837846d0, "cancelOrder")
