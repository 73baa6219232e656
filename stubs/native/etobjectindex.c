/* Stand-in for the maker's native object index (not its real code): written from this project's callers.
 *
 * The native instance whose address the host hands to CPPIETObjectIndexFacade holds a global
 * reference to the stand-in index (com.lanronia.objectindex.ObjectIndex); the facade's native
 * methods answer from that index. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct
{
  jobject index;
} et_object_index;

static void throw_new(JNIEnv *env, const char *className, const char *message)
{
  jclass exceptionClass = (*env)->FindClass(env, className);
  if (exceptionClass != NULL)
  {
    (*env)->ThrowNew(env, exceptionClass, message);
  }
}

/* Creates the native instance for an index; it lives as long as the process. */
JNIEXPORT jlong JNICALL Java_com_lanronia_objectindex_ObjectIndex_nativeCreate(JNIEnv *env, jclass cls, jobject index)
{
  et_object_index *instance = malloc(sizeof(et_object_index));
  if (instance == NULL)
  {
    throw_new(env, "java/lang/OutOfMemoryError", "native object index");
    return 0;
  }
  instance->index = (*env)->NewGlobalRef(env, index);
  return (jlong) (intptr_t) instance;
}

static jobject index_of(JNIEnv *env, jlong pointer)
{
  if (pointer == 0)
  {
    throw_new(env, "java/lang/IllegalArgumentException", "no native object index at address 0");
    return NULL;
  }
  return ((et_object_index *) (intptr_t) pointer)->index;
}

JNIEXPORT jobject JNICALL Java_com_lanronia_talon_core_nativeutils_CPPIETObjectIndexFacade_cppGetObjectSelector(
    JNIEnv *env, jobject self, jlong instance)
{
  jobject index = index_of(env, instance);
  if (index == NULL)
  {
    return NULL;
  }
  jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, index), "getObjectSelector",
      "()Lcom/lanronia/objectindex/ObjectSelector;");
  if (method == NULL)
  {
    return NULL;
  }
  return (*env)->CallObjectMethod(env, index, method);
}

JNIEXPORT jobject JNICALL Java_com_lanronia_talon_core_nativeutils_CPPIETObjectIndexFacade_cppGetCachedObjectTypes(
    JNIEnv *env, jobject self, jlong instance, jstring category, jstring name)
{
  jobject index = index_of(env, instance);
  if (index == NULL)
  {
    return NULL;
  }
  jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, index), "getCachedObjectTypes",
      "(Ljava/lang/String;Ljava/lang/String;)Ljava/util/Set;");
  if (method == NULL)
  {
    return NULL;
  }
  return (*env)->CallObjectMethod(env, index, method, category, name);
}
