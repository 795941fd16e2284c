/*
 * A plain stand-in for the VM's part: the natives of JDKMetaclass, JDKMethod and JDKField,
 * answered from the running JVM (JNI) and from each class's own class file, read as its
 * resource; and the VM's side of CacheManager, which records what the VM receives for each
 * method slot until VM.take (VM.java) takes it. Built as an agent library (-agentpath), whose
 * natives HotSpot finds by their JNI names. The parsed class file is kept in the class's JVMTI tag.
 */
#include <jni.h>
#include <jvmti.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "cysaren_metajava_jdk_JDKMetaclass.h"
#include "cysaren_metajava_jdk_JDKMethod.h"
#include "cysaren_metajava_jdk_JDKField.h"
#include "cysaren_jitcache_CacheManager.h"
#include "vm_VM.h"

typedef unsigned char u1;

typedef struct {
    int access, name, desc;
    const u1 *code;             /* the Code attribute's contents, NULL if none */
} Member;

typedef struct {
    int poolSize, interfaceCount, fieldCount, methodCount, sourceFile;
    const u1 **pool;            /* each entry from its tag, NULL in unused slots */
    char **utf;                 /* the Utf8 entries, NUL-terminated */
    const u1 *interfaces;
    Member *fields, *methods;
} ClassFile;

/* What the VM received for a method slot, kept until VM.take takes it. */
typedef struct Received {
    struct Received *next;
    jclass definer;
    jint slot;
    const char *what;
    jobject code, tags, classes;    /* NULL unless installed */
} Received;

static jvmtiEnv *jvmti;
static jrawMonitorID lock;
static Received *received;

static int u2(const u1 *p) { return p[0] << 8 | p[1]; }
static unsigned u4(const u1 *p) { return (unsigned) u2(p) << 16 | u2(p + 2); }

static const u1 *members(ClassFile *cf, const u1 *p, int *count, Member **table)
{
    int i, a, n = *count = u2(p);
    Member *m = *table = calloc(n + 1, sizeof(Member));
    for (p += 2, i = 0; i < n; i++, m++) {
        m->access = u2(p);
        m->name = u2(p + 2);
        m->desc = u2(p + 4);
        for (a = u2(p + 6), p += 8; a > 0; a--, p += 6 + u4(p + 2))
            if (!strcmp(cf->utf[u2(p)], "Code"))
                m->code = p + 6;
    }
    return p;
}

static ClassFile *parse(const u1 *p)
{
    ClassFile *cf = calloc(1, sizeof(ClassFile));
    int i, a;
    cf->poolSize = u2(p + 8);
    cf->pool = calloc(cf->poolSize, sizeof(u1 *));
    cf->utf = calloc(cf->poolSize, sizeof(char *));
    for (p += 10, i = 1; i < cf->poolSize; i++) {
        cf->pool[i] = p;
        switch (*p) {
        case 1:
            cf->utf[i] = strndup((const char *) p + 3, u2(p + 1));
            p += 3 + u2(p + 1);
            break;
        case 5: case 6:
            p += 9;
            i++;
            break;
        case 7: case 8: case 16: case 19: case 20:
            p += 3;
            break;
        case 15:
            p += 4;
            break;
        default:
            p += 5;
        }
    }
    cf->interfaceCount = u2(p + 6);
    cf->interfaces = p + 8;
    p = members(cf, p + 8 + 2 * cf->interfaceCount, &cf->fieldCount, &cf->fields);
    p = members(cf, p, &cf->methodCount, &cf->methods);
    for (a = u2(p), p += 2; a > 0; a--, p += 6 + u4(p + 2))
        if (!strcmp(cf->utf[u2(p)], "SourceFile"))
            cf->sourceFile = u2(p + 6);
    return cf;
}

static jobject call(JNIEnv *env, jobject o, const char *name, const char *sig, ...)
{
    jobject r;
    va_list args;
    va_start(args, sig);
    r = (*env)->CallObjectMethodV(env, o,
            (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), name, sig), args);
    va_end(args);
    return r;
}

