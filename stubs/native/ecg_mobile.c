/* Plain stand-in for the maker's native ECG library libecg_mobile.so behind com.elrinex.mobliemonitor.measure.ecg.ECGProc (not the maker's algorithm). */
/*
 * What it does with the samples it gets (interleaved, sample-major: sample j of channel c at
 * j * chan + c, as both ECGProcessors pass them):
 *   Filter_60Hz  second-order IIR notch at 60 Hz per channel.
 *   Filter       baseline removal (minus the mean of a centred 0.6 s window, so the output lags
 *                0.3 s and the ST level is kept) followed by a moving average over fs/50
 *                samples (5 at 250 Hz, which also nulls 50 Hz mains).
 *   ProcessData  R-peak detection on one lead (lead II for 12 leads, else lead 0): squared
 *                slope, 150 ms moving-window integration, adaptive threshold with refractory
 *                period and T-wave rejection (after Pan and Tompkins). For each beat: R-R, heart
 *                rate, mean rate of the last 8 intervals, QRS width, correlation with a running
 *                QRS template, a rhythm code from the rate and prematurity, and for 12 leads the
 *                ST level and the frontal axis. Returns ECGResult[chan][beats], or null when no
 *                beat was completed in the block.
 *   doResult     second pass over stored beats (7 ints each): rates again from the peak
 *                positions with a median of 5 intervals, and the rate codes with them.
 * Positions are absolute sample indices of the stream (ProcessData's running offset) plus
 * ECGResult.PEAK_OFFSET, which ECGStroageResult subtracts again.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#ifndef M_PI
#define M_PI 3.14159265358979323846
#endif

#define MAX_CHAN 12
#define HIST 2048            /* samples kept per channel; a power of two */
#define MWI_MAX 128
#define RR_KEEP 8
#define TPL_MAX 64
#define BW_MAX 1024          /* baseline window, samples */
#define MAX_PACE 3
#define PEAK_OFFSET 61       /* ECGResult.PEAK_OFFSET */

/* codes of ECGDiagnoticList.ECGDiagnoseType */
#define NORMAL_SINUS_RHYTHM 0x01
#define SINUS_TACHYCARDIA 0x02
#define SINUS_BRADYCARDIA 0x06
#define SUPRAVENTRICULAR_PREMATURE_BEAT 0x08
#define NON_HEARTBEAT 0x0A
#define PREMATURE_VENTRICULAR_CONTRACTION 0x0D
#define ST_SEGMENT_NORMAL 0x19
#define ST_SEGMENT_TOO_LOW_I 0x1A
#define ST_SEGMENT_TOO_LOW_II 0x1B
#define ST_SEGMENT_TOO_HIGH_I 0x1D
#define ST_SEGMENT_TOO_HIGH_II 0x1E
#define AXIS_NORMAL 0x26
#define SLIGHT_LEFT_AXIS_DEVIATION 0x27
#define RIGHT_AXIS_DEVIATION 0x28
#define MARKED_RIGHT_AXIS_DEVIATION 0x29
#define LEFT_AXIS_DEVIATION 0x2A
#define WAVEFORM_NORMAL 0x2D

/* beat types as ECGResultClassify reads them: 0 normal, 1 ventricular, -1 not usable */
#define BEAT_NORMAL 0
#define BEAT_VENTRICULAR 1
#define BEAT_INVALID (-1)

typedef struct {
    long long r, on, off;
    int rr, hr, mean_hr, width_ms, rhythm, classify;
    double coeff;
    double height[MAX_CHAN], base[MAX_CHAN], st_uv[MAX_CHAN];
    int st[MAX_CHAN];
    int axis_deg, axis_code;
    int pace_num;
    long long pace_loc[MAX_PACE];
    int pace_type[MAX_PACE];
} Beat;

/* sample rate of the last InitECGProc; doResult still needs it after ReleaseECGProc */
static int g_fs = 0;

