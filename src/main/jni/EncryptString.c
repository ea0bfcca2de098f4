/*
 * Native side of com.garlalia.core.EncryptString.GetEncryptData(int, String).
 * Mode 1 encrypts the string's UTF-8 bytes and returns them as lower-case hex, so the result is
 * plain ASCII text; any other mode (0) takes such hex back to the original string. Each byte is
 * XORed with a repeating key and with the previous cipher byte. Invalid hex gives "".
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static const unsigned char KEY[] = "g4rl4l1a-c0re-Encrypt";
#define KEY_LEN (sizeof(KEY) - 1)

static int hex_value(char c)
{
	if (c >= '0' && c <= '9') return c - '0';
	if (c >= 'a' && c <= 'f') return c - 'a' + 10;
	if (c >= 'A' && c <= 'F') return c - 'A' + 10;
	return -1;
}

static jstring encrypt(JNIEnv *env, const char *plain)
{
	static const char HEX[] = "0123456789abcdef";
	size_t len = strlen(plain);
	char *out = malloc(len * 2 + 1);
	unsigned char prev = 0;
	size_t i;
	jstring result;

	if (out == NULL) return NULL;
	for (i = 0; i < len; i++) {
		unsigned char c = (unsigned char) plain[i] ^ KEY[i % KEY_LEN] ^ prev;
		out[i * 2] = HEX[c >> 4];
		out[i * 2 + 1] = HEX[c & 0x0f];
		prev = c;
	}
	out[len * 2] = '\0';
	result = (*env)->NewStringUTF(env, out);
	free(out);
	return result;
}

static jstring decrypt(JNIEnv *env, const char *hex)
{
	size_t len = strlen(hex);
	char *out;
	unsigned char prev = 0;
	size_t i;
	jstring result;

	if (len % 2 != 0) return (*env)->NewStringUTF(env, "");
	out = malloc(len / 2 + 1);
	if (out == NULL) return NULL;
	for (i = 0; i < len / 2; i++) {
		int high = hex_value(hex[i * 2]);
		int low = hex_value(hex[i * 2 + 1]);
		unsigned char c;
		if (high < 0 || low < 0) {
			free(out);
			return (*env)->NewStringUTF(env, "");
		}
		c = (unsigned char) (high << 4 | low);
		out[i] = (char) (c ^ KEY[i % KEY_LEN] ^ prev);
		prev = c;
	}
	out[len / 2] = '\0';
	result = (*env)->NewStringUTF(env, out);
	free(out);
	return result;
}

JNIEXPORT jstring JNICALL Java_com_garlalia_core_EncryptString_GetEncryptData(JNIEnv *env,
		jobject thiz __attribute__((unused)), jint mode, jstring text)
{
	const char *chars;
	jstring result;

	if (text == NULL) return NULL;
	chars = (*env)->GetStringUTFChars(env, text, NULL);
	if (chars == NULL) return NULL;
	result = mode == 1 ? encrypt(env, chars) : decrypt(env, chars);
	(*env)->ReleaseStringUTFChars(env, text, chars);
	return result;
}
