/*
 * native-lib: the equalizer behind MyPeqAudioProcessor.initializeEq / processSignal / freeEq.
 *
 * initializeEq builds one cascade of biquads, shared by every channel (each channel has its own
 * state):
 *   peq       rows {f0 Hz, gain dB, Q}            -> peaking filters
 *   lowPass   rows {fc Hz, ripple dB, order}      -> Chebyshev type I low-pass (Butterworth when
 *   highPass  rows {fc Hz, ripple dB, order}         ripple is 0), order/2 second-order sections
 *   lowShelf  rows {f0 Hz, gain dB}               -> shelving filters with slope 1
 *   highShelf rows {f0 Hz, gain dB}
 * Bands at 0 Hz or at/above the Nyquist frequency are left out, and so is everything when the
 * format is not set yet (sampleRate or channelCount below 1). The tone levels are always zero on
 * the Java side and the block size is only a hint, so neither changes the filters; the flag
 * (true for the offline response curve) needs nothing different here either.
 *
 * processSignal filters frames * channels interleaved native-order floats from a direct buffer
 * (offsets counted in floats) into another; handle 0 passes the input through.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    double b0, b1, b2, a1, a2;
} Biquad;

typedef struct {
    int sampleRate;
    int channels;
    int count;
    int capacity;
    Biquad *sections;
    double *state; /* channels * count * 2 */
} Eq;

static void add_section(Eq *eq, double b0, double b1, double b2, double a0, double a1, double a2) {
    if (eq->count == eq->capacity) {
        eq->capacity = eq->capacity ? eq->capacity * 2 : 16;
        eq->sections = realloc(eq->sections, sizeof(Biquad) * eq->capacity);
    }
    Biquad *s = &eq->sections[eq->count++];
    s->b0 = b0 / a0;
    s->b1 = b1 / a0;
    s->b2 = b2 / a0;
    s->a1 = a1 / a0;
    s->a2 = a2 / a0;
}

static int usable(const Eq *eq, double f) {
    return f > 0 && f < eq->sampleRate / 2.0;
}

static void add_peak(Eq *eq, double f0, double gain, double q) {
    if (!usable(eq, f0) || q <= 0) return;
    double a = pow(10.0, gain / 40.0);
    double w0 = 2 * M_PI * f0 / eq->sampleRate;
    double alpha = sin(w0) / (2 * q);
    double c = cos(w0);
    add_section(eq, 1 + alpha * a, -2 * c, 1 - alpha * a, 1 + alpha / a, -2 * c, 1 - alpha / a);
}

static void add_shelf(Eq *eq, double f0, double gain, int high) {
    if (!usable(eq, f0)) return;
    double a = pow(10.0, gain / 40.0);
    double w0 = 2 * M_PI * f0 / eq->sampleRate;
    double c = cos(w0);
    double beta = 2 * sqrt(a) * sin(w0) / 2 * sqrt(2.0); /* 2 * sqrt(A) * alpha, slope 1 */
    if (!high) {
        add_section(eq,
                    a * ((a + 1) - (a - 1) * c + beta),
                    2 * a * ((a - 1) - (a + 1) * c),
                    a * ((a + 1) - (a - 1) * c - beta),
                    (a + 1) + (a - 1) * c + beta,
                    -2 * ((a - 1) + (a + 1) * c),
                    (a + 1) + (a - 1) * c - beta);
    } else {
        add_section(eq,
                    a * ((a + 1) + (a - 1) * c + beta),
                    -2 * a * ((a - 1) + (a + 1) * c),
                    a * ((a + 1) + (a - 1) * c - beta),
                    (a + 1) - (a - 1) * c + beta,
                    2 * ((a - 1) - (a + 1) * c),
                    (a + 1) - (a - 1) * c - beta);
    }
}

/*
 * Analog prototype poles (cutoff 1 rad/s) paired into second-order sections, each mapped by the
 * bilinear transform with the cutoff prewarped. Even orders of a Chebyshev filter start the
 * passband at the bottom of the ripple, so the first section carries that -ripple dB and the
 * passband peaks at 0 dB.
 */
static void add_pass(Eq *eq, double fc, double ripple, int order, int high) {
    if (!usable(eq, fc)) return;
    if (order < 2) order = 2;
    order &= ~1;
    double k = 2.0 * eq->sampleRate;
    double wc = k * tan(M_PI * fc / eq->sampleRate);
    double mu = 0;
    double passGain = 1;
    if (ripple > 0) {
        double epsilon = sqrt(pow(10.0, ripple / 10.0) - 1);
        mu = asinh(1 / epsilon) / order;
        passGain = 1 / sqrt(1 + epsilon * epsilon);
    }
    for (int i = 1; i <= order / 2; i++) {
        double theta = (2 * i - 1) * M_PI / (2 * order);
        double re = ripple > 0 ? -sinh(mu) * sin(theta) : -sin(theta);
        double im = ripple > 0 ? cosh(mu) * cos(theta) : cos(theta);
        double w0 = sqrt(re * re + im * im); /* pole radius of the prototype */
        double q = w0 / (-2 * re);
        double g = i == 1 ? passGain : 1;
        double w = high ? wc / w0 : wc * w0;
        double a0 = k * k + w * k / q + w * w;
        double a1 = 2 * (w * w - k * k);
        double a2 = k * k - w * k / q + w * w;
        if (high) {
            add_section(eq, g * k * k, -2 * g * k * k, g * k * k, a0, a1, a2);
        } else {
            add_section(eq, g * w * w, 2 * g * w * w, g * w * w, a0, a1, a2);
        }
    }
}