/* The bytes of "Name.class", the class's own resource, or NULL with an exception pending. */
static u1 *readClassFile(JNIEnv *env, jclass c)
{
    jstring name = call(env, c, "getName", "()Ljava/lang/String;");
    const char *s = (*env)->GetStringUTFChars(env, name, NULL), *dot = strrchr(s, '.');
    char resource[strlen(s) + 7];
    jobject in;
    jbyteArray bytes;
    u1 *b;
    sprintf(resource, "%s.class", dot ? dot + 1 : s);
    (*env)->ReleaseStringUTFChars(env, name, s);
    in = call(env, c, "getResourceAsStream", "(Ljava/lang/String;)Ljava/io/InputStream;",
              (*env)->NewStringUTF(env, resource));
    if (in == NULL) {
        if (!(*env)->ExceptionCheck(env))
            (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/NoClassDefFoundError"), resource);
        return NULL;
    }
    bytes = call(env, in, "readAllBytes", "()[B");
    if (bytes == NULL)
        return NULL;
    (*env)->CallVoidMethod(env, in, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, in), "close", "()V"));
    b = malloc((*env)->GetArrayLength(env, bytes));
    (*env)->GetByteArrayRegion(env, bytes, 0, (*env)->GetArrayLength(env, bytes), (jbyte *) b);
    return b;
}

/* The parsed class file of a class, or NULL with an exception pending. */
static ClassFile *classFile(JNIEnv *env, jclass c)
{
    jlong tag = 0;
    u1 *b;
    (*jvmti)->RawMonitorEnter(jvmti, lock);
    (*jvmti)->GetTag(jvmti, c, &tag);
    if (tag == 0 && (b = readClassFile(env, c)) != NULL) {
        tag = (intptr_t) parse(b);
        (*jvmti)->SetTag(jvmti, c, tag);
    }
    (*jvmti)->RawMonitorExit(jvmti, lock);
    return (ClassFile *) (intptr_t) tag;
}

static jclass reflection(JNIEnv *env, jobject metaclass)
{
    return (*env)->GetObjectField(env, metaclass, (*env)->GetFieldID(env,
            (*env)->GetObjectClass(env, metaclass), "reflection", "Ljava/lang/Class;"));
}

static ClassFile *of(JNIEnv *env, jobject metaclass)
{
    return classFile(env, reflection(env, metaclass));
}

/* The slot of a JDKMethod or JDKField in its metaclass's table. */
static Member *member(JNIEnv *env, jobject m, int method, ClassFile **cfp)
{
    jclass c = (*env)->GetObjectClass(env, m);
    jobject metaclass = (*env)->GetObjectField(env, m,
            (*env)->GetFieldID(env, c, "metaclass", "Lcysaren/metajava/jdk/JDKMetaclass;"));
    int slot = (*env)->GetIntField(env, m, (*env)->GetFieldID(env, c, "slot", "I"));
    ClassFile *cf = *cfp = of(env, metaclass);
    return method ? &cf->methods[slot] : &cf->fields[slot];
}

/* The name (desc 0) or descriptor (desc 1) of a JDKMethod or JDKField. */
static jstring memberString(JNIEnv *env, jobject m, int method, int desc)
{
    ClassFile *cf;
    Member *p = member(env, m, method, &cf);
    return (*env)->NewStringUTF(env, cf->utf[desc ? p->desc : p->name]);
}

/* Loads a class by its slash-separated name through the class loader of c. */
static jclass findClass(JNIEnv *env, jclass c, const char *name)
{
    jclass classClass = (*env)->FindClass(env, "java/lang/Class");
    jobject loader = call(env, c, "getClassLoader", "()Ljava/lang/ClassLoader;");
    char *s = strdup(name), *q;
    jclass r;
    for (q = s; *q; q++)
        if (*q == '/')
            *q = '.';
    r = (*env)->CallStaticObjectMethod(env, classClass, (*env)->GetStaticMethodID(env, classClass,
            "forName", "(Ljava/lang/String;ZLjava/lang/ClassLoader;)Ljava/lang/Class;"),
            (*env)->NewStringUTF(env, s), JNI_FALSE, loader);
    free(s);
    return r;
}