static struct {
    int fs, chan, lead;
    double init_coeff, threshold, cpm;   /* cpm: AD counts per mV */
    /* Filter_60Hz */
    int n_on[MAX_CHAN];
    double nx1[MAX_CHAN], nx2[MAX_CHAN], ny1[MAX_CHAN], ny2[MAX_CHAN];
    /* Filter */
    int h_on[MAX_CHAN], bw_half, bw_pos[MAX_CHAN], ma_len, ma_pos[MAX_CHAN];
    double bw[MAX_CHAN][BW_MAX], bw_sum[MAX_CHAN], ma[MAX_CHAN][16], ma_sum[MAX_CHAN];
    /* detector */
    long long start, n;
    short hist[MAX_CHAN][HIST];
    double mwi_ring[MWI_MAX], mwi_sum, mwi1, mwi2;
    int w;
    double spk, npk, noise_max, last_peak, qrs_max, thr_min;
    int in_qrs, armed;
    long long cross, last_r, last_event, last_nonbeat;
    int rr[RR_KEEP], rr_n;
    double tpl[TPL_MAX];
    int tpl_n;
    long long pace[MAX_PACE];
    int pace_n;
    int rhythm_last, rhythm_prev, reported;
} S;

static jshort clamp16(double v)
{
    if (v > 32767.0) return 32767;
    if (v < -32768.0) return -32768;
    return (jshort) lrint(v);
}

static double X(int c, long long i)
{
    if (i < S.start) i = S.start;
    if (i > S.n - 1) i = S.n - 1;
    return S.hist[c][i & (HIST - 1)];
}

static double mean_of(int c, long long from, long long to)   /* [from, to) */
{
    double sum = 0;
    long long i;
    if (from < S.start) from = S.start;
    if (to <= from) return X(c, from);
    for (i = from; i < to; i++) sum += X(c, i);
    return sum / (double) (to - from);
}

static void reset_detector(long long offset, int chan)
{
    S.chan = chan;
    S.lead = chan == 12 ? 1 : 0;
    S.start = S.n = offset;
    memset(S.hist, 0, sizeof(S.hist));
    memset(S.mwi_ring, 0, sizeof(S.mwi_ring));
    S.mwi_sum = S.mwi1 = S.mwi2 = 0;
    S.w = (int) (0.15 * S.fs);
    if (S.w < 1) S.w = 1;
    if (S.w > MWI_MAX) S.w = MWI_MAX;
    S.spk = S.npk = S.noise_max = S.last_peak = 0;
    S.in_qrs = S.armed = 0;
    S.last_r = -1;
    S.last_event = S.last_nonbeat = offset;
    S.rr_n = 0;
    S.tpl_n = 0;
    S.pace_n = 0;
}

/* ---- filters ---------------------------------------------------------------------------- */

static void notch60(const jshort *in, jshort *out, int total, int chan)
{
    double w0 = 2.0 * M_PI * 60.0 / S.fs, c = cos(w0), r = 0.95;
    /* unity gain at DC */
    double g = (1.0 - 2.0 * r * c + r * r) / (2.0 - 2.0 * c);
    int k;
    for (k = 0; k < total; k++) {
        int ch = k % chan;
        double x = in[k], y;
        if (!S.n_on[ch]) {
            S.nx1[ch] = S.nx2[ch] = S.ny1[ch] = S.ny2[ch] = x;
            S.n_on[ch] = 1;
        }
        y = g * (x - 2.0 * c * S.nx1[ch] + S.nx2[ch]) + 2.0 * r * c * S.ny1[ch] - r * r * S.ny2[ch];
        S.nx2[ch] = S.nx1[ch];
        S.nx1[ch] = x;
        S.ny2[ch] = S.ny1[ch];
        S.ny1[ch] = y;
        out[k] = clamp16(y);
    }
}

static void baseline_filter(const jshort *in, jshort *out, int total, int chan)
{
    int len = 2 * S.bw_half + 1, k;
    for (k = 0; k < total; k++) {
        int ch = k % chan, i;
        double x = in[k], y;
        if (!S.h_on[ch]) {
            for (i = 0; i < len; i++) S.bw[ch][i] = x;
            S.bw_sum[ch] = x * len;
            S.bw_pos[ch] = 0;
            for (i = 0; i < S.ma_len; i++) S.ma[ch][i] = 0;
            S.ma_sum[ch] = 0;
            S.ma_pos[ch] = 0;
            S.h_on[ch] = 1;
        }
        /* centred window: the sample half a window back minus the window mean */
        S.bw_sum[ch] += x - S.bw[ch][S.bw_pos[ch]];
        S.bw[ch][S.bw_pos[ch]] = x;
        S.bw_pos[ch] = (S.bw_pos[ch] + 1) % len;
        y = S.bw[ch][(S.bw_pos[ch] + S.bw_half) % len] - S.bw_sum[ch] / len;
        S.ma_sum[ch] += y - S.ma[ch][S.ma_pos[ch]];
        S.ma[ch][S.ma_pos[ch]] = y;
        S.ma_pos[ch] = (S.ma_pos[ch] + 1) % S.ma_len;
        out[k] = clamp16(S.ma_sum[ch] / S.ma_len);
    }
}

