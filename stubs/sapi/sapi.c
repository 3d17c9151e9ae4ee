/*
 * Stand-in for the sign-in service's native library (libsapi.so), for tests and local runs.
 * It implements every native method of com.baidu.sapi2.BusinessExecutor through JNI and answers
 * at once, on the caller's thread, through BusinessExecutor.onNativeCallBack with the JSON its
 * handlers read. It talks to no server and keeps no state:
 * - Sign-in takes any non-empty user name and password. Every token it issues (bduss, ptoken,
 *   stoken, auth) is the lower-case hex of the UTF-8 bytes of the user name, which the local
 *   server decodes back to the user; uid is the 32-bit FNV-1a hash of those bytes, in decimal.
 * - Sign-out and loga take such a token and answer for the user it names.
 * - Empty input, or a token that is not such hex, answers SAPI_ERR_REFUSED with no data.
 * - Registration, SMS codes, verify images, name suggestions and filling in a user name are not
 *   served: they answer SAPI_ERR_UNSUPPORTED with no data.
 * - Init, destroy, crypt type and timeout have nothing to set up; cancel finds nothing pending.
 * Built by the Maven build with gcc for the machine it runs on.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* Selectors of BusinessExecutor.CallBackType. */
#define CB_LOGIN 0
#define CB_GET_SMS_CODE 1
#define CB_PHONE_REG 2
#define CB_REG_DATA_CHECK 3
#define CB_GET_VERIFY_IMG 4
#define CB_GET_SUGGEST_NAME 5
#define CB_LOGOUT 6
#define CB_FILL_UNAME 7
#define CB_LOGA 8

#define SAPI_OK 0
#define SAPI_ERR_REFUSED 1
#define SAPI_ERR_UNSUPPORTED 2

typedef struct {
    char *p;
    size_t len, cap;
} buf_t;

static void put(buf_t *b, const char *s, size_t n)
{
    if (b->len + n + 1 > b->cap) {
        size_t cap = (b->len + n + 1) * 2;
        char *np = realloc(b->p, cap);
        if (np == NULL)
            abort();
        b->p = np;
        b->cap = cap;
    }
    memcpy(b->p + b->len, s, n);
    b->len += n;
    b->p[b->len] = 0;
}

static void put_str(buf_t *b, const char *s)
{
    put(b, s, strlen(s));
}

/* Appends s as a JSON string; everything but printable ASCII is written as \uXXXX. */
static void put_json_string(JNIEnv *env, buf_t *b, jstring s)
{
    jsize n = (*env)->GetStringLength(env, s);
    const jchar *c = (*env)->GetStringChars(env, s, NULL);
    char esc[8];
    jsize i;

    put_str(b, "\"");
    for (i = 0; i < n; i++) {
        if (c[i] >= 0x20 && c[i] < 0x7f && c[i] != '"' && c[i] != '\\') {
            char ch = (char) c[i];
            put(b, &ch, 1);
        } else {
            snprintf(esc, sizeof esc, "\\u%04x", (unsigned) c[i]);
            put_str(b, esc);
        }
    }
    put_str(b, "\"");
    (*env)->ReleaseStringChars(env, s, c);
}

static int is_empty(JNIEnv *env, jstring s)
{
    return s == NULL || (*env)->GetStringLength(env, s) == 0;
}