/* The class of the Class entry at index i. */
static jclass poolClass(JNIEnv *env, jclass c, ClassFile *cf, int i)
{
    return findClass(env, c, cf->utf[u2(cf->pool[i] + 1)]);
}

static const u1 *entry(ClassFile *cf, jint i)
{
    return cf != NULL && i > 0 && i < cf->poolSize ? cf->pool[i] : NULL;
}

/* A Fieldref, Methodref or InterfaceMethodref entry. */
static const u1 *ref(JNIEnv *env, jobject this, jint i, ClassFile **cfp)
{
    const u1 *p = entry(*cfp = of(env, this), i);
    return p != NULL && *p >= 9 && *p <= 11 ? p : NULL;
}

/* The class that declares the member: c, else its superclasses or superinterfaces, else NULL. */
static jclass declarer(JNIEnv *env, jclass c, const char *name, const char *desc, int method)
{
    ClassFile *cf = classFile(env, c);
    jclass object = (*env)->FindClass(env, "java/lang/Object"), r = NULL;
    Member *m;
    int i;
    if (cf == NULL)
        return NULL;
    m = method ? cf->methods : cf->fields;
    for (i = method ? cf->methodCount : cf->fieldCount; i > 0; i--, m++)
        if (!strcmp(cf->utf[m->name], name) && !strcmp(cf->utf[m->desc], desc))
            return c;
    /* an interface's methods include those of Object */
    if ((r = (*env)->GetSuperclass(env, c)) == NULL && method && !(*env)->IsSameObject(env, c, object))
        r = object;
    if (r != NULL && (r = declarer(env, r, name, desc, method)) != NULL)
        return r;
    for (i = 0; i < cf->interfaceCount && !(*env)->ExceptionCheck(env); i++)
        if ((r = declarer(env, poolClass(env, c, cf, u2(cf->interfaces + 2 * i)), name, desc, method)) != NULL)
            return r;
    return NULL;
}

/* The class that declares the member of a ref, or the ref's class if none does; an array's
   members are Object's. */
static jclass refClass(JNIEnv *env, jobject this, jint i)
{
    ClassFile *cf;
    const u1 *p = ref(env, this, i, &cf), *nat;
    const char *name;
    jclass c, r;
    if (p == NULL)
        return NULL;
    name = cf->utf[u2(cf->pool[u2(p + 1)] + 1)];
    c = *name == '[' ? (*env)->FindClass(env, "java/lang/Object") : findClass(env, reflection(env, this), name);
    if (c == NULL)
        return NULL;
    nat = cf->pool[u2(p + 3)];
    r = declarer(env, c, cf->utf[u2(nat + 1)], cf->utf[u2(nat + 3)], *p != 9);
    return r ? r : c;
}

/* The name (part 0) or descriptor (part 1) of a ref's NameAndType. */
static jstring refPart(JNIEnv *env, jobject this, jint i, int part)
{
    ClassFile *cf;
    const u1 *p = ref(env, this, i, &cf);
    return p ? (*env)->NewStringUTF(env, cf->utf[u2(cf->pool[u2(p + 3)] + 1 + 2 * part)]) : NULL;
}

JNIEXPORT jint JNICALL Agent_OnLoad(JavaVM *vm, char *options, void *reserved)
{
    jvmtiCapabilities caps;
    memset(&caps, 0, sizeof caps);
    caps.can_tag_objects = 1;
    if ((*vm)->GetEnv(vm, (void **) &jvmti, JVMTI_VERSION_1_2) != JNI_OK ||
        (*jvmti)->AddCapabilities(jvmti, &caps) != JVMTI_ERROR_NONE ||
        (*jvmti)->CreateRawMonitor(jvmti, "class files", &lock) != JVMTI_ERROR_NONE)
        return JNI_ERR;
    return JNI_OK;
}

