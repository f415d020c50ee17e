/*
 * libEnSDK: native part of com.Telnelio.TunnelSdk.utils.tool.SendSpa.
 *
 * String SendSpa.sendSPAPacket() builds the SPA (single packet authorization) knock that
 * SendSpa sends as one UDP datagram (the UTF-8 bytes of the returned text) to
 * resolved_ip:server_port.
 *
 * Packet text (ASCII, fields separated by ';', no trailing newline):
 *
 *   SPA1;<nonce>;<time>;<address>;<port>;<access>;<hmac>
 *
 *   SPA1     format tag
 *   nonce    32 lowercase hex digits: 16 random bytes (OpenSSL RAND_bytes), new for each packet
 *   time     sender's clock, seconds since 1970-01-01 UTC, decimal
 *   address  the object's resolved_ip as given (the server address the knock is for)
 *   port     the object's server_port as given (the UDP port the knock is sent to)
 *   access   the object's access_str as given, e.g. "tcp/443" or "tcp/443,tcp/8443"
 *   hmac     64 lowercase hex digits: HMAC-SHA256 keyed with the UTF-8 bytes of passwd_str,
 *            over everything before the last ';' ("SPA1;<nonce>;...;<access>")
 *
 * A receiver checks it by recomputing the HMAC over the text before the last ';' with the
 * shared password and comparing; it may also reject a stale time or a repeated nonce.
 * Returns null (no packet) when access_str, resolved_ip, server_port or passwd_str is null,
 * or when a field contains ';'.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <time.h>
#include <openssl/evp.h>
#include <openssl/hmac.h>
#include <openssl/rand.h>

#define SPA_MAX 2048

static const char *get_field(JNIEnv *env, jobject obj, jclass cls, const char *name, jstring *out)
{
    jfieldID fid = (*env)->GetFieldID(env, cls, name, "Ljava/lang/String;");
    if (fid == NULL)
        return NULL;
    *out = (jstring) (*env)->GetObjectField(env, obj, fid);
    if (*out == NULL)
        return NULL;
    return (*env)->GetStringUTFChars(env, *out, NULL);
}

static void to_hex(const unsigned char *in, size_t len, char *out)
{
    static const char digits[] = "0123456789abcdef";
    size_t i;
    for (i = 0; i < len; i++) {
        out[2 * i] = digits[in[i] >> 4];
        out[2 * i + 1] = digits[in[i] & 0x0f];
    }
    out[2 * len] = '\0';
}

JNIEXPORT jstring JNICALL
Java_com_Telnelio_TunnelSdk_utils_tool_SendSpa_sendSPAPacket(JNIEnv *env, jobject thiz)
{
    static const char *names[4] = {"access_str", "resolved_ip", "server_port", "passwd_str"};
    jstring jstr[4] = {NULL, NULL, NULL, NULL};
    const char *val[4] = {NULL, NULL, NULL, NULL};
    jstring result = NULL;
    jclass cls = (*env)->GetObjectClass(env, thiz);
    int i, ok = 1;

    for (i = 0; i < 4; i++) {
        val[i] = get_field(env, thiz, cls, names[i], &jstr[i]);
        if (val[i] == NULL || (i < 3 && strchr(val[i], ';') != NULL))
            ok = 0;
    }
    if (ok) {
        unsigned char nonce[16], mac[EVP_MAX_MD_SIZE];
        unsigned int mac_len = 0;
        char nonce_hex[33], mac_hex[2 * EVP_MAX_MD_SIZE + 1], packet[SPA_MAX];
        int n;

        if (RAND_bytes(nonce, sizeof nonce) == 1) {
            to_hex(nonce, sizeof nonce, nonce_hex);
            n = snprintf(packet, sizeof packet, "SPA1;%s;%lld;%s;%s;%s", nonce_hex,
                         (long long) time(NULL), val[1], val[2], val[0]);
            if (n > 0 && (size_t) n + 66 < sizeof packet
                && HMAC(EVP_sha256(), val[3], (int) strlen(val[3]), (unsigned char *) packet,
                        (size_t) n, mac, &mac_len) != NULL) {
                to_hex(mac, mac_len, mac_hex);
                snprintf(packet + n, sizeof packet - n, ";%s", mac_hex);
                result = (*env)->NewStringUTF(env, packet);
            }
        }
    }
    for (i = 0; i < 4; i++) {
        if (val[i] != NULL)
            (*env)->ReleaseStringUTFChars(env, jstr[i], val[i]);
    }
    return result;
}
