/*
 * Stand-in for the original native library "LibcurlTest" (libLibcurlTest.so), which is not
 * available. It does the real FTP transfers of com.evrerel.ftp.manager.ThreadManager by handing
 * them on to the system's libcurl, and reports each transfer to
 * com.chinamobile.ots.nativemethod.FtpDownloadCallback as that class expects:
 *   start(totalsize, delay, threadID, url)   once, when the transfer begins (sizes in bytes,
 *                                            delay = connect time in ms)
 *   porgress(flux, threadID, url)            bytes moved since the previous call
 *   finish(success, savePath, threadID, url) once, at the end ("success" or "fail")
 * Build: sh build.sh <outdir>  (gives <outdir>/libLibcurlTest.so)
 */
#include <jni.h>
#include <curl/curl.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>

#define CALLBACK_CLASS "com/chinamobile/ots/nativemethod/FtpDownloadCallback"

/* set by ftpStop, cleared by ftpReset; every running transfer checks it */
static volatile int stop_flag = 0;

typedef struct {
	JNIEnv *env;
	jobject cb;
	jmethodID m_start;
	jmethodID m_progress;
	jmethodID m_finish;
	jstring j_url;
	jstring j_thread;
	CURL *curl;
	FILE *fp;
	int upload;
	int started;
	curl_off_t upload_size;
	curl_off_t reported;
} transfer_t;

static void clear_exception(JNIEnv *env)
{
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
}

static jstring jstr_ll(JNIEnv *env, long long v)
{
	char buf[32];
	snprintf(buf, sizeof(buf), "%lld", v);
	return (*env)->NewStringUTF(env, buf);
}

static void report_start(transfer_t *t)
{
	JNIEnv *env = t->env;
	curl_off_t total = 0;
	curl_off_t connect_us = 0;
	jstring j_total;
	jstring j_delay;

	if (t->started) {
		return;
	}
	t->started = 1;
	if (t->upload) {
		total = t->upload_size;
	} else if (curl_easy_getinfo(t->curl, CURLINFO_CONTENT_LENGTH_DOWNLOAD_T, &total) != CURLE_OK || total < 0) {
		total = 0;
	}
	if (curl_easy_getinfo(t->curl, CURLINFO_CONNECT_TIME_T, &connect_us) != CURLE_OK || connect_us < 0) {
		connect_us = 0;
	}
	j_total = jstr_ll(env, (long long) total);
	j_delay = jstr_ll(env, (long long) (connect_us / 1000));
	(*env)->CallVoidMethod(env, t->cb, t->m_start, j_total, j_delay, t->j_thread, t->j_url);
	clear_exception(env);
	(*env)->DeleteLocalRef(env, j_total);
	(*env)->DeleteLocalRef(env, j_delay);
}

static void report_progress(transfer_t *t, curl_off_t now)
{
	JNIEnv *env = t->env;
	jstring j_flux;

	if (now <= t->reported) {
		return;
	}
	j_flux = jstr_ll(env, (long long) (now - t->reported));
	t->reported = now;
	(*env)->CallVoidMethod(env, t->cb, t->m_progress, j_flux, t->j_thread, t->j_url);
	clear_exception(env);
	(*env)->DeleteLocalRef(env, j_flux);
}

static size_t on_write(char *data, size_t size, size_t nmemb, void *user)
{
	transfer_t *t = (transfer_t *) user;
	report_start(t);
	return fwrite(data, size, nmemb, t->fp);
}

static size_t on_read(char *data, size_t size, size_t nmemb, void *user)
{
	transfer_t *t = (transfer_t *) user;
	report_start(t);
	return fread(data, size, nmemb, t->fp);
}

static int on_xfer(void *user, curl_off_t dltotal, curl_off_t dlnow, curl_off_t ultotal, curl_off_t ulnow)
{
	transfer_t *t = (transfer_t *) user;
	(void) dltotal;
	(void) ultotal;
	if (t->started) {
		report_progress(t, t->upload ? ulnow : dlnow);
	}
	/* a non-zero answer makes libcurl abort the transfer (CURLE_ABORTED_BY_CALLBACK) */
	return stop_flag ? 1 : 0;
}

