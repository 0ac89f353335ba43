/*
 * ffmpeg: the resampler natives of MyFfmpegResamplingAudioProcessor, on libswresample.
 *
 * Sample format ids are FFmpeg's packed AVSampleFormat values (0 U8, 1 S16, 2 S32, 3 FLT); the
 * Java side passes -1 for an encoding it cannot map, and the context is then not created.
 * createResampleContext returns the SwrContext pointer, or -1 on failure.
 * convert reads inFrames interleaved frames from the input's current position and writes to the
 * start of the output (both direct buffers); it returns the frames written, or -1.
 * releaseContext ignores 0 and -1, the values of a processor that never made a context.
 */
#include <jni.h>
#include <stdint.h>
#include <libavutil/channel_layout.h>
#include <libavutil/samplefmt.h>
#include <libswresample/swresample.h>

JNIEXPORT jlong JNICALL
Java_com_google_android_exoplayer2_audio_MyFfmpegResamplingAudioProcessor_createResampleContext(
        JNIEnv *env, jobject thiz, jint channels, jint sampleRate, jint targetSampleRate,
        jint format, jint targetFormat) {
    (void) env; (void) thiz;
    if (channels < 1 || sampleRate < 1 || targetSampleRate < 1 ||
        format < AV_SAMPLE_FMT_U8 || format > AV_SAMPLE_FMT_FLT ||
        targetFormat < AV_SAMPLE_FMT_U8 || targetFormat > AV_SAMPLE_FMT_FLT) {
        return -1;
    }
    AVChannelLayout layout;
    av_channel_layout_default(&layout, channels);
    SwrContext *swr = NULL;
    int ret = swr_alloc_set_opts2(&swr, &layout, (enum AVSampleFormat) targetFormat,
                                  targetSampleRate, &layout, (enum AVSampleFormat) format,
                                  sampleRate, 0, NULL);
    av_channel_layout_uninit(&layout);
    if (ret < 0 || swr == NULL) return -1;
    if (swr_init(swr) < 0) {
        swr_free(&swr);
        return -1;
    }
    return (jlong) (intptr_t) swr;
}

JNIEXPORT jint JNICALL
Java_com_google_android_exoplayer2_audio_MyFfmpegResamplingAudioProcessor_convert(
        JNIEnv *env, jobject thiz, jlong context, jobject outputBuffer, jint outputFrames,
        jobject inputBuffer, jint inputFrames) {
    (void) thiz;
    if (context == 0 || context == -1) return -1;
    SwrContext *swr = (SwrContext *) (intptr_t) context;
    uint8_t *out = (*env)->GetDirectBufferAddress(env, outputBuffer);
    uint8_t *in = (*env)->GetDirectBufferAddress(env, inputBuffer);
    if (out == NULL || in == NULL) return -1;
    jclass bufferClass = (*env)->FindClass(env, "java/nio/Buffer");
    jmethodID position = (*env)->GetMethodID(env, bufferClass, "position", "()I");
    in += (*env)->CallIntMethod(env, inputBuffer, position);
    (*env)->DeleteLocalRef(env, bufferClass);
    const uint8_t *inPlanes[1] = {in};
    uint8_t *outPlanes[1] = {out};
    int frames = swr_convert(swr, outPlanes, outputFrames, inPlanes, inputFrames);
    return frames < 0 ? -1 : frames;
}

JNIEXPORT void JNICALL
Java_com_google_android_exoplayer2_audio_MyFfmpegResamplingAudioProcessor_releaseContext(
        JNIEnv *env, jobject thiz, jlong context) {
    (void) env; (void) thiz;
    if (context == 0 || context == -1) return;
    SwrContext *swr = (SwrContext *) (intptr_t) context;
    swr_free(&swr);
}
