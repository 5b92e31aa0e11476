// Stand-in for the blood-pressure monitor TKBP-H01 (advertised name "TKBPH01...", classic Bluetooth).
package devices;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * The monitor: answers the handshake as the TKBP-H01 (type 6). The start command 0xC0 starts a
 * measurement: the cuff inflates to 30 mmHg above the systolic pressure a run sets with
 * {@link #reading}, deflates to below the diastolic one, and the monitor ends with the reading.
 * Its frames: 0xC0 (started), data 0x01 with the cuff-pressure samples (type 0x07: count - 1,
 * then the samples, mmHg × 12.6), data 0x01 with the result (type 0x02: time in s, systolic,
 * diastolic, mean, pulse), then 0xC1 (ended). The stop command 0xC1 deflates at once: no result;
 * so does a failure ({@link #fail}, frame 0x07).
 * The ambulatory plan: see {@link #onPlanCommand}.
 */
public class TkbpH01 extends Device {
    /** Time between two pressure frames, ms. */
    private static final long FRAME_TIME = 100;
    /** The raw cuff-pressure unit: 12.6 per mmHg. */
    private static final double RAW_PER_MMHG = 12.6;
    private static final int SAMPLES = 4;

    private volatile int systolic = 120;
    private volatile int diastolic = 80;
    private volatile int pulse = 70;
    private volatile Thread measurement;

    public TkbpH01(String name, String mac) {
        super(name, mac, 6);
    }

    /** The reading the next measurement ends with. */
    public TkbpH01 reading(int systolic, int diastolic, int pulse) {
        this.systolic = systolic;
        this.diastolic = diastolic;
        this.pulse = pulse;
        return this;
    }

    public boolean isMeasuring() {
        Thread running = measurement;
        return running != null && running.isAlive();
    }

    /** The measurement fails (cuff or motion error): reports it (0x07) and deflates, no reading. */
    public void fail() {
        Thread running = measurement;
        measurement = null;
        if (running != null) {
            running.interrupt();
        }
        send(0x07, (byte) 0);
    }

    @Override
    protected void onCommand(int command, byte[] payload) {
        if (command == 0xC0) {
            if (!isMeasuring()) {
                send(0xC0, (byte) 0);
                measurement = new Thread(this::measure, "measurement " + name);
                measurement.setDaemon(true);
                measurement.start();
            }
        } else if (command == 0xC1) {
            Thread running = measurement;
            measurement = null;
            if (running != null) {
                running.interrupt();
            }
            send(0xC1, (byte) 0);
        } else if (!onPlanCommand(command, payload)) {
            super.onCommand(command, payload);
        }
    }

    private void measure() {
        int sys = systolic, dia = diastolic, rate = pulse;
        int top = sys + 30;
        int bottom = Math.max(dia - 20, 0);
        try {
            for (int p = 0; p < top; p += 20) {
                pressure(p);
            }
            for (int p = top; p > bottom; p -= 6) {
                pressure(p);
            }
        } catch (InterruptedException e) {
            return;
        }
        if (Thread.currentThread() != measurement) {
            return;
        }
        measurement = null;
        byte[] result = new byte[13];
        result[0] = 0x02;
        int seconds = (int) (System.currentTimeMillis() / 1000);
        for (int i = 0; i < 4; i++) {
            result[1 + i] = (byte) (seconds >> (8 * i));
        }
        int[] values = {sys, dia, dia + (sys - dia) / 3, rate};
        for (int i = 0; i < values.length; i++) {
            result[5 + 2 * i] = (byte) values[i];
            result[6 + 2 * i] = (byte) (values[i] >> 8);
        }
        send(0x01, result);
        send(0xC1, (byte) 0);
    }

    /** One frame of cuff-pressure samples at the given pressure, then the time to the next. */
    private void pressure(int mmHg) throws InterruptedException {
        if (Thread.currentThread() != measurement) {
            throw new InterruptedException();
        }
        byte[] frame = new byte[3 + 2 * SAMPLES];
        frame[0] = 0x07;
        frame[1] = SAMPLES - 1;
        for (int i = 0; i < SAMPLES; i++) {
            int raw = (int) Math.round(mmHg * RAW_PER_MMHG);
            frame[3 + 2 * i] = (byte) raw;
            frame[4 + 2 * i] = (byte) (raw >> 8);
        }
        send(0x01, frame);
        Thread.sleep(FRAME_TIME);
    }

    // ---- the ambulatory plan ----

    /** The plan held: start (s), alarm time, the measuring times as minutes from the start. */
    private int planStart;
    private short planAlarm;
    private short[] planOffsets = new short[0];
    /** The plan's readings taken so far: count (1-based), time (s), systolic, diastolic, pulse. */
    private final List<int[]> planReadings = new ArrayList<>();

    /**
     * The plan's commands: 0xD1 downloads a plan (count, alarm time, start, then the times; a count
     * of 0 clears it) and is answered 0xD1; 0xD8 asks whether the monitor is ready (answered 0xD8);
     * 0xD4 queries the plan (answered with count, readings taken, alarm time, start and times);
     * 0xD5 queries the readings (answered with a 0, their number and 13 bytes each: count,
     * time, systolic, diastolic, mean, pulse).
     */
    private boolean onPlanCommand(int command, byte[] payload) {
        ByteBuffer in = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        if (command == 0xD1) {
            int count = in.getShort();
            short alarm = in.getShort();
            int start = in.getInt();
            short[] offsets = new short[count];
            for (int i = 0; i < count; i++) {
                offsets[i] = in.getShort();
            }
            synchronized (planReadings) {
                planStart = start;
                planAlarm = alarm;
                planOffsets = offsets;
                planReadings.clear();
            }
            send(0xD1, (byte) 0);
        } else if (command == 0xD8) {
            send(0xD8, (byte) 0);
        } else if (command == 0xD4) {
            ByteBuffer out;
            synchronized (planReadings) {
                out = ByteBuffer.allocate(10 + 2 * planOffsets.length).order(ByteOrder.LITTLE_ENDIAN);
                out.putShort((short) planOffsets.length).putShort((short) planReadings.size())
                        .putShort(planAlarm).putInt(planStart);
                for (short offset : planOffsets) {
                    out.putShort(offset);
                }
            }
            send(0xD4, out.array());
        } else if (command == 0xD5) {
            ByteBuffer out;
            synchronized (planReadings) {
                out = ByteBuffer.allocate(2 + 13 * planReadings.size()).order(ByteOrder.LITTLE_ENDIAN);
                out.put((byte) 0).put((byte) planReadings.size());
                for (int[] r : planReadings) {
                    out.put((byte) r[0]).putInt(r[1]).putShort((short) r[2]).putShort((short) r[3])
                            .putShort((short) (r[3] + (r[2] - r[3]) / 3)).putShort((short) r[4]);
                }
            }
            send(0xD5, out.array());
        } else {
            return false;
        }
        return true;
    }

    /** A plan the monitor was given elsewhere (another phone): its start (s) and times (minutes from it). */
    public TkbpH01 holdPlan(int start, short... offsets) {
        synchronized (planReadings) {
            planStart = start;
            planOffsets = offsets.clone();
            planReadings.clear();
        }
        return this;
    }

    /** The measuring times of the plan held (s), none when it holds no plan. */
    public List<Integer> planTimes() {
        List<Integer> times = new ArrayList<>();
        synchronized (planReadings) {
            for (short offset : planOffsets) {
                times.add(planStart + offset * 60);
            }
        }
        return times;
    }

    /**
     * The plan's next measurement, at its planned time, ends with this reading; the monitor then
     * tells a connected phone that it is ready (0xD8), so that the phone collects what it took.
     */
    public TkbpH01 planReading(int systolic, int diastolic, int pulse) {
        synchronized (planReadings) {
            int k = planReadings.size();
            if (k >= planOffsets.length) {
                throw new IllegalStateException("no planned measurement left");
            }
            planReadings.add(new int[] {k + 1, planStart + planOffsets[k] * 60, systolic, diastolic, pulse});
        }
        send(0xD8, (byte) 0);
        return this;
    }
}