typedef void (*filter_fn)(const jshort *, jshort *, int, int);

static void run_filter(JNIEnv *env, jshortArray data, jint chan, jlong size, jshortArray result,
        filter_fn fn)
{
    jsize total;
    jshort *in, *out;
    if (!S.fs || data == NULL || result == NULL || chan < 1 || chan > MAX_CHAN) return;
    total = (*env)->GetArrayLength(env, data);
    if ((*env)->GetArrayLength(env, result) < total) total = (*env)->GetArrayLength(env, result);
    if ((jlong) chan * size < total) total = (jsize) (chan * size);
    in = (*env)->GetShortArrayElements(env, data, NULL);
    out = (*env)->GetShortArrayElements(env, result, NULL);
    fn(in, out, total, chan);
    (*env)->ReleaseShortArrayElements(env, data, in, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, result, out, 0);
}

/* ---- beat analysis ---------------------------------------------------------------------- */

static int rate_rhythm(int hr)
{
    if (hr > 100) return SINUS_TACHYCARDIA;
    if (hr > 0 && hr < 60) return SINUS_BRADYCARDIA;
    return NORMAL_SINUS_RHYTHM;
}

static int st_code(double mv)
{
    if (mv >= 0.2) return ST_SEGMENT_TOO_HIGH_II;
    if (mv >= 0.1) return ST_SEGMENT_TOO_HIGH_I;
    if (mv <= -0.2) return ST_SEGMENT_TOO_LOW_II;
    if (mv <= -0.1) return ST_SEGMENT_TOO_LOW_I;
    return ST_SEGMENT_NORMAL;
}

static int axis_code(int deg)
{
    if (deg >= 0 && deg <= 90) return AXIS_NORMAL;
    if (deg < 0 && deg >= -30) return SLIGHT_LEFT_AXIS_DEVIATION;
    if (deg < -30 && deg >= -90) return LEFT_AXIS_DEVIATION;
    if (deg > 90) return RIGHT_AXIS_DEVIATION;
    return MARKED_RIGHT_AXIS_DEVIATION;
}

/* The QRS that raised the integrated energy lies between one window before the threshold
 * crossing and the sample where the energy fell again. Returns 1 when it is accepted as a beat. */