/* The user's tokens: hex of the UTF-8 bytes of the name; uid: FNV-1a of the same bytes. */
static char *tokens_of(JNIEnv *env, jstring name, uint32_t *uid)
{
    jclass string = (*env)->GetObjectClass(env, name);
    jmethodID getBytes = (*env)->GetMethodID(env, string, "getBytes", "(Ljava/lang/String;)[B");
    jbyteArray bytes = (*env)->CallObjectMethod(env, name, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
    jsize n = (*env)->GetArrayLength(env, bytes);
    jbyte *b = (*env)->GetByteArrayElements(env, bytes, NULL);
    char *hex = malloc(2 * (size_t) n + 1);
    uint32_t h = 2166136261u;
    jsize i;

    if (hex == NULL)
        abort();
    for (i = 0; i < n; i++) {
        snprintf(hex + 2 * i, 3, "%02x", (unsigned char) b[i]);
        h = (h ^ (unsigned char) b[i]) * 16777619u;
    }
    hex[2 * n] = 0;
    (*env)->ReleaseByteArrayElements(env, bytes, b, JNI_ABORT);
    *uid = h;
    return hex;
}

/* The user a token names, or NULL when the token is not non-empty lower-case hex. */
static jstring user_of(JNIEnv *env, jstring token)
{
    const char *t;
    size_t n, i;
    jbyteArray bytes;
    jbyte *b;
    jclass string;
    jmethodID init;
    jstring user = NULL;

    if (is_empty(env, token))
        return NULL;
    t = (*env)->GetStringUTFChars(env, token, NULL);
    n = strlen(t);
    for (i = 0; i < n; i++) {
        if (!((t[i] >= '0' && t[i] <= '9') || (t[i] >= 'a' && t[i] <= 'f')))
            break;
    }
    if (i == n && n % 2 == 0) {
        bytes = (*env)->NewByteArray(env, (jsize) (n / 2));
        b = (*env)->GetByteArrayElements(env, bytes, NULL);
        for (i = 0; i < n / 2; i++) {
            unsigned v;
            sscanf(t + 2 * i, "%2x", &v);
            b[i] = (jbyte) v;
        }
        (*env)->ReleaseByteArrayElements(env, bytes, b, 0);
        string = (*env)->FindClass(env, "java/lang/String");
        init = (*env)->GetMethodID(env, string, "<init>", "([BLjava/lang/String;)V");
        user = (*env)->NewObject(env, string, init, bytes, (*env)->NewStringUTF(env, "UTF-8"));
    }
    (*env)->ReleaseStringUTFChars(env, token, t);
    return user;
}

/* Calls BusinessExecutor.onNativeCallBack(selector, errorNo, scb, json). */
static jboolean answer(JNIEnv *env, jobject thiz, int selector, int errorNo, jobject scb, const char *json)
{
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID cb = (*env)->GetMethodID(env, cls, "onNativeCallBack",
            "(IILcom/baidu/sapi2/SapiCallBack;Ljava/lang/Object;)V");
    jstring data = NULL;

    if (cb == NULL)
        return JNI_FALSE;
    if (json != NULL)
        data = (*env)->NewStringUTF(env, json);
    (*env)->CallVoidMethod(env, thiz, cb, selector, errorNo, scb, data);
    return JNI_TRUE;
}

/* Answers for the user a token names: the fields that selector's handler reads. */
static jboolean answer_for_token(JNIEnv *env, jobject thiz, int selector, jobject scb, jstring token)
{
    jstring user = user_of(env, token);
    buf_t b = {0};
    char num[16];
    uint32_t uid;
    char *hex;
    jboolean sent;

    if (user == NULL)
        return answer(env, thiz, selector, SAPI_ERR_REFUSED, scb, NULL);
    hex = tokens_of(env, user, &uid);
    if (selector == CB_LOGOUT) {
        snprintf(num, sizeof num, "%u", (unsigned) uid);
        put_str(&b, "{\"uid\":\"");
        put_str(&b, num);
        put_str(&b, "\",\"bduss\":\"");
        put_str(&b, hex);
        put_str(&b, "\",\"username\":");
        put_json_string(env, &b, user);
        put_str(&b, "}");
    } else {
        put_str(&b, "{\"auth\":\"");
        put_str(&b, hex);
        put_str(&b, "\"}");
    }
    sent = answer(env, thiz, selector, SAPI_OK, scb, b.p);
    free(b.p);
    free(hex);
    return sent;
}

JNIEXPORT jboolean JNICALL Java_com_baidu_sapi2_BusinessExecutor_nativeInit(JNIEnv *env, jobject thiz,
        jint envType, jstring imei, jstring tpl, jstring appId, jstring signKey, jstring certFile)
{
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_baidu_sapi2_BusinessExecutor_nativeDestroy(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT jboolean JNICALL Java_com_baidu_sapi2_BusinessExecutor_nativeCancelRequest(JNIEnv *env, jobject thiz)
{
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_baidu_sapi2_BusinessExecutor_nativeSetCryptType(JNIEnv *env, jobject thiz,
        jint cryptType)
{
}

JNIEXPORT void JNICALL Java_com_baidu_sapi2_BusinessExecutor_nativeSetTimeout(JNIEnv *env, jobject thiz,
        jint timeout)
{
}

JNIEXPORT jboolean JNICALL Java_com_baidu_sapi2_BusinessExecutor_nativeLogin(JNIEnv *env, jobject thiz,
        jobject scb, jboolean isPhones, jstring userName, jstring password, jstring vcodeStr, jstring verifyCode)
{
    buf_t b = {0};
    char num[16];
    uint32_t uid;
    char *hex;
    jboolean sent;

    if (is_empty(env, userName) || is_empty(env, password))
        return answer(env, thiz, CB_LOGIN, SAPI_ERR_REFUSED, scb, NULL);
    hex = tokens_of(env, userName, &uid);
    snprintf(num, sizeof num, "%u", (unsigned) uid);
    put_str(&b, "{\"needvcode\":0,\"uname\":");
    put_json_string(env, &b, userName);
    put_str(&b, ",\"uid\":\"");
    put_str(&b, num);
    put_str(&b, "\",\"email\":\"\",\"weakpass\":0,\"bduss\":\"");
    put_str(&b, hex);
    put_str(&b, "\",\"ptoken\":\"");
    put_str(&b, hex);
    put_str(&b, "\",\"stoken\":\"");
    put_str(&b, hex);
    put_str(&b, "\",\"auth\":\"");
    put_str(&b, hex);
    put_str(&b, "\"}");
    sent = answer(env, thiz, CB_LOGIN, SAPI_OK, scb, b.p);
    free(b.p);
    free(hex);
    return sent;
}

JNIEXPORT jboolean JNICALL Java_com_baidu_sapi2_BusinessExecutor_nativeLogout(JNIEnv *env, jobject thiz,
        jobject scb, jstring bduss, jstring ptoken, jstring stoken)
{
    return answer_for_token(env, thiz, CB_LOGOUT, scb, bduss);
}

JNIEXPORT jboolean JNICALL Java_com_baidu_sapi2_BusinessExecutor_nativeLoga(JNIEnv *env, jobject thiz,
        jobject scb, jstring bduss, jstring ptoken, jstring tpl, jboolean needPtoken, jint protocol)
{
    return answer_for_token(env, thiz, CB_LOGA, scb, bduss);
}

JNIEXPORT jboolean JNICALL Java_com_baidu_sapi2_BusinessExecutor_nativePhoneReg(JNIEnv *env, jobject thiz,
        jobject scb, jstring phoneNum, jstring smsCode, jstring passport, jstring password)
{
    return answer(env, thiz, CB_PHONE_REG, SAPI_ERR_UNSUPPORTED, scb, NULL);
}

JNIEXPORT jboolean JNICALL Java_com_baidu_sapi2_BusinessExecutor_nativeGetSmsCode(JNIEnv *env, jobject thiz,
        jobject scb, jstring userName, jstring vcodeStr, jstring verifyCode)
{
    return answer(env, thiz, CB_GET_SMS_CODE, SAPI_ERR_UNSUPPORTED, scb, NULL);
}

JNIEXPORT jboolean JNICALL Java_com_baidu_sapi2_BusinessExecutor_nativeRegDataCheck(JNIEnv *env, jobject thiz,
        jobject scb, jstring phoneNum, jstring vcodeStr, jstring verifyCode)
{
    return answer(env, thiz, CB_REG_DATA_CHECK, SAPI_ERR_UNSUPPORTED, scb, NULL);
}

JNIEXPORT jboolean JNICALL Java_com_baidu_sapi2_BusinessExecutor_nativeGetVerifyImg(JNIEnv *env, jobject thiz,
        jobject scb, jstring vcodeStr)
{
    return answer(env, thiz, CB_GET_VERIFY_IMG, SAPI_ERR_UNSUPPORTED, scb, NULL);
}

JNIEXPORT jboolean JNICALL Java_com_baidu_sapi2_BusinessExecutor_nativeGetSuggestName(JNIEnv *env, jobject thiz,
        jobject scb, jstring signKey)
{
    return answer(env, thiz, CB_GET_SUGGEST_NAME, SAPI_ERR_UNSUPPORTED, scb, NULL);
}

JNIEXPORT jboolean JNICALL Java_com_baidu_sapi2_BusinessExecutor_nativeFillUname(JNIEnv *env, jobject thiz,
        jobject scb, jstring bduss, jstring ptoken, jstring phoneNum)
{
    return answer(env, thiz, CB_FILL_UNAME, SAPI_ERR_UNSUPPORTED, scb, NULL);
}
