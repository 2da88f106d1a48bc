/*
 * Stand-in for the game's native library (libcocos2dcpp.so), not the game: only the JNI functions
 * that the Java side declares. Ads and cross-promotion are always on, and exiting the game
 * finishes the running Cocos2dxActivity.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_com_solrolix_ad_AdUtil_nShouldDisplayAd(JNIEnv *env, jclass cls) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_solrolix_crosspromotion_CrossPromotionUtil_nShouldDisplayCrossPromotion(
        JNIEnv *env, jclass cls) {
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_solrolix_crosspromotion_CrossPromotionUtil_nOnExitGame(JNIEnv *env, jclass cls) {
    jclass activityClass = (*env)->FindClass(env, "org/cocos2dx/lib/Cocos2dxActivity");
    jfieldID running = (*env)->GetStaticFieldID(env, activityClass, "sRunning", "Lorg/cocos2dx/lib/Cocos2dxActivity;");
    jobject activity = (*env)->GetStaticObjectField(env, activityClass, running);
    if (activity != NULL) {
        (*env)->CallVoidMethod(env, activity, (*env)->GetMethodID(env, activityClass, "finish", "()V"));
    }
}
