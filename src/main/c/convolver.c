/*
 * convolver: the FFT convolution behind MyConvolver's pffft* methods, on FFTW (single precision).
 *
 * pffftNewSetup(N)                 plans for real transforms of N points (N a power of two).
 * pffftTransform(setup, in, N, fw) forward: the spectrum of in[0..N) as N/2+1 interleaved complex
 *                                  values; backward: the real signal (scaled by 1/N) of such a
 *                                  spectrum. The result has the length of the Java buffers, 2N.
 * pffftConvolve(setup, x, H, N)    IFFT(FFT(x[0..N)) * H) / N, the circular convolution of x with
 *                                  the kernel whose spectrum is H, in a new float[2N] (upper half 0).
 * pffftDestroySetup(setup)         frees the plans.
 */
#include <jni.h>
#include <fftw3.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    int n;
    float *real;
    fftwf_complex *spectrum;
    fftwf_plan forward;
    fftwf_plan backward;
} Setup;

JNIEXPORT jlong JNICALL
Java_com_evrarel_musicplayer_MyConvolver_pffftNewSetup(JNIEnv *env, jobject thiz, jint n) {
    (void) env; (void) thiz;
    if (n < 2) return 0;
    Setup *s = calloc(1, sizeof(Setup));
    s->n = n;
    s->real = fftwf_alloc_real((size_t) n);
    s->spectrum = fftwf_alloc_complex((size_t) n / 2 + 1);
    s->forward = fftwf_plan_dft_r2c_1d(n, s->real, s->spectrum, FFTW_ESTIMATE);
    s->backward = fftwf_plan_dft_c2r_1d(n, s->spectrum, s->real, FFTW_ESTIMATE);
    return (jlong) (intptr_t) s;
}

/* Copies up to n floats of a Java array into dst, zero-filling the rest. */
static void load(JNIEnv *env, jfloatArray array, float *dst, int n) {
    jsize len = (*env)->GetArrayLength(env, array);
    int m = len < n ? len : n;
    (*env)->GetFloatArrayRegion(env, array, 0, m, dst);
    if (m < n) memset(dst + m, 0, sizeof(float) * (size_t) (n - m));
}

static jfloatArray result(JNIEnv *env, const float *src, int count, int length) {
    jfloatArray out = (*env)->NewFloatArray(env, length);
    if (out != NULL) (*env)->SetFloatArrayRegion(env, out, 0, count, src);
    return out;
}

JNIEXPORT jfloatArray JNICALL
Java_com_evrarel_musicplayer_MyConvolver_pffftTransform(JNIEnv *env, jobject thiz, jlong setup,
                                                        jfloatArray input, jint n,
                                                        jboolean forward) {
    (void) thiz;
    Setup *s = (Setup *) (intptr_t) setup;
    if (s == NULL || n != s->n) return NULL;
    if (forward) {
        load(env, input, s->real, n);
        fftwf_execute(s->forward);
        return result(env, (float *) s->spectrum, n + 2, 2 * n);
    }
    load(env, input, (float *) s->spectrum, n + 2);
    fftwf_execute(s->backward);
    for (int i = 0; i < n; i++) s->real[i] /= (float) n;
    return result(env, s->real, n, 2 * n);
}

JNIEXPORT jfloatArray JNICALL
Java_com_evrarel_musicplayer_MyConvolver_pffftConvolve(JNIEnv *env, jobject thiz, jlong setup,
                                                       jfloatArray input, jfloatArray kernel,
                                                       jint n) {
    (void) thiz;
    Setup *s = (Setup *) (intptr_t) setup;
    if (s == NULL || n != s->n) return NULL;
    load(env, input, s->real, n);
    fftwf_execute(s->forward);
    int bins = n / 2 + 1;
    float *h = malloc(sizeof(float) * 2 * (size_t) bins);
    load(env, kernel, h, 2 * bins);
    float scale = 1.0f / (float) n;
    for (int k = 0; k < bins; k++) {
        float xr = s->spectrum[k][0], xi = s->spectrum[k][1];
        float hr = h[2 * k], hi = h[2 * k + 1];
        s->spectrum[k][0] = (xr * hr - xi * hi) * scale;
        s->spectrum[k][1] = (xr * hi + xi * hr) * scale;
    }
    free(h);
    fftwf_execute(s->backward);
    return result(env, s->real, n, 2 * n);
}

JNIEXPORT void JNICALL
Java_com_evrarel_musicplayer_MyConvolver_pffftDestroySetup(JNIEnv *env, jobject thiz,
                                                           jlong setup) {
    (void) env; (void) thiz;
    Setup *s = (Setup *) (intptr_t) setup;
    if (s == NULL) return;
    fftwf_destroy_plan(s->forward);
    fftwf_destroy_plan(s->backward);
    fftwf_free(s->real);
    fftwf_free(s->spectrum);
    free(s);
}
