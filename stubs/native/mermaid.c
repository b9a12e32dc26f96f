/*
 * Stand-in for the game's native engine libmermaid.so, which is not part of this project.
 * It holds every native method of com.evneza.mermaid.GameNative and renders nothing: each call
 * is logged through android.util.Log under the tag "engine" with its arguments, the
 * DSSoundManager handed to it is kept, nativeInit, nativeSurface* and nativeUpdate answer true,
 * and nativeUpdate answers false once nativeTerm has been called.
 * Each load binds GameNative's methods to this copy (JNI_OnLoad), so a game started again in the
 * same process, from a new copy of the library, gets a new engine state.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static jobject sound_manager = NULL;
static int     terminated    = 0;

static void engine_log(JNIEnv *env, const char *fmt, ...)
{
    char    line[2048];
    va_list args;

    va_start(args, fmt);
    vsnprintf(line, sizeof line, fmt, args);
    va_end(args);

    jclass    log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i   = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring   tag = (*env)->NewStringUTF(env, "engine");
    jstring   msg = (*env)->NewStringUTF(env, line);
    (*env)->CallStaticIntMethod(env, log, i, tag, msg);
    (*env)->DeleteLocalRef(env, msg);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

/* Copies a Java string into buf; null gives "null". */
static const char *text(JNIEnv *env, jstring s, char *buf, size_t size)
{
    if (s == NULL)
        return "null";
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return buf;
}

#define NATIVE(ret, name) JNIEXPORT ret JNICALL Java_com_evneza_mermaid_GameNative_##name

NATIVE(jboolean, nativeInit)(JNIEnv *env, jclass cls, jstring activityPath, jstring filePath,
                             jint width, jint height, jboolean openGL2)
{
    char a[512], f[512];
    engine_log(env, "nativeInit %s %s %dx%d gl2=%d", text(env, activityPath, a, sizeof a),
               text(env, filePath, f, sizeof f), width, height, openGL2);
    return JNI_TRUE;
}

NATIVE(void, nativeSetSoundManager)(JNIEnv *env, jclass cls, jobject soundManager)
{
    if (sound_manager != NULL)
        (*env)->DeleteGlobalRef(env, sound_manager);
    sound_manager = soundManager == NULL ? NULL : (*env)->NewGlobalRef(env, soundManager);
    engine_log(env, "nativeSetSoundManager %s", sound_manager == NULL ? "null" : "kept");
}

NATIVE(void, nativeTouchScreenEvent)(JNIEnv *env, jclass cls, jint action, jint pointer, jfloat x, jfloat y)
{
    engine_log(env, "nativeTouchScreenEvent %d %d %g %g", action, pointer, x, y);
}

NATIVE(void, nativeTouchPadEvent)(JNIEnv *env, jclass cls, jint action, jint pointer, jfloat x, jfloat y)
{
    engine_log(env, "nativeTouchPadEvent %d %d %g %g", action, pointer, x, y);
}

NATIVE(void, nativeKeyDown)(JNIEnv *env, jclass cls, jint keyCode)
{
    engine_log(env, "nativeKeyDown %d", keyCode);
}

NATIVE(void, nativeKeyUp)(JNIEnv *env, jclass cls, jint keyCode)
{
    engine_log(env, "nativeKeyUp %d", keyCode);
}

NATIVE(jboolean, nativeUpdate)(JNIEnv *env, jclass cls)
{
    engine_log(env, "nativeUpdate %s", terminated ? "false" : "true");
    return terminated ? JNI_FALSE : JNI_TRUE;
}

NATIVE(jboolean, nativeSurfaceCreated)(JNIEnv *env, jclass cls, jobject gl, jobject config)
{
    engine_log(env, "nativeSurfaceCreated");
    return JNI_TRUE;
}

NATIVE(jboolean, nativeSurfaceChanged)(JNIEnv *env, jclass cls, jobject gl, jint width, jint height)
{
    engine_log(env, "nativeSurfaceChanged %dx%d", width, height);
    return JNI_TRUE;
}

NATIVE(jboolean, nativeTerm)(JNIEnv *env, jclass cls)
{
    terminated = 1;
    engine_log(env, "nativeTerm");
    return JNI_TRUE;
}

NATIVE(void, onPurchaseReceive)(JNIEnv *env, jclass cls, jstring product, jstring order, jstring user,
                                jstring data, jstring signature, jboolean restored)
{
    char p[256], o[256], u[256], d[1024], s[256];
    engine_log(env, "onPurchaseReceive %s %s %s %s %s restored=%d", text(env, product, p, sizeof p),
               text(env, order, o, sizeof o), text(env, user, u, sizeof u), text(env, data, d, sizeof d),
               text(env, signature, s, sizeof s), restored);
}

NATIVE(void, onPurchaseCancel)(JNIEnv *env, jclass cls)
{
    engine_log(env, "onPurchaseCancel");
}

NATIVE(void, onTapjoyPointsReseive)(JNIEnv *env, jclass cls, jint points)
{
    engine_log(env, "onTapjoyPointsReseive %d", points);
}

NATIVE(void, onPointsSpended)(JNIEnv *env, jclass cls, jint spent)
{
    engine_log(env, "onPointsSpended %d", spent);
}

static JNINativeMethod methods[] = {
    { "nativeInit", "(Ljava/lang/String;Ljava/lang/String;IIZ)Z", Java_com_evneza_mermaid_GameNative_nativeInit },
    { "nativeSetSoundManager", "(Lcom/evneza/engine/DSSoundManager;)V", Java_com_evneza_mermaid_GameNative_nativeSetSoundManager },
    { "nativeTouchScreenEvent", "(IIFF)V", Java_com_evneza_mermaid_GameNative_nativeTouchScreenEvent },
    { "nativeTouchPadEvent", "(IIFF)V", Java_com_evneza_mermaid_GameNative_nativeTouchPadEvent },
    { "nativeKeyDown", "(I)V", Java_com_evneza_mermaid_GameNative_nativeKeyDown },
    { "nativeKeyUp", "(I)V", Java_com_evneza_mermaid_GameNative_nativeKeyUp },
    { "nativeUpdate", "()Z", Java_com_evneza_mermaid_GameNative_nativeUpdate },
    { "nativeSurfaceCreated", "(Ljavax/microedition/khronos/opengles/GL10;Ljavax/microedition/khronos/egl/EGLConfig;)Z",
      Java_com_evneza_mermaid_GameNative_nativeSurfaceCreated },
    { "nativeSurfaceChanged", "(Ljavax/microedition/khronos/opengles/GL10;II)Z", Java_com_evneza_mermaid_GameNative_nativeSurfaceChanged },
    { "nativeTerm", "()Z", Java_com_evneza_mermaid_GameNative_nativeTerm },
    { "onPurchaseReceive", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)V",
      Java_com_evneza_mermaid_GameNative_onPurchaseReceive },
    { "onPurchaseCancel", "()V", Java_com_evneza_mermaid_GameNative_onPurchaseCancel },
    { "onTapjoyPointsReseive", "(I)V", Java_com_evneza_mermaid_GameNative_onTapjoyPointsReseive },
    { "onPointsSpended", "(I)V", Java_com_evneza_mermaid_GameNative_onPointsSpended },
};

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK)
        return JNI_ERR;
    jclass game = (*env)->FindClass(env, "com/evneza/mermaid/GameNative");
    if (game == NULL || (*env)->RegisterNatives(env, game, methods, sizeof methods / sizeof methods[0]) != JNI_OK)
        return JNI_ERR;
    return JNI_VERSION_1_6;
}
