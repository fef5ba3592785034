/*
 * Stand-in for the native MP3 device library that NativeAudioModule drives (com.cyveria.nativemodule).
 * It does no MP3 coding and uses no sound device: recording makes a file of BYTES_PER_SECOND
 * bytes a recorded second, playing counts the time and reports the end through Stopped(0), as the
 * real library does. Every call returns 0.
 */
#include <jni.h>
#include <stdio.h>
#include <time.h>

#define BYTES_PER_SECOND 4000

static char path[4096];
static int recording, playing, paused;
static double started, pausedAt, pausedTotal, length;

static double now(void)
{
	struct timespec t;
	clock_gettime(CLOCK_MONOTONIC, &t);
	return t.tv_sec + t.tv_nsec / 1e9;
}

/* seconds since begin() less the pauses */
static double elapsed(void)
{
	return (paused ? pausedAt : now()) - started - pausedTotal;
}

static void begin(JNIEnv *env, jbyteArray file)
{
	jsize n = (*env)->GetArrayLength(env, file);
	if (n >= (jsize) sizeof path)
		n = sizeof path - 1;
	(*env)->GetByteArrayRegion(env, file, 0, n, (jbyte *) path);
	path[n] = 0;
	started = now();
	pausedTotal = 0;
	paused = 0;
}

JNIEXPORT jint JNICALL Java_com_cyveria_nativemodule_NativeAudioModule_getVersion(JNIEnv *env, jobject self)
{
	return 1;
}

JNIEXPORT jint JNICALL Java_com_cyveria_nativemodule_NativeAudioModule_initLibrary(JNIEnv *env, jobject self)
{
	recording = playing = paused = 0;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_cyveria_nativemodule_NativeAudioModule_record(JNIEnv *env, jobject self,
		jbyteArray file, jint audioFormat, jint samplingFrequency, jint bitrate)
{
	FILE *f;
	begin(env, file);
	f = fopen(path, "wb");
	if (f)
		fclose(f);
	recording = 1;
	playing = 0;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_cyveria_nativemodule_NativeAudioModule_play(JNIEnv *env, jobject self,
		jint fileType, jbyteArray file)
{
	FILE *f;
	begin(env, file);
	length = 0;
	f = fopen(path, "rb");
	if (f) {
		fseek(f, 0, SEEK_END);
		length = (double) ftell(f) / BYTES_PER_SECOND;
		fclose(f);
	}
	playing = 1;
	recording = 0;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_cyveria_nativemodule_NativeAudioModule_pause(JNIEnv *env, jobject self,
		jbooleanArray isPaused)
{
	jboolean state;
	if (paused)
		pausedTotal += now() - pausedAt;
	else
		pausedAt = now();
	paused = !paused;
	state = paused ? JNI_TRUE : JNI_FALSE;
	(*env)->SetBooleanArrayRegion(env, isPaused, 0, 1, &state);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_cyveria_nativemodule_NativeAudioModule_stop(JNIEnv *env, jobject self)
{
	static char silence[BYTES_PER_SECOND];
	if (recording) {
		long left = (long) (elapsed() * BYTES_PER_SECOND);
		FILE *f = fopen(path, "wb");
		while (f && left > 0) {
			long n = left < BYTES_PER_SECOND ? left : BYTES_PER_SECOND;
			fwrite(silence, 1, n, f);
			left -= n;
		}
		if (f)
			fclose(f);
	}
	recording = playing = paused = 0;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_cyveria_nativemodule_NativeAudioModule_getCurrentPosition(JNIEnv *env, jobject self,
		jdoubleArray position)
{
	jdouble seconds = playing ? elapsed() : 0;
	if (playing && seconds >= length) {
		seconds = length;
		playing = 0;
		(*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "Stopped", "(I)V"), 0);
	}
	(*env)->SetDoubleArrayRegion(env, position, 0, 1, &seconds);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_cyveria_nativemodule_NativeAudioModule_getDuration(JNIEnv *env, jobject self,
		jdoubleArray timeValue)
{
	jdouble seconds = length;
	(*env)->SetDoubleArrayRegion(env, timeValue, 0, 1, &seconds);
	return 0;
}

JNIEXPORT void JNICALL Java_com_cyveria_nativemodule_NativeAudioModule_freeLibrary(JNIEnv *env, jobject self)
{
	recording = playing = paused = 0;
}