static int finish_candidate(long long end, Beat *b)
{
    int fs = S.fs, lead = S.lead, c, i, h, n;
    long long lo = S.cross - S.w, r, k, rr = 0;
    double base, amp, best = -1, mean_rr = 0, seg[TPL_MAX];
    int premature;

    if (lo < S.start) lo = S.start;
    if (end - lo >= HIST / 2) lo = end - HIST / 2;
    base = mean_of(lead, lo - fs / 25, lo);
    r = lo;
    for (k = lo; k <= end; k++) {
        double v = fabs(X(lead, k) - base);
        if (v > best) {
            best = v;
            r = k;
        }
    }
    if (S.last_r >= 0) {
        rr = r - S.last_r;
        /* refractory period, and a late small bump taken for the T wave */
        if (rr < fs / 5 || (rr < 0.36 * fs && S.qrs_max < 0.5 * S.last_peak)) {
            if (S.noise_max < S.qrs_max) S.noise_max = S.qrs_max;
            return 0;
        }
    }
    amp = X(lead, r) - base;

    memset(b, 0, sizeof(*b));
    b->r = r;
    for (c = 0; c < MAX_CHAN; c++) b->st[c] = ST_SEGMENT_NORMAL;
    for (k = r; k > r - fs / 10 && k > S.start && fabs(X(lead, k) - base) > 0.15 * fabs(amp); k--);
    b->on = k;
    for (k = r; k < r + 0.12 * fs && k < end && fabs(X(lead, k) - base) > 0.15 * fabs(amp); k++);
    b->off = k;
    b->width_ms = (int) ((b->off - b->on) * 1000 / fs);

    for (c = 0; c < S.chan; c++) {
        b->base[c] = mean_of(c, b->on - 0.06 * fs, b->on - 0.02 * fs);
        b->height[c] = X(c, r) - b->base[c];
    }

    /* intervals and rates */
    for (i = 0; i < S.rr_n; i++) mean_rr += S.rr[i];
    if (S.rr_n) mean_rr /= S.rr_n;
    if (rr > 3 * fs) {
        /* a pause of more than 3 s starts the rate over */
        S.rr_n = 0;
        rr = 0;
    }
    premature = rr && S.rr_n >= 4 && rr < 0.75 * mean_rr;
    if (rr) {
        b->rr = (int) rr;
        b->hr = (int) lrint(60.0 * fs / rr);
        memmove(S.rr + 1, S.rr, sizeof(int) * (RR_KEEP - 1));
        S.rr[0] = (int) rr;
        if (S.rr_n < RR_KEEP) S.rr_n++;
        mean_rr = 0;
        for (i = 0; i < S.rr_n; i++) mean_rr += S.rr[i];
        b->mean_hr = (int) lrint(60.0 * fs * S.rr_n / mean_rr);
    }

    /* shape: correlation of the lead's QRS with the running template of normal beats */
    h = (int) (0.06 * fs);
    if (2 * h + 1 > TPL_MAX) h = (TPL_MAX - 1) / 2;
    n = 2 * h + 1;
    for (i = 0; i < n; i++) seg[i] = X(lead, r - h + i) - b->base[lead];
    b->coeff = 1.0;
    if (S.tpl_n >= 3) {
        double sa = 0, sb = 0, sab = 0, saa = 0, sbb = 0;
        for (i = 0; i < n; i++) {
            sa += seg[i];
            sb += S.tpl[i];
        }
        sa /= n;
        sb /= n;
        for (i = 0; i < n; i++) {
            sab += (seg[i] - sa) * (S.tpl[i] - sb);
            saa += (seg[i] - sa) * (seg[i] - sa);
            sbb += (S.tpl[i] - sb) * (S.tpl[i] - sb);
        }
        b->coeff = (saa > 0 && sbb > 0) ? sab / sqrt(saa * sbb) : 0;
    }

    b->rhythm = rate_rhythm(b->mean_hr);
    b->classify = BEAT_NORMAL;
    if (premature) {
        if (b->width_ms >= 130 || b->coeff < S.threshold) {
            b->rhythm = PREMATURE_VENTRICULAR_CONTRACTION;
            b->classify = BEAT_VENTRICULAR;
        } else {
            b->rhythm = SUPRAVENTRICULAR_PREMATURE_BEAT;
        }
    } else if (b->coeff >= S.threshold || S.tpl_n < 3) {
        for (i = 0; i < n; i++)
            S.tpl[i] = S.tpl_n ? 0.875 * S.tpl[i] + 0.125 * seg[i] : seg[i];
        S.tpl_n++;
    }

    /* 12 leads: ST level 60 ms after the QRS end, frontal axis from leads I and aVF */
    if (S.chan == 12 && S.cpm > 0) {
        long long j = b->off + (long long) (0.06 * fs);
        double net[2];
        int leads[2] = {0, 5};
        for (c = 0; c < 12; c++) {
            double mv = (mean_of(c, j - 2, j + 3) - b->base[c]) / S.cpm;
            b->st_uv[c] = mv * 1000;
            b->st[c] = st_code(mv);
        }
        for (i = 0; i < 2; i++) {
            double hi = 0, lw = 0;
            for (k = b->on; k <= b->off; k++) {
                double v = X(leads[i], k) - b->base[leads[i]];
                if (v > hi) hi = v;
                if (v < lw) lw = v;
            }
            net[i] = hi + lw;
        }
        b->axis_deg = (int) lrint(atan2(net[1], net[0]) * 180.0 / M_PI);
        b->axis_code = axis_code(b->axis_deg);
    }

    /* pacing spikes found by EcgPaceAna up to 300 ms before this QRS */
    for (i = 0; i < S.pace_n; i++) {
        long long loc = S.pace[i];
        if (loc <= r && loc >= b->on - 0.3 * fs && b->pace_num < MAX_PACE) {
            b->pace_loc[b->pace_num] = loc;
            /* 1: ventricular (right before the QRS), 2: atrial */
            b->pace_type[b->pace_num] = loc >= b->on - 0.06 * fs ? 1 : 2;
            b->pace_num++;
        }
    }
    S.pace_n = 0;

    /* thresholds follow the accepted beat and the largest noise peak since the last one */
    S.spk = 0.125 * S.qrs_max + 0.875 * S.spk;
    S.npk = 0.125 * S.noise_max + 0.875 * S.npk;
    S.noise_max = 0;
    S.last_peak = S.qrs_max;
    S.last_r = r;
    S.last_event = end;
    S.rhythm_prev = S.rhythm_last;
    S.rhythm_last = b->rhythm;
    S.reported++;
    return 1;
}

