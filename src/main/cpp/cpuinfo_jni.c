/*
 * JNI side of com.caldario.android.sysinfo.CpuDataNativeProvider, on libcpuinfo (<cpuinfo.h>).
 * CpuDataNativeProvider is a Kotlin object, so every function gets the object instance as its jobject.
 *
 * Build (from the module dir):
 *   gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *       src/main/cpp/cpuinfo_jni.c -lcpuinfo -o target/native/libcpuinfo_jni.so
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <cpuinfo.h>

/*
 * libcpuinfo aborts the process when its getters run before a successful cpuinfo_initialize(),
 * so every function answers its empty value (NULL, false, empty array, 0) until initLibrary succeeded.
 */
static int initialized = 0;

JNIEXPORT void JNICALL
Java_com_caldario_android_sysinfo_CpuDataNativeProvider_initLibrary(JNIEnv *env, jobject thiz) {
    if (!initialized) {
        initialized = cpuinfo_initialize();
    }
}

static const char *vendor_name(enum cpuinfo_vendor vendor) {
    switch (vendor) {
        case cpuinfo_vendor_intel: return "Intel";
        case cpuinfo_vendor_amd: return "AMD";
        case cpuinfo_vendor_arm: return "ARM";
        case cpuinfo_vendor_qualcomm: return "Qualcomm";
        case cpuinfo_vendor_apple: return "Apple";
        case cpuinfo_vendor_samsung: return "Samsung";
        case cpuinfo_vendor_nvidia: return "Nvidia";
        case cpuinfo_vendor_cavium: return "Cavium";
        case cpuinfo_vendor_broadcom: return "Broadcom";
        case cpuinfo_vendor_apm: return "APM";
        case cpuinfo_vendor_huawei: return "Huawei";
        case cpuinfo_vendor_hygon: return "Hygon";
        case cpuinfo_vendor_via: return "VIA";
        default: return "Unknown vendor";
    }
}

/*
 * The package's model name; when libcpuinfo has none (empty, or its placeholder "Unknown", as on
 * many ARM Linux boards) the vendor and microarchitecture id of core 0, e.g. "ARM uarch 0x00300400".
 */
JNIEXPORT jstring JNICALL
Java_com_caldario_android_sysinfo_CpuDataNativeProvider_getCpuName(JNIEnv *env, jobject thiz) {
    if (!initialized) {
        return NULL;
    }
    const struct cpuinfo_package *package = cpuinfo_get_package(0);
    if (package != NULL && package->name[0] != '\0' && strcmp(package->name, "Unknown") != 0) {
        char name[CPUINFO_PACKAGE_NAME_MAX + 1];
        memcpy(name, package->name, CPUINFO_PACKAGE_NAME_MAX);
        name[CPUINFO_PACKAGE_NAME_MAX] = '\0';
        return (*env)->NewStringUTF(env, name);
    }
    const struct cpuinfo_core *core = cpuinfo_get_core(0);
    if (core == NULL) {
        return NULL;
    }
    char name[64];
    snprintf(name, sizeof(name), "%s uarch 0x%08x", vendor_name(core->vendor), (unsigned int) core->uarch);
    return (*env)->NewStringUTF(env, name);
}

JNIEXPORT jboolean JNICALL
Java_com_caldario_android_sysinfo_CpuDataNativeProvider_hasArmNeon(JNIEnv *env, jobject thiz) {
    return initialized && cpuinfo_has_arm_neon() ? JNI_TRUE : JNI_FALSE;
}

/*
 * Cache arrays: [count, size in bytes, associativity (ways), line size in bytes], where count is the
 * number of caches of that level and the rest describes the first one; an empty array when the CPU has
 * no cache of that level (or libcpuinfo isn't initialized).
 */
static jintArray cache_array(JNIEnv *env, uint32_t count, const struct cpuinfo_cache *cache) {
    if (count == 0 || cache == NULL) {
        return (*env)->NewIntArray(env, 0);
    }
    jint values[4] = { (jint) count, (jint) cache->size, (jint) cache->associativity, (jint) cache->line_size };
    jintArray array = (*env)->NewIntArray(env, 4);
    if (array != NULL) {
        (*env)->SetIntArrayRegion(env, array, 0, 4, values);
    }
    return array;
}

JNIEXPORT jintArray JNICALL
Java_com_caldario_android_sysinfo_CpuDataNativeProvider_getL1dCaches(JNIEnv *env, jobject thiz) {
    if (!initialized) return cache_array(env, 0, NULL);
    return cache_array(env, cpuinfo_get_l1d_caches_count(), cpuinfo_get_l1d_cache(0));
}

JNIEXPORT jintArray JNICALL
Java_com_caldario_android_sysinfo_CpuDataNativeProvider_getL1iCaches(JNIEnv *env, jobject thiz) {
    if (!initialized) return cache_array(env, 0, NULL);
    return cache_array(env, cpuinfo_get_l1i_caches_count(), cpuinfo_get_l1i_cache(0));
}

JNIEXPORT jintArray JNICALL
Java_com_caldario_android_sysinfo_CpuDataNativeProvider_getL2Caches(JNIEnv *env, jobject thiz) {
    if (!initialized) return cache_array(env, 0, NULL);
    return cache_array(env, cpuinfo_get_l2_caches_count(), cpuinfo_get_l2_cache(0));
}

JNIEXPORT jintArray JNICALL
Java_com_caldario_android_sysinfo_CpuDataNativeProvider_getL3Caches(JNIEnv *env, jobject thiz) {
    if (!initialized) return cache_array(env, 0, NULL);
    return cache_array(env, cpuinfo_get_l3_caches_count(), cpuinfo_get_l3_cache(0));
}

JNIEXPORT jintArray JNICALL
Java_com_caldario_android_sysinfo_CpuDataNativeProvider_getL4Caches(JNIEnv *env, jobject thiz) {
    if (!initialized) return cache_array(env, 0, NULL);
    return cache_array(env, cpuinfo_get_l4_caches_count(), cpuinfo_get_l4_cache(0));
}

JNIEXPORT jint JNICALL
Java_com_caldario_android_sysinfo_CpuDataNativeProvider_getNumberOfCores(JNIEnv *env, jobject thiz) {
    return initialized ? (jint) cpuinfo_get_cores_count() : 0;
}
