/*
 * Stands in for the native library behind WhitelistWriter's native method: keeps a copy of the
 * names it receives, which WhitelistNative.received() hands back.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static char **names;
static jsize count;

static void forget(void) {
    for (jsize i = 0; i < count; i++) free(names[i]);
    free(names);
    names = NULL;
    count = 0;
}

JNIEXPORT void JNICALL Java_com_netease_ntunisdk_whitelist_WhitelistWriter_IOI0II0OoIIO0O(
        JNIEnv *env, jclass cls, jobjectArray list) {
    forget();
    jsize n = list == NULL ? 0 : (*env)->GetArrayLength(env, list);
    names = calloc(n > 0 ? n : 1, sizeof(char *));
    for (jsize i = 0; i < n; i++) {
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, list, i);
        const char *chars = s == NULL ? "" : (*env)->GetStringUTFChars(env, s, NULL);
        names[i] = strdup(chars);
        if (s != NULL) (*env)->ReleaseStringUTFChars(env, s, chars);
    }
    count = n;
}

JNIEXPORT jobjectArray JNICALL Java_com_netease_ntunisdk_whitelist_WhitelistNative_received(
        JNIEnv *env, jclass cls) {
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jobjectArray out = (*env)->NewObjectArray(env, count, string, NULL);
    for (jsize i = 0; i < count; i++) {
        (*env)->SetObjectArrayElement(env, out, i, (*env)->NewStringUTF(env, names[i]));
    }
    return out;
}

JNIEXPORT void JNICALL Java_com_netease_ntunisdk_whitelist_WhitelistNative_clear(JNIEnv *env, jclass cls) {
    forget();
}