static double mean_interval(void)
{
    double sum = 0;
    int i;
    for (i = 0; i < S.rr_n; i++) sum += S.rr[i];
    return S.rr_n ? sum / S.rr_n : 0;
}

/* One interleaved frame (all channels of one sample) through the detector. */
static void push_sample(const jshort *frame, Beat *beats, int *count, int max)
{
    int fs = S.fs, c;
    long long i = S.n;
    double d, mwi, thr;

    for (c = 0; c < S.chan; c++) S.hist[c][i & (HIST - 1)] = frame[c];
    S.n++;
    if (i - S.start < 2) return;
    d = X(S.lead, i) - X(S.lead, i - 2);
    S.mwi_sum += d * d - S.mwi_ring[i % S.w];
    S.mwi_ring[i % S.w] = d * d;
    mwi = S.mwi_sum > 0 ? S.mwi_sum / S.w : 0;

    if (i - S.start < 2 * fs) {
        /* the first 2 s only learn the signal level */
        if (mwi > S.spk) S.spk = mwi;
        S.last_event = i;
    } else {
        thr = S.npk + 0.25 * (S.spk - S.npk);
        if (thr < S.thr_min) thr = S.thr_min;
        if (!S.armed) {
            /* a QRS still running when learning ended is not taken */
            S.armed = mwi < 0.5 * thr;
        } else if (!S.in_qrs) {
            if (mwi > thr) {
                S.in_qrs = 1;
                S.cross = i;
                S.qrs_max = mwi;
            } else {
                /* local maxima below the threshold are noise peaks (T waves, artefacts) */
                if (S.mwi1 > S.mwi2 && S.mwi1 >= mwi && S.mwi1 > S.noise_max) S.noise_max = S.mwi1;
                /* no beat for 1.66 mean intervals (2 s before any): halve the levels */
                if (i - S.last_event > (S.rr_n ? 1.66 * mean_interval() : 2.0 * fs)) {
                    S.spk *= 0.5;
                    S.npk *= 0.5;
                    S.last_event = i;
                }
            }
        } else {
            if (mwi > S.qrs_max) S.qrs_max = mwi;
            if (mwi < 0.5 * thr || i - S.cross > 0.4 * fs) {
                S.in_qrs = 0;
                if (*count < max && finish_candidate(i, &beats[*count])) (*count)++;
            }
        }
    }
    S.mwi2 = S.mwi1;
    S.mwi1 = mwi;
}

/* ---- Java objects ----------------------------------------------------------------------- */

#define PKG "com/elrinex/mobliemonitor/measure/ecg/"

static const char *BEAT_LONGS[] = {"Main_Peak", "R_Peak", "QRS_Start", "QRS_End",
        "PaceLoc0", "PaceLoc1", "PaceLoc2"};
static const char *BEAT_SHORTS[] = {"R_Height", "BaseLine", "RR", "HeartRate", "MeanHR",
        "QRS_Width", "ST_Max", "Axis", "PaceType0", "PaceType1", "PaceType2"};
static const char *DIAG_INTS[] = {"_Rhythm", "_Waveform", "_Axis", "_Classify", "_Rhythm2"};
#define N_LONGS 7
#define N_SHORTS 11
#define N_INTS 5

