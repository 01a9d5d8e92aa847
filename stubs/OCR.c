/* Stand-in for the native library "OCR" that OcrEngine loads: its six JNI methods, each
 * computing its answer from its arguments. Built into target/libOCR.so by the Maven build. */
#include <jni.h>

/* Whether pixel (x, y) of the ARGB pixels, stored row by row with that width, is dark. */
JNIEXPORT jboolean JNICALL Java_com_peltalia_ocr_tables_OcrEngine_uvjetXXX(
    JNIEnv *env, jobject self, jintArray image, jint x, jint width, jint y) {
  jint pixel = 0;
  (*env)->GetIntArrayRegion(env, image, y * width + x, 1, &pixel);
  int red = (pixel >> 16) & 0xFF, green = (pixel >> 8) & 0xFF, blue = pixel & 0xFF;
  return red < 127 && green < 127 && blue < 127;
}

JNIEXPORT jint JNICALL Java_com_peltalia_ocr_tables_OcrEngine_racunajXXX(
    JNIEnv *env, jobject self, jintArray image, jint n) {
  return n + 1;
}

JNIEXPORT jdouble JNICALL Java_com_peltalia_ocr_tables_OcrEngine_racunajXXomjer(
    JNIEnv *env, jobject self, jintArray image, jint length, jint start, jint extra) {
  return (double) (length - (start - extra)) / length * 5;
}

JNIEXPORT jdouble JNICALL Java_com_peltalia_ocr_tables_OcrEngine_paziOmjera(
    JNIEnv *env, jobject self, jintArray image, jdouble height, jdouble width) {
  return height / width * 10;
}

JNIEXPORT jboolean JNICALL Java_com_peltalia_ocr_tables_OcrEngine_uvjetKojeg(
    JNIEnv *env, jobject self, jint a, jint b) {
  return a > b;
}

/* The label of template row index, from OcrTables.labels; group is not used. */
JNIEXPORT jstring JNICALL Java_com_peltalia_ocr_tables_OcrEngine_evoNjega(
    JNIEnv *env, jobject self, jint index, jint group) {
  jclass tables = (*env)->FindClass(env, "com/peltalia/ocr/tables/OcrTables");
  if (tables == NULL) {
    return NULL;
  }
  jfieldID field = (*env)->GetStaticFieldID(env, tables, "labels", "[Ljava/lang/String;");
  jobjectArray labels = (jobjectArray) (*env)->GetStaticObjectField(env, tables, field);
  return (jstring) (*env)->GetObjectArrayElement(env, labels, index);
}