/* A null result stands for "not found". */
JNIEXPORT jclass JNICALL
Java_cysaren_metajava_jdk_JDKMetaclass_findClassFromClass(JNIEnv *env, jobject this, jstring name)
{
    const char *s = (*env)->GetStringUTFChars(env, name, NULL);
    jclass r = findClass(env, reflection(env, this), s);
    (*env)->ReleaseStringUTFChars(env, name, s);
    (*env)->ExceptionClear(env);
    return r;
}

JNIEXPORT jint JNICALL
Java_cysaren_metajava_jdk_JDKMetaclass_getNativeInterfaceCount(JNIEnv *env, jobject this)
{
    ClassFile *cf = of(env, this);
    return cf ? cf->interfaceCount : 0;
}

JNIEXPORT jclass JNICALL
Java_cysaren_metajava_jdk_JDKMetaclass_getNativeInterface(JNIEnv *env, jobject this, jint n)
{
    ClassFile *cf = of(env, this);
    return cf ? poolClass(env, reflection(env, this), cf, u2(cf->interfaces + 2 * n)) : NULL;
}

JNIEXPORT jstring JNICALL
Java_cysaren_metajava_jdk_JDKMetaclass_getNativeSourceFile(JNIEnv *env, jobject this)
{
    ClassFile *cf = of(env, this);
    return cf && cf->sourceFile ? (*env)->NewStringUTF(env, cf->utf[cf->sourceFile]) : NULL;
}

JNIEXPORT jint JNICALL
Java_cysaren_metajava_jdk_JDKMetaclass_getDeclaredFieldCount(JNIEnv *env, jobject this)
{
    ClassFile *cf = of(env, this);
    return cf ? cf->fieldCount : 0;
}

JNIEXPORT jint JNICALL
Java_cysaren_metajava_jdk_JDKMetaclass_getDeclaredMethodCount(JNIEnv *env, jobject this)
{
    ClassFile *cf = of(env, this);
    return cf ? cf->methodCount : 0;
}

JNIEXPORT jboolean JNICALL
Java_cysaren_metajava_jdk_JDKMetaclass_isStaticInitializer(JNIEnv *env, jobject this, jint i)
{
    ClassFile *cf = of(env, this);
    return cf && !strcmp(cf->utf[cf->methods[i].name], "<clinit>");
}

/* The slot of the method with the same name and descriptor as the given one, or -1. */
JNIEXPORT jint JNICALL
Java_cysaren_metajava_jdk_JDKMetaclass_matchJDKMethod(JNIEnv *env, jobject this, jobject method)
{
    ClassFile *cf = of(env, this), *mcf;
    Member *m = member(env, method, 1, &mcf);
    int i;
    for (i = 0; cf && i < cf->methodCount; i++)
        if (!strcmp(cf->utf[cf->methods[i].name], mcf->utf[m->name]) &&
            !strcmp(cf->utf[cf->methods[i].desc], mcf->utf[m->desc]))
            return i;
    return -1;
}

/* The instance fields of the class and its superclasses, a reference taking a pointer. */
JNIEXPORT jint JNICALL
Java_cysaren_metajava_jdk_JDKMetaclass_getInstanceSize(JNIEnv *env, jobject this)
{
    jclass c;
    jint size = 0;
    int i;
    for (c = reflection(env, this); c != NULL; c = (*env)->GetSuperclass(env, c)) {
        ClassFile *cf = classFile(env, c);
        if (cf == NULL)
            return 0;
        for (i = 0; i < cf->fieldCount; i++)
            if (!(cf->fields[i].access & 0x0008))
                switch (cf->utf[cf->fields[i].desc][0]) {
                case 'J': case 'D': size += 8; break;
                case 'I': case 'F': size += 4; break;
                case 'S': case 'C': size += 2; break;
                case 'B': case 'Z': size += 1; break;
                default: size += sizeof(void *);
                }
    }
    return size;
}