static jobjectArray build_results(JNIEnv *env, const Beat *beats, int count, int chan)
{
    jclass cr = (*env)->FindClass(env, PKG "ECGResult");
    jclass cb = (*env)->FindClass(env, PKG "BeatResult");
    jclass cd = (*env)->FindClass(env, PKG "DiagnoseResult");
    jclass ca = (*env)->FindClass(env, "[L" PKG "ECGResult;");
    jmethodID ir, ib, id;
    jfieldID fb, fdg, fst, fpn, fco, fl[N_LONGS], fs[N_SHORTS], fi[N_INTS];
    jobjectArray all;
    int c, k, i;

    if (cr == NULL || cb == NULL || cd == NULL || ca == NULL) return NULL;
    ir = (*env)->GetMethodID(env, cr, "<init>", "()V");
    ib = (*env)->GetMethodID(env, cb, "<init>", "()V");
    id = (*env)->GetMethodID(env, cd, "<init>", "()V");
    fb = (*env)->GetFieldID(env, cr, "_beat", "L" PKG "BeatResult;");
    fdg = (*env)->GetFieldID(env, cr, "_diagnose", "L" PKG "DiagnoseResult;");
    fst = (*env)->GetFieldID(env, cd, "_ST", "[I");
    fpn = (*env)->GetFieldID(env, cb, "PaceNum", "C");
    fco = (*env)->GetFieldID(env, cb, "coeff", "F");
    for (i = 0; i < N_LONGS; i++) fl[i] = (*env)->GetFieldID(env, cb, BEAT_LONGS[i], "J");
    for (i = 0; i < N_SHORTS; i++) fs[i] = (*env)->GetFieldID(env, cb, BEAT_SHORTS[i], "S");
    for (i = 0; i < N_INTS; i++) fi[i] = (*env)->GetFieldID(env, cd, DIAG_INTS[i], "I");
    if ((*env)->ExceptionCheck(env)) return NULL;

    all = (*env)->NewObjectArray(env, chan, ca, NULL);
    for (c = 0; c < chan; c++) {
        jobjectArray row = (*env)->NewObjectArray(env, count, cr, NULL);
        for (k = 0; k < count; k++) {
            const Beat *b = &beats[k];
            jobject res = (*env)->NewObject(env, cr, ir);
            jobject beat = (*env)->NewObject(env, cb, ib);
            jobject diag = (*env)->NewObject(env, cd, id);
            jlong longs[N_LONGS];
            double shorts[N_SHORTS];
            jint ints[N_INTS];

            longs[0] = b->r + PEAK_OFFSET;
            longs[1] = b->r + PEAK_OFFSET;
            longs[2] = b->on + PEAK_OFFSET;
            longs[3] = b->off + PEAK_OFFSET;
            for (i = 0; i < MAX_PACE; i++)
                longs[4 + i] = i < b->pace_num ? b->pace_loc[i] + PEAK_OFFSET : 0;
            shorts[0] = b->height[c];
            shorts[1] = b->base[c];
            shorts[2] = b->rr * 1000.0 / S.fs;
            shorts[3] = b->hr;
            shorts[4] = b->mean_hr;
            shorts[5] = b->width_ms;
            shorts[6] = b->st_uv[c];
            shorts[7] = b->axis_deg;
            for (i = 0; i < MAX_PACE; i++) shorts[8 + i] = b->pace_type[i];
            ints[0] = b->rhythm;
            ints[1] = WAVEFORM_NORMAL;
            ints[2] = b->axis_code;
            ints[3] = b->classify;
            ints[4] = b->rhythm;

            for (i = 0; i < N_LONGS; i++) (*env)->SetLongField(env, beat, fl[i], longs[i]);
            for (i = 0; i < N_SHORTS; i++) (*env)->SetShortField(env, beat, fs[i], clamp16(shorts[i]));
            (*env)->SetCharField(env, beat, fpn, (jchar) b->pace_num);
            (*env)->SetFloatField(env, beat, fco, (jfloat) b->coeff);
            for (i = 0; i < N_INTS; i++) (*env)->SetIntField(env, diag, fi[i], ints[i]);
            if (chan == 12) {
                jint st[12];
                jintArray arr = (*env)->NewIntArray(env, 12);
                for (i = 0; i < 12; i++) st[i] = b->st[i];
                (*env)->SetIntArrayRegion(env, arr, 0, 12, st);
                (*env)->SetObjectField(env, diag, fst, arr);
                (*env)->DeleteLocalRef(env, arr);
            }
            (*env)->SetObjectField(env, res, fb, beat);
            (*env)->SetObjectField(env, res, fdg, diag);
            (*env)->SetObjectArrayElement(env, row, k, res);
            (*env)->DeleteLocalRef(env, res);
            (*env)->DeleteLocalRef(env, beat);
            (*env)->DeleteLocalRef(env, diag);
        }
        (*env)->SetObjectArrayElement(env, all, c, row);
        (*env)->DeleteLocalRef(env, row);
    }
    return all;
}

/* ---- JNI -------------------------------------------------------------------------------- */

/* Called as (sampling rate, channels, block size, block count, gain * AD units per mV,
 * template threshold, ...); only the rate, the channel count, the scale and the threshold are
 * used. The last argument is passed as null. */
