// Stand-in for the single-lead ECG recorder TKECG_H01 (advertised name "TKECGH01..." or "HMSoft...";
// found by an LE scan, then connected over RFCOMM like the others).
package devices;

/**
 * The single-lead recorder: answers the handshake as an ECG device. After the start-acquisition
 * command (0xA3, payload 1) it streams, in real time, data frames (0x01) of wave type 0x0A as
 * DfthParser reads them: 50 samples at 250 Hz (a base value, then the differences from it packed
 * two to three bytes in 12 bits) and two accelerometer readings (x, y, z). The samples are an
 * ECG-like waveform (P, QRS, T) at the heart rate a run sets, in AD counts of 81.243 per mV; the
 * accelerometer reads a recorder lying still. 0xA3 with payload 0 stops the stream.
 */
public class TkecgH01 extends Device {
    private static final int RATE = 250;
    private static final int FRAME_SAMPLES = 50;
    private static final double COUNTS_PER_MV = 81.243;
    /** The waves around each R peak: offset from it (s), amplitude (mV), width (s). */
    private static final double[][] WAVES = {{-0.16, 0.15, 0.025}, {-0.03, -0.1, 0.008}, {0, 1.2, 0.01},
            {0.03, -0.25, 0.01}, {0.28, 0.3, 0.05}};

    private volatile int heartRate = 72;
    private volatile Thread stream;
    /** Samples sent since the stream started. */
    private long sample;

    public TkecgH01(String name, String mac) {
        super(name, mac, 1);
    }

    @Override
    boolean isLowEnergy() {
        return true;
    }

    /** The heart rate (beats a minute) of the waveform it measures. */
    public TkecgH01 heartRate(int bpm) {
        heartRate = bpm;
        return this;
    }

    /** Whether it is streaming samples (between the start and the end of an acquisition). */
    public boolean isMeasuring() {
        return stream != null && stream.isAlive();
    }

    @Override
    protected void onCommand(int command, byte[] payload) {
        if (command != 0xA3) {
            super.onCommand(command, payload);
        } else if (payload.length > 0 && payload[0] == 1) {
            startStream();
        } else {
            stopStream();
        }
    }

    private synchronized void startStream() {
        if (isMeasuring()) {
            return;
        }
        sample = 0;
        stream = new Thread(this::streamFrames, "measure " + name);
        stream.setDaemon(true);
        stream.start();
    }

    private synchronized void stopStream() {
        if (stream != null) {
            stream.interrupt();
            stream = null;
        }
    }

    private void streamFrames() {
        long frameTime = 1000L * FRAME_SAMPLES / RATE;
        long next = System.currentTimeMillis();
        try {
            while (isConnected() && !Thread.currentThread().isInterrupted()) {
                send(0x01, frame());
                next += frameTime;
                Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }

    /** One wave frame: type 0x0A, the base value, 25 packed sample pairs, two accelerometer readings. */
    private byte[] frame() {
        short[] values = new short[FRAME_SAMPLES];
        int base = Integer.MAX_VALUE;
        for (int i = 0; i < FRAME_SAMPLES; i++) {
            values[i] = (short) Math.round(millivolts(sample++ / (double) RATE) * COUNTS_PER_MV);
            base = Math.min(base, values[i]);
        }
        byte[] payload = new byte[90];
        payload[0] = 0x0A;
        payload[1] = (byte) base;
        payload[2] = (byte) (base >> 8);
        for (int i = 0; i < FRAME_SAMPLES / 2; i++) {
            int a = values[2 * i] - base;
            int b = values[2 * i + 1] - base;
            payload[3 + 3 * i] = (byte) a;
            payload[4 + 3 * i] = (byte) ((a >> 8 & 0x0F) | (b & 0x0F) << 4);
            payload[5 + 3 * i] = (byte) (b >> 4);
        }
        short[] still = {12, 20, 250, 12, 20, 250};
        for (int i = 0; i < still.length; i++) {
            payload[78 + 2 * i] = (byte) still[i];
            payload[79 + 2 * i] = (byte) (still[i] >> 8);
        }
        return payload;
    }

    /** The waveform at time t (s): the waves of the nearest beats, R peaks half a period into each. */
    private double millivolts(double t) {
        double period = 60.0 / heartRate;
        long beat = (long) Math.floor(t / period);
        double value = 0;
        for (long k = beat - 1; k <= beat + 1; k++) {
            double fromPeak = t - (k + 0.5) * period;
            for (double[] wave : WAVES) {
                double x = (fromPeak - wave[0]) / wave[2];
                value += wave[1] * Math.exp(-x * x / 2);
            }
        }
        return value;
    }
}