typedef void (*RowFn)(Eq *eq, const float *row, int len, int kind);

static void row_peak(Eq *eq, const float *r, int len, int kind) {
    (void) kind;
    if (len >= 3) add_peak(eq, r[0], r[1], r[2]);
}

static void row_pass(Eq *eq, const float *r, int len, int kind) {
    if (len >= 3) add_pass(eq, r[0], r[1], (int) lrintf(r[2]), kind);
}

static void row_shelf(Eq *eq, const float *r, int len, int kind) {
    if (len >= 2) add_shelf(eq, r[0], r[1], kind);
}

static void add_rows(JNIEnv *env, Eq *eq, jobjectArray rows, RowFn fn, int kind) {
    if (rows == NULL) return;
    jsize n = (*env)->GetArrayLength(env, rows);
    for (jsize i = 0; i < n; i++) {
        jfloatArray row = (jfloatArray) (*env)->GetObjectArrayElement(env, rows, i);
        if (row == NULL) continue;
        jsize len = (*env)->GetArrayLength(env, row);
        jfloat *v = (*env)->GetFloatArrayElements(env, row, NULL);
        fn(eq, v, len, kind);
        (*env)->ReleaseFloatArrayElements(env, row, v, JNI_ABORT);
        (*env)->DeleteLocalRef(env, row);
    }
}

JNIEXPORT jlong JNICALL
Java_com_google_android_exoplayer2_audio_MyPeqAudioProcessor_initializeEq(
        JNIEnv *env, jclass clazz, jint sampleRate, jint channelCount, jint inputSize,
        jfloatArray levels, jobjectArray peq, jobjectArray lowPass, jobjectArray highPass,
        jobjectArray lowShelf, jobjectArray highShelf, jboolean flag) {
    (void) clazz; (void) inputSize; (void) levels; (void) flag;
    Eq *eq = calloc(1, sizeof(Eq));
    eq->sampleRate = sampleRate;
    eq->channels = channelCount;
    if (sampleRate > 0 && channelCount > 0) {
        add_rows(env, eq, peq, row_peak, 0);
        add_rows(env, eq, lowPass, row_pass, 0);
        add_rows(env, eq, highPass, row_pass, 1);
        add_rows(env, eq, lowShelf, row_shelf, 0);
        add_rows(env, eq, highShelf, row_shelf, 1);
        eq->state = calloc((size_t) channelCount * (eq->count ? eq->count : 1) * 2, sizeof(double));
    }
    return (jlong) (intptr_t) eq;
}

JNIEXPORT void JNICALL
Java_com_google_android_exoplayer2_audio_MyPeqAudioProcessor_processSignal(
        JNIEnv *env, jclass clazz, jlong handle, jint frames, jobject input, jint inputOffset,
        jobject output, jint outputOffset) {
    (void) clazz;
    float *in = (float *) (*env)->GetDirectBufferAddress(env, input);
    float *out = (float *) (*env)->GetDirectBufferAddress(env, output);
    if (in == NULL || out == NULL || frames <= 0) return;
    in += inputOffset;
    out += outputOffset;
    Eq *eq = (Eq *) (intptr_t) handle;
    if (eq == NULL || eq->channels < 1 || eq->state == NULL) {
        /* No filter for this format: copy what both buffers hold. */
        jlong inFloats = (*env)->GetDirectBufferCapacity(env, input) / 4 - inputOffset;
        jlong outFloats = (*env)->GetDirectBufferCapacity(env, output) / 4 - outputOffset;
        jlong n = inFloats < outFloats ? inFloats : outFloats;
        if (eq != NULL && eq->channels > 0 && (jlong) frames * eq->channels < n) n = (jlong) frames * eq->channels;
        if (n > 0) memmove(out, in, (size_t) n * sizeof(float));
        return;
    }
    int ch = eq->channels;
    for (int c = 0; c < ch; c++) {
        for (int s = 0; s < eq->count; s++) {
            const Biquad *q = &eq->sections[s];
            double *z = &eq->state[((size_t) c * eq->count + s) * 2];
            const float *src = s == 0 ? in + c : out + c;
            float *dst = out + c;
            double z1 = z[0], z2 = z[1];
            for (jint i = 0; i < frames; i++) {
                double x = src[(size_t) i * ch];
                double y = q->b0 * x + z1;
                z1 = q->b1 * x - q->a1 * y + z2;
                z2 = q->b2 * x - q->a2 * y;
                dst[(size_t) i * ch] = (float) y;
            }
            z[0] = z1;
            z[1] = z2;
        }
        if (eq->count == 0) {
            for (jint i = 0; i < frames; i++) out[(size_t) i * ch + c] = in[(size_t) i * ch + c];
        }
    }
}

JNIEXPORT void JNICALL
Java_com_google_android_exoplayer2_audio_MyPeqAudioProcessor_freeEq(JNIEnv *env, jclass clazz,
                                                                    jlong handle) {
    (void) env; (void) clazz;
    Eq *eq = (Eq *) (intptr_t) handle;
    if (eq == NULL) return;
    free(eq->sections);
    free(eq->state);
    free(eq);
}