JNIEXPORT jboolean JNICALL Java_com_elrinex_mobliemonitor_measure_ecg_ECGProc_InitECGProc(
        JNIEnv *env, jobject thiz, jlong rate, jlong chan, jlong block_size, jlong block_num,
        jdouble coeff, jdouble threshold, jint data_len, jint n_rate, jobjectArray results)
{
    memset(&S, 0, sizeof(S));
    if (rate <= 0 || chan < 1 || chan > MAX_CHAN) return JNI_FALSE;
    S.fs = g_fs = (int) rate;
    S.init_coeff = coeff;
    S.threshold = threshold;
    S.bw_half = (int) (0.3 * rate);
    if (2 * S.bw_half + 1 > BW_MAX) S.bw_half = (BW_MAX - 1) / 2;
    S.ma_len = (int) lrint(rate / 50.0);
    if (S.ma_len < 1) S.ma_len = 1;
    if (S.ma_len > 16) S.ma_len = 16;
    reset_detector(0, (int) chan);
    return JNI_TRUE;
}

/* Called as (samples, sample count, stream offset of the block, channels, gain). */
JNIEXPORT jobjectArray JNICALL Java_com_elrinex_mobliemonitor_measure_ecg_ECGProc_ProcessData(
        JNIEnv *env, jobject thiz, jshortArray data, jlong max, jlong min, jlong baseline,
        jdouble coeff)
{
    int chan = (int) baseline, ns, j, count = 0, cap, c;
    jsize len;
    jshort *in;
    Beat *beats;
    jobjectArray out = NULL;

    if (!S.fs || data == NULL || chan < 1 || chan > MAX_CHAN) return NULL;
    len = (*env)->GetArrayLength(env, data);
    if (max >= 0 && max < len) len = (jsize) max;
    ns = len / chan;
    /* Init got gain * counts per mV, this call the gain alone */
    if (coeff > 0 && S.init_coeff > 0) {
        S.cpm = S.init_coeff / coeff;
        S.thr_min = 0.002 * S.cpm * S.cpm;
    }
    if (chan != S.chan || min != S.n) reset_detector(min, chan);

    cap = ns / (S.fs / 5 > 0 ? S.fs / 5 : 1) + 6;
    beats = calloc(cap, sizeof(Beat));
    if (beats == NULL) return NULL;
    in = (*env)->GetShortArrayElements(env, data, NULL);
    for (j = 0; j < ns; j++) push_sample(in + j * chan, beats, &count, cap);
    (*env)->ReleaseShortArrayElements(env, data, in, JNI_ABORT);

    if (count == 0) {
        /* 4 s without a beat after the start: one "no heartbeat" record */
        long long since = S.last_r > S.last_nonbeat ? S.last_r : S.last_nonbeat;
        if (S.n - S.start > 4 * S.fs && S.n - since > 4 * S.fs) {
            Beat *b = &beats[0];
            b->r = b->on = b->off = S.n - 1;
            b->rhythm = NON_HEARTBEAT;
            b->classify = BEAT_INVALID;
            for (c = 0; c < MAX_CHAN; c++) {
                b->st[c] = ST_SEGMENT_NORMAL;
                b->base[c] = c < S.chan ? X(c, S.n - 1) : 0;
            }
            S.last_nonbeat = S.n;
            S.rr_n = 0;
            S.rhythm_prev = S.rhythm_last;
            S.rhythm_last = NON_HEARTBEAT;
            S.reported++;
            count = 1;
        }
    }
    if (count > 0) out = build_results(env, beats, count, chan);
    free(beats);
    return out;
}

/* 1 when the rhythm of the last reported beat differs from the one before, 0 when it is the
 * same, -1 before two beats were reported. */
JNIEXPORT jint JNICALL Java_com_elrinex_mobliemonitor_measure_ecg_ECGProc_CompareECGResult(
        JNIEnv *env, jobject thiz)
{
    if (S.reported < 2) return -1;
    return S.rhythm_last != S.rhythm_prev;
}

JNIEXPORT void JNICALL Java_com_elrinex_mobliemonitor_measure_ecg_ECGProc_ReleaseECGProc(
        JNIEnv *env, jobject thiz)
{
    memset(&S, 0, sizeof(S));
}

JNIEXPORT jstring JNICALL Java_com_elrinex_mobliemonitor_measure_ecg_ECGProc_getECGLibVersion(
        JNIEnv *env, jobject thiz)
{
    return (*env)->NewStringUTF(env, "ecg_mobile stand-in 1.0");
}