/* Whether the class of this metaclass is a supertype of the class of type. */
JNIEXPORT jboolean JNICALL
Java_cysaren_metajava_jdk_JDKMetaclass_isNativeSuperclass(JNIEnv *env, jobject this, jobject type)
{
    return (*env)->IsAssignableFrom(env, reflection(env, type), reflection(env, this));
}

JNIEXPORT jint JNICALL
Java_cysaren_metajava_jdk_JDKMetaclass_getConstantPoolSize(JNIEnv *env, jobject this)
{
    ClassFile *cf = of(env, this);
    return cf ? cf->poolSize : 0;
}

/* 0 for the unused slots: index 0 and the second of a long or double. */
JNIEXPORT jint JNICALL
Java_cysaren_metajava_jdk_JDKMetaclass_getConstantTag(JNIEnv *env, jobject this, jint i)
{
    const u1 *p = entry(of(env, this), i);
    return p ? *p : 0;
}

JNIEXPORT jint JNICALL
Java_cysaren_metajava_jdk_JDKMetaclass_getConstantIntValue(JNIEnv *env, jobject this, jint i)
{
    return (jint) u4(entry(of(env, this), i) + 1);
}

JNIEXPORT jlong JNICALL
Java_cysaren_metajava_jdk_JDKMetaclass_getConstantLongValue(JNIEnv *env, jobject this, jint i)
{
    const u1 *p = entry(of(env, this), i);
    return (jlong) ((uint64_t) u4(p + 1) << 32 | u4(p + 5));
}

JNIEXPORT jfloat JNICALL
Java_cysaren_metajava_jdk_JDKMetaclass_getConstantFloatValue(JNIEnv *env, jobject this, jint i)
{
    union { uint32_t bits; jfloat f; } v;
    v.bits = u4(entry(of(env, this), i) + 1);
    return v.f;
}

JNIEXPORT jdouble JNICALL
Java_cysaren_metajava_jdk_JDKMetaclass_getConstantDoubleValue(JNIEnv *env, jobject this, jint i)
{
    union { jlong bits; jdouble d; } v;
    v.bits = Java_cysaren_metajava_jdk_JDKMetaclass_getConstantLongValue(env, this, i);
    return v.d;
}

/* Interned, as the VM's ldc gives it. */
JNIEXPORT jstring JNICALL
Java_cysaren_metajava_jdk_JDKMetaclass_getConstantStringObject(JNIEnv *env, jobject this, jint i)
{
    ClassFile *cf = of(env, this);
    jstring s = (*env)->NewStringUTF(env, cf->utf[u2(entry(cf, i) + 1)]);
    return call(env, s, "intern", "()Ljava/lang/String;");
}

/* Null with the loader's exception pending when the class can't be loaded. */
JNIEXPORT jclass JNICALL
Java_cysaren_metajava_jdk_JDKMetaclass_getConstantClassObject(JNIEnv *env, jobject this, jint i)
{
    return poolClass(env, reflection(env, this), of(env, this), i);
}

JNIEXPORT jclass JNICALL
Java_cysaren_metajava_jdk_JDKMetaclass_getConstantFieldClass(JNIEnv *env, jobject this, jint i)
{
    return refClass(env, this, i);
}

JNIEXPORT jstring JNICALL
Java_cysaren_metajava_jdk_JDKMetaclass_getConstantFieldName(JNIEnv *env, jobject this, jint i)
{
    return refPart(env, this, i, 0);
}

JNIEXPORT jclass JNICALL
Java_cysaren_metajava_jdk_JDKMetaclass_getConstantMethodClass(JNIEnv *env, jobject this, jint i)
{
    return refClass(env, this, i);
}

