// Stand-in for the 12-lead ECG recorder TKECG-70 (advertised name "DFTHECG...", classic Bluetooth).
package devices;

/**
 * The recorder: answers the handshake as an ECG device. Its measuring frames (samples after the
 * start-acquisition command 0xA3, lead-off, SOS) go in methods of their own here.
 */
public class Tkecg70 extends Device {
    /** Samples per second and per frame; AD counts per millivolt. */
    private static final int RATE = 250;
    private static final int FRAME = 50;
    private static final float COUNTS_PER_MV = 200f;
    /** Amplitude of the beat on the eight channels sent: I, II, V1..V6. */
    private static final double[] LEAD_GAIN = {0.6, 1.0, -0.4, 0.3, 0.7, 1.1, 1.0, 0.8};
    /** The electrode bits of the lead-off frame that flatten each channel (RA/LA/LL: bits 0-2). */
    private static final int[] LEAD_ELECTRODES = {0x3, 0x5, 1 << 8, 1 << 11, 1 << 12, 1 << 13, 1 << 14, 1 << 15};

    private volatile int heartRate = 70;
    private volatile int leadsOff;
    private volatile boolean sosLamp;
    private volatile Thread sampler;

    public Tkecg70(String name, String mac) {
        super(name, mac, 1);
    }

    /** The heart rate of the waveform from the next beat on. */
    public void heartRate(int bpm) {
        heartRate = bpm;
    }

    /** Takes an electrode off (or puts it back): bit 1 the left arm, 2 the left leg, 8 and 11-15 the chest. */
    public void leadOff(int bit, boolean off) {
        leadsOff = off ? leadsOff | 1 << bit : leadsOff & ~(1 << bit);
        send(0x02, (byte) leadsOff, (byte) (leadsOff >> 8));
    }

    /** The SOS key: sends the alarm (0x03, 1); its lamp stays lit until the app cancels it. */
    public void pressSos() {
        sosLamp = true;
        send(0x03, (byte) 1);
    }

    public boolean isSosLit() {
        return sosLamp;
    }

    public boolean isSampling() {
        return sampler != null;
    }

    @Override
    protected void onCommand(int command, byte[] payload) {
        if (command == 0xA3 && payload.length > 0) {
            if (payload[0] == 1) {
                startSampling();
            } else {
                stopSampling();
            }
        } else if (command == 0x03 && payload.length > 0) {
            // the app's answer to the SOS (1) or its cancel (0)
            sosLamp = payload[0] == 1;
        } else {
            super.onCommand(command, payload);
        }
    }

    @Override
    public void switchOff() {
        stopSampling();
        super.switchOff();
    }

    private synchronized void startSampling() {
        if (sampler == null) {
            sampler = new Thread(this::sample, "sampler " + name);
            sampler.setDaemon(true);
            sampler.start();
        }
    }

    private synchronized void stopSampling() {
        if (sampler != null) {
            sampler.interrupt();
            sampler = null;
        }
    }

    /** Sends a sample frame (0x01, type 1) of FRAME samples every FRAME/RATE seconds until stopped. */
    private void sample() {
        long n = 0;
        long lastBeat = -RATE;
        long nextBeat = RATE / 4;
        long start = System.currentTimeMillis();
        while (sampler == Thread.currentThread() && isConnected()) {
            byte[] payload = new byte[12 + FRAME * 16];
            payload[0] = 1;
            putInt(payload, 1, (int) n);
            putInt(payload, 5, Float.floatToIntBits(COUNTS_PER_MV));
            payload[9] = 8;
            payload[10] = FRAME;
            for (int i = 0; i < FRAME; i++, n++) {
                if (n >= nextBeat) {
                    lastBeat = nextBeat;
                    nextBeat += RATE * 60L / heartRate;
                }
                double mv = beat((n - lastBeat) / (double) RATE) + beat((n - nextBeat) / (double) RATE);
                for (int c = 0; c < 8; c++) {
                    short v = (leadsOff & LEAD_ELECTRODES[c]) != 0 ? 0 : (short) (mv * LEAD_GAIN[c] * COUNTS_PER_MV);
                    payload[12 + (i * 8 + c) * 2] = (byte) v;
                    payload[13 + (i * 8 + c) * 2] = (byte) (v >> 8);
                }
            }
            send(0x01, payload);
            try {
                Thread.sleep(Math.max(0, start + n * 1000 / RATE - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** One heartbeat in millivolts, t seconds from its R peak: P, Q, R, S and T waves. */
    private static double beat(double t) {
        return wave(t, -0.18, 0.025, 0.15) + wave(t, -0.03, 0.008, -0.1) + wave(t, 0, 0.01, 1.0)
                + wave(t, 0.03, 0.008, -0.25) + wave(t, 0.28, 0.04, 0.3);
    }

    private static double wave(double t, double at, double width, double mv) {
        double x = (t - at) / width;
        return mv * Math.exp(-x * x / 2);
    }

    private static void putInt(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (v >> 8 * i);
        }
    }
}