/* Called as (samples, channels, block size, result). */
JNIEXPORT void JNICALL Java_com_elrinex_mobliemonitor_measure_ecg_ECGProc_Filter(
        JNIEnv *env, jobject thiz, jshortArray data, jint count, jlong base, jshortArray result)
{
    run_filter(env, data, count, base, result, baseline_filter);
}

JNIEXPORT void JNICALL Java_com_elrinex_mobliemonitor_measure_ecg_ECGProc_Filter_160Hz(
        JNIEnv *env, jobject thiz, jshortArray data, jint count, jlong base, jshortArray result)
{
    run_filter(env, data, count, base, result, notch60);
}

/* Pacemaker spikes in one lead: data holds head_len samples of history, then new samples whose
 * first one is stream sample base. A spike is a jump of more than 1 mV that turns straight back;
 * up to three are kept and reported with the next beat. */
JNIEXPORT void JNICALL Java_com_elrinex_mobliemonitor_measure_ecg_ECGProc_EcgPaceAna(
        JNIEnv *env, jobject thiz, jshortArray data, jshort head_len, jlong base)
{
    jsize n, i;
    jshort *in;
    double lim = S.cpm;

    if (!S.fs || data == NULL || lim <= 0) return;
    n = (*env)->GetArrayLength(env, data);
    in = (*env)->GetShortArrayElements(env, data, NULL);
    for (i = head_len > 0 ? head_len : 1; i + 1 < n && S.pace_n < MAX_PACE; i++) {
        double d1 = in[i] - in[i - 1], d2 = in[i + 1] - in[i];
        if (fabs(d1) > lim && fabs(d2) > lim && d1 * d2 < 0) {
            S.pace[S.pace_n++] = base + i - head_len;
            i++;
        }
    }
    (*env)->ReleaseShortArrayElements(env, data, in, JNI_ABORT);
}

/* Second pass over stored beats, 7 ints each (Rhythm, Axis, Waveform, Rhythm2, Peak, hr,
 * beat_type) in, the same layout out: every rate again from the median of the last 5 peak
 * intervals, and the rate codes with it; premature-beat codes and the other fields stay. */
JNIEXPORT void JNICALL Java_com_elrinex_mobliemonitor_measure_ecg_ECGProc_doResult(
        JNIEnv *env, jobject thiz, jintArray rhythm, jintArray st)
{
    jsize n, i;
    jint *in, *out;
    int fs = g_fs, rr[5], rr_n = 0, k, m;
    long long last = -1;

    if (rhythm == NULL || st == NULL || fs <= 0) return;
    n = (*env)->GetArrayLength(env, rhythm);
    if ((*env)->GetArrayLength(env, st) < n) n = (*env)->GetArrayLength(env, st);
    n /= 7;
    in = (*env)->GetIntArrayElements(env, rhythm, NULL);
    out = (*env)->GetIntArrayElements(env, st, NULL);
    for (i = 0; i < n; i++) {
        jint *b = out + 7 * i;
        int hr = 0;
        memcpy(b, in + 7 * i, 7 * sizeof(jint));
        if (b[6] == BEAT_INVALID || b[0] == NON_HEARTBEAT) {
            rr_n = 0;
            last = -1;
            continue;
        }
        if (last >= 0) {
            long long d = b[4] - last;
            if (d >= fs / 5 && d <= 3 * fs) {
                int sorted[5];
                memmove(rr + 1, rr, sizeof(int) * 4);
                rr[0] = (int) d;
                if (rr_n < 5) rr_n++;
                for (k = 0; k < rr_n; k++) {
                    int v = rr[k];
                    for (m = k; m > 0 && sorted[m - 1] > v; m--) sorted[m] = sorted[m - 1];
                    sorted[m] = v;
                }
                hr = (int) lrint(60.0 * fs / sorted[rr_n / 2]);
            } else {
                rr_n = 0;
            }
        }
        b[5] = hr;
        if (b[0] != PREMATURE_VENTRICULAR_CONTRACTION && b[0] != SUPRAVENTRICULAR_PREMATURE_BEAT)
            b[0] = rate_rhythm(hr);
        if (b[3] != PREMATURE_VENTRICULAR_CONTRACTION && b[3] != SUPRAVENTRICULAR_PREMATURE_BEAT)
            b[3] = rate_rhythm(hr);
        last = b[4];
    }
    (*env)->ReleaseIntArrayElements(env, rhythm, in, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, st, out, 0);
}
