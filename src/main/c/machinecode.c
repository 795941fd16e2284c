/* ProcessorInfo's natives: this processor's architecture, version and features. */
#include <jni.h>
#include "cysaren_machinecode_ProcessorInfo.h"

#if defined(__i386__) || defined(__x86_64__)
#include <cpuid.h>
#define ARCHITECTURE cysaren_machinecode_ProcessorInfo_INTEL86
#elif defined(__alpha__)
#define ARCHITECTURE cysaren_machinecode_ProcessorInfo_ALPHA
#elif defined(__m68k__)
#define ARCHITECTURE cysaren_machinecode_ProcessorInfo_MOTOROLA68K
#else
#define ARCHITECTURE 0 /* no code that getArchitectureName knows */
#endif

JNIEXPORT jint JNICALL
Java_cysaren_machinecode_ProcessorInfo_getCurrentArchitecture(JNIEnv *env, jclass c)
{
    return ARCHITECTURE;
}

/* x86: cpuid leaf 1 gives the version signature in eax and the features in edx. */
JNIEXPORT jint JNICALL
Java_cysaren_machinecode_ProcessorInfo_getCurrentVersion(JNIEnv *env, jclass c)
{
#if defined(__i386__) || defined(__x86_64__)
    unsigned a, b, cx, d;
    if (__get_cpuid(1, &a, &b, &cx, &d))
        return (jint) a;
#elif defined(__alpha__)
    long v;
    __asm__("implver %0" : "=r"(v));
    return (jint) v;
#endif
    return 0;
}

/* Alpha: the bits that amask clears are the extensions present (bit 0 is BWX). */
JNIEXPORT jint JNICALL
Java_cysaren_machinecode_ProcessorInfo_getCurrentFeatures(JNIEnv *env, jclass c)
{
#if defined(__i386__) || defined(__x86_64__)
    unsigned a, b, cx, d;
    if (__get_cpuid(1, &a, &b, &cx, &d))
        return (jint) d;
#elif defined(__alpha__)
    long m;
    __asm__("amask %1, %0" : "=r"(m) : "r"(-1L));
    return (jint) ~m;
#endif
    return 0;
}
