/*
 * Stand-in for the game engine's native library libHellOL.so (the cocos2d-x game built with the NDK),
 * which com.melsator.Lori.DTHellOL loads. It has only the six natives DTHellOL declares:
 *   - nativeKeychainKey(key): the value of key in the key=value file whose path is in the
 *     environment variable HELLOL_KEYCHAIN ("" when the key, the variable or the file is missing);
 *   - the other five print what they received on stderr (through the JVM's System.err, one line each,
 *     e.g. "HellOL nativeIAPPostResult(8, true)").
 * Built by the pom: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -o libHellOL.so HellOL.c
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void say(JNIEnv *env, const char *line)
{
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jfieldID errId = (*env)->GetStaticFieldID(env, sys, "err", "Ljava/io/PrintStream;");
    jobject err = (*env)->GetStaticObjectField(env, sys, errId);
    jclass ps = (*env)->GetObjectClass(env, err);
    jmethodID println = (*env)->GetMethodID(env, ps, "println", "(Ljava/lang/String;)V");
    jstring text = (*env)->NewStringUTF(env, line);
    (*env)->CallVoidMethod(env, err, println, text);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, ps);
    (*env)->DeleteLocalRef(env, err);
    (*env)->DeleteLocalRef(env, sys);
}

static void sayString(JNIEnv *env, const char *name, jstring value)
{
    const char *s = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
    size_t size = strlen(name) + (s ? strlen(s) : 4) + 16;
    char *line = malloc(size);
    snprintf(line, size, "HellOL %s(%s)", name, s ? s : "null");
    say(env, line);
    free(line);
    if (s) {
        (*env)->ReleaseStringUTFChars(env, value, s);
    }
}

JNIEXPORT void JNICALL Java_com_melsator_Lori_DTHellOL_nativeIAPPostResult(JNIEnv *env, jclass cls, jint productId, jboolean success)
{
    char line[96];
    snprintf(line, sizeof line, "HellOL nativeIAPPostResult(%d, %s)", (int)productId, success ? "true" : "false");
    say(env, line);
}

JNIEXPORT void JNICALL Java_com_melsator_Lori_DTHellOL_nativeADSSaveReward(JNIEnv *env, jclass cls, jint amount)
{
    char line[64];
    snprintf(line, sizeof line, "HellOL nativeADSSaveReward(%d)", (int)amount);
    say(env, line);
}

JNIEXPORT void JNICALL Java_com_melsator_Lori_DTHellOL_nativeUpdateResourcesInformation(JNIEnv *env, jclass cls, jstring info)
{
    sayString(env, "nativeUpdateResourcesInformation", info);
}

JNIEXPORT void JNICALL Java_com_melsator_Lori_DTHellOL_nativeSNSPostResult(JNIEnv *env, jclass cls, jboolean success)
{
    say(env, success ? "HellOL nativeSNSPostResult(true)" : "HellOL nativeSNSPostResult(false)");
}

JNIEXPORT void JNICALL Java_com_melsator_Lori_DTHellOL_nativeInitResourcesDirectory(JNIEnv *env, jclass cls, jstring directory)
{
    sayString(env, "nativeInitResourcesDirectory", directory);
}

JNIEXPORT jstring JNICALL Java_com_melsator_Lori_DTHellOL_nativeKeychainKey(JNIEnv *env, jclass cls, jstring key)
{
    char value[1024] = "";
    const char *path = getenv("HELLOL_KEYCHAIN");
    FILE *f = path ? fopen(path, "r") : NULL;
    if (f && key) {
        const char *k = (*env)->GetStringUTFChars(env, key, NULL);
        size_t klen = strlen(k);
        char line[1024];
        while (fgets(line, sizeof line, f)) {
            line[strcspn(line, "\r\n")] = '\0';
            if (line[0] != '#' && strncmp(line, k, klen) == 0 && line[klen] == '=') {
                strncpy(value, line + klen + 1, sizeof value - 1);
                break;
            }
        }
        (*env)->ReleaseStringUTFChars(env, key, k);
    }
    if (f) {
        fclose(f);
    }
    return (*env)->NewStringUTF(env, value);
}