static jint run_transfer(JNIEnv *env, jstring j_url, jstring j_path, jstring j_thread, int upload)
{
	transfer_t t;
	jclass cls;
	jmethodID ctor;
	const char *url;
	const char *path;
	CURLcode res = CURLE_FAILED_INIT;
	curl_off_t moved = 0;
	jstring j_result;

	memset(&t, 0, sizeof(t));
	t.env = env;
	t.j_url = j_url;
	t.j_thread = j_thread;
	t.upload = upload;

	cls = (*env)->FindClass(env, CALLBACK_CLASS);
	if (cls == NULL) {
		return -1;
	}
	ctor = (*env)->GetMethodID(env, cls, "<init>", "()V");
	t.m_start = (*env)->GetMethodID(env, cls, "start",
			"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
	t.m_progress = (*env)->GetMethodID(env, cls, "porgress",
			"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
	t.m_finish = (*env)->GetMethodID(env, cls, "finish",
			"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
	if (ctor == NULL || t.m_start == NULL || t.m_progress == NULL || t.m_finish == NULL) {
		return -1;
	}
	t.cb = (*env)->NewObject(env, cls, ctor);
	if (t.cb == NULL) {
		return -1;
	}

	url = (*env)->GetStringUTFChars(env, j_url, NULL);
	path = (*env)->GetStringUTFChars(env, j_path, NULL);

	t.fp = fopen(path, upload ? "rb" : "wb");
	t.curl = curl_easy_init();
	if (t.fp != NULL && t.curl != NULL) {
		curl_easy_setopt(t.curl, CURLOPT_URL, url);
		curl_easy_setopt(t.curl, CURLOPT_NOSIGNAL, 1L);
		curl_easy_setopt(t.curl, CURLOPT_CONNECTTIMEOUT, 15L);
		curl_easy_setopt(t.curl, CURLOPT_NOPROGRESS, 0L);
		curl_easy_setopt(t.curl, CURLOPT_XFERINFOFUNCTION, on_xfer);
		curl_easy_setopt(t.curl, CURLOPT_XFERINFODATA, &t);
		if (upload) {
			struct stat st;
			if (stat(path, &st) == 0) {
				t.upload_size = (curl_off_t) st.st_size;
			}
			curl_easy_setopt(t.curl, CURLOPT_UPLOAD, 1L);
			curl_easy_setopt(t.curl, CURLOPT_FTP_CREATE_MISSING_DIRS, (long) CURLFTP_CREATE_DIR_RETRY);
			curl_easy_setopt(t.curl, CURLOPT_INFILESIZE_LARGE, t.upload_size);
			curl_easy_setopt(t.curl, CURLOPT_READFUNCTION, on_read);
			curl_easy_setopt(t.curl, CURLOPT_READDATA, &t);
		} else {
			curl_easy_setopt(t.curl, CURLOPT_WRITEFUNCTION, on_write);
			curl_easy_setopt(t.curl, CURLOPT_WRITEDATA, &t);
		}
		res = stop_flag ? CURLE_ABORTED_BY_CALLBACK : curl_easy_perform(t.curl);
		fflush(t.fp);

		/* what the last progress call did not carry yet */
		if (curl_easy_getinfo(t.curl, upload ? CURLINFO_SIZE_UPLOAD_T : CURLINFO_SIZE_DOWNLOAD_T, &moved) != CURLE_OK) {
			moved = 0;
		}
	}
	if (t.curl != NULL) {
		report_start(&t);
		report_progress(&t, moved);
	}
	if (t.fp != NULL) {
		fclose(t.fp);
	}

	j_result = (*env)->NewStringUTF(env, res == CURLE_OK ? "success" : "fail");
	(*env)->CallVoidMethod(env, t.cb, t.m_finish, j_result, j_path, j_thread, j_url);
	clear_exception(env);
	(*env)->DeleteLocalRef(env, j_result);

	if (t.curl != NULL) {
		curl_easy_cleanup(t.curl);
	}
	(*env)->ReleaseStringUTFChars(env, j_url, url);
	(*env)->ReleaseStringUTFChars(env, j_path, path);
	(*env)->DeleteLocalRef(env, t.cb);
	(*env)->DeleteLocalRef(env, cls);
	return (jint) res;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	(void) vm;
	(void) reserved;
	curl_global_init(CURL_GLOBAL_DEFAULT);
	return JNI_VERSION_1_6;
}

/* ThreadManager: private static native int ftpDownload(String url, String savePath, String threadID) */
JNIEXPORT jint JNICALL Java_com_evrerel_ftp_manager_ThreadManager_ftpDownload(JNIEnv *env, jclass clazz,
		jstring url, jstring savePath, jstring threadID)
{
	(void) clazz;
	return run_transfer(env, url, savePath, threadID, 0);
}

/* ThreadManager: private static native int ftpUpload(String url, String localPath, String threadID) */
JNIEXPORT jint JNICALL Java_com_evrerel_ftp_manager_ThreadManager_ftpUpload(JNIEnv *env, jclass clazz,
		jstring url, jstring localPath, jstring threadID)
{
	(void) clazz;
	return run_transfer(env, url, localPath, threadID, 1);
}

/* ThreadManager: private static native void ftpStop() */
JNIEXPORT void JNICALL Java_com_evrerel_ftp_manager_ThreadManager_ftpStop(JNIEnv *env, jclass clazz)
{
	(void) env;
	(void) clazz;
	stop_flag = 1;
}

/* ThreadManager: private static native void ftpReset() */
JNIEXPORT void JNICALL Java_com_evrerel_ftp_manager_ThreadManager_ftpReset(JNIEnv *env, jclass clazz)
{
	(void) env;
	(void) clazz;
	stop_flag = 0;
}