JNIEXPORT jstring JNICALL
Java_cysaren_metajava_jdk_JDKMetaclass_getConstantMethodName(JNIEnv *env, jobject this, jint i)
{
    return refPart(env, this, i, 0);
}

JNIEXPORT jstring JNICALL
Java_cysaren_metajava_jdk_JDKMetaclass_getConstantMethodSignature(JNIEnv *env, jobject this, jint i)
{
    return refPart(env, this, i, 1);
}

/* Loads the class that a Class or member ref entry names; returns the failure, or null. */
JNIEXPORT jobject JNICALL
Java_cysaren_metajava_jdk_JDKMetaclass_resolvePoolItem(JNIEnv *env, jobject this, jint i)
{
    ClassFile *cf = of(env, this);
    const u1 *p = entry(cf, i);
    jthrowable failure;
    if (p != NULL && (*p == 7 || (*p >= 9 && *p <= 11)))
        poolClass(env, reflection(env, this), cf, *p == 7 ? i : u2(p + 1));
    failure = (*env)->ExceptionOccurred(env);
    (*env)->ExceptionClear(env);
    return failure;
}

JNIEXPORT jstring JNICALL
Java_cysaren_metajava_jdk_JDKMethod_getNativeName(JNIEnv *env, jobject this)
{
    return memberString(env, this, 1, 0);
}

JNIEXPORT jstring JNICALL
Java_cysaren_metajava_jdk_JDKMethod_getNativeSignature(JNIEnv *env, jobject this)
{
    return memberString(env, this, 1, 1);
}

JNIEXPORT jint JNICALL
Java_cysaren_metajava_jdk_JDKMethod_getNativeAccessBits(JNIEnv *env, jobject this)
{
    ClassFile *cf;
    return member(env, this, 1, &cf)->access;
}

/* A Code of the bytecode, max stack, max locals and exception table; null if there is none. */
JNIEXPORT jobject JNICALL
Java_cysaren_metajava_jdk_JDKMethod_getCode(JNIEnv *env, jobject this)
{
    ClassFile *cf;
    const u1 *p = member(env, this, 1, &cf)->code;
    jclass code = (*env)->FindClass(env, "cysaren/metajava/Code");
    int length, n, i;
    jbyteArray bytecode;
    jintArray handlers;
    if (p == NULL)
        return NULL;
    length = u4(p + 4);
    n = 4 * u2(p + 8 + length);
    jint h[n + 1];
    for (i = 0; i < n; i++)
        h[i] = u2(p + 10 + length + 2 * i);
    bytecode = (*env)->NewByteArray(env, length);
    (*env)->SetByteArrayRegion(env, bytecode, 0, length, (const jbyte *) p + 8);
    handlers = (*env)->NewIntArray(env, n);
    (*env)->SetIntArrayRegion(env, handlers, 0, n, h);
    return (*env)->NewObject(env, code, (*env)->GetMethodID(env, code, "<init>", "([BII[I)V"),
                             bytecode, u2(p), u2(p + 2), handlers);
}

JNIEXPORT jstring JNICALL
Java_cysaren_metajava_jdk_JDKField_getNativeName(JNIEnv *env, jobject this)
{
    return memberString(env, this, 0, 0);
}

JNIEXPORT jstring JNICALL
Java_cysaren_metajava_jdk_JDKField_getNativeSignature(JNIEnv *env, jobject this)
{
    return memberString(env, this, 0, 1);
}

JNIEXPORT jint JNICALL
Java_cysaren_metajava_jdk_JDKField_getNativeAccessBits(JNIEnv *env, jobject this)
{
    ClassFile *cf;
    return member(env, this, 0, &cf)->access;
}

/* The link to the record of a method slot, or the last link; under the lock. */
static Received **find(JNIEnv *env, jclass definer, jint slot)
{
    Received **p = &received;
    while (*p != NULL && !((*p)->slot == slot && (*env)->IsSameObject(env, (*p)->definer, definer)))
        p = &(*p)->next;
    return p;
}

