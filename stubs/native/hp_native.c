/*
 * Stand-in for the app's native library hp_native: ZZTConfig.stringsFromJNI() returns the local
 * settings (this machine's server address, test keys), read from a settings file of "index=value"
 * lines: the file that HP_NATIVE_SETTINGS names, else stubs/native/hp_native.conf under the working
 * directory. It holds none of the product's own values.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define COUNT 21

JNIEXPORT jobjectArray JNICALL Java_com_midario_zztong_hp_config_ZZTConfig_stringsFromJNI(JNIEnv *env, jclass cls) {
	char values[COUNT][512];
	char line[600];
	const char *path = getenv("HP_NATIVE_SETTINGS");
	FILE *f = fopen(path ? path : "stubs/native/hp_native.conf", "r");
	memset(values, 0, sizeof(values));
	while (f && fgets(line, sizeof(line), f)) {
		char *eq = strchr(line, '=');
		int index = atoi(line);
		if (line[0] == '#' || !eq || index < 0 || index >= COUNT) {
			continue;
		}
		eq[strcspn(eq, "\r\n")] = 0;
		snprintf(values[index], sizeof(values[index]), "%s", eq + 1);
	}
	if (f) {
		fclose(f);
	}
	jobjectArray result = (*env)->NewObjectArray(env, COUNT, (*env)->FindClass(env, "java/lang/String"), NULL);
	for (int i = 0; i < COUNT; i++) {
		(*env)->SetObjectArrayElement(env, result, i, (*env)->NewStringUTF(env, values[i]));
	}
	return result;
}