static void release(JNIEnv *env, Received *r)
{
    (*env)->DeleteGlobalRef(env, r->definer);
    (*env)->DeleteGlobalRef(env, r->code);
    (*env)->DeleteGlobalRef(env, r->tags);
    (*env)->DeleteGlobalRef(env, r->classes);
    free(r);
}

/* Records what the VM received for a method slot, in place of what it had. */
static void receive(JNIEnv *env, jclass definer, jint slot, const char *what,
                    jobject code, jobject tags, jobject classes)
{
    Received *r = malloc(sizeof *r), **p, *old;
    r->definer = (*env)->NewGlobalRef(env, definer);
    r->slot = slot;
    r->what = what;
    r->code = (*env)->NewGlobalRef(env, code);
    r->tags = (*env)->NewGlobalRef(env, tags);
    r->classes = (*env)->NewGlobalRef(env, classes);
    (*jvmti)->RawMonitorEnter(jvmti, lock);
    old = *(p = find(env, definer, slot));
    r->next = old ? old->next : NULL;
    *p = r;
    (*jvmti)->RawMonitorExit(jvmti, lock);
    if (old)
        release(env, old);
}

JNIEXPORT void JNICALL
Java_cysaren_jitcache_CacheManager_installCompiledCode(JNIEnv *env, jclass cm, jclass definer,
        jint slot, jbyteArray code, jbyteArray tags, jobjectArray classes)
{
    receive(env, definer, slot, "installed", code, tags, classes);
}

JNIEXPORT void JNICALL
Java_cysaren_jitcache_CacheManager_markVerificationFailure(JNIEnv *env, jclass cm, jclass definer, jint slot)
{
    receive(env, definer, slot, "failed verification", NULL, NULL, NULL);
}

JNIEXPORT void JNICALL
Java_cysaren_jitcache_CacheManager_disableCompilingMethod(JNIEnv *env, jclass cm, jclass definer, jint slot)
{
    receive(env, definer, slot, "disabled", NULL, NULL, NULL);
}

/* What the VM received for a method slot since the last take: { what, code, tags, classes }. */
JNIEXPORT jobjectArray JNICALL
Java_vm_VM_take(JNIEnv *env, jclass vm, jclass definer, jint slot)
{
    Received **p, *r;
    jobjectArray a = NULL;
    (*jvmti)->RawMonitorEnter(jvmti, lock);
    if ((r = *(p = find(env, definer, slot))) != NULL)
        *p = r->next;
    (*jvmti)->RawMonitorExit(jvmti, lock);
    if (r != NULL) {
        a = (*env)->NewObjectArray(env, 4, (*env)->FindClass(env, "java/lang/Object"), NULL);
        (*env)->SetObjectArrayElement(env, a, 0, (*env)->NewStringUTF(env, r->what));
        (*env)->SetObjectArrayElement(env, a, 1, r->code);
        (*env)->SetObjectArrayElement(env, a, 2, r->tags);
        (*env)->SetObjectArrayElement(env, a, 3, r->classes);
        release(env, r);
    }
    return a;
}

/* The name and descriptor of each method slot of a class. */
JNIEXPORT jobjectArray JNICALL
Java_vm_VM_methods(JNIEnv *env, jclass vm, jclass c)
{
    ClassFile *cf = classFile(env, c);
    jobjectArray a;
    int i;
    if (cf == NULL)
        return NULL;
    a = (*env)->NewObjectArray(env, cf->methodCount, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (i = 0; i < cf->methodCount; i++) {
        const char *name = cf->utf[cf->methods[i].name], *desc = cf->utf[cf->methods[i].desc];
        char s[strlen(name) + strlen(desc) + 1];
        jstring string = (*env)->NewStringUTF(env, strcat(strcpy(s, name), desc));
        (*env)->SetObjectArrayElement(env, a, i, string);
        (*env)->DeleteLocalRef(env, string);
    }
    return a;
}
