/*
 * Round-trip tests for two ECG record codecs. The first test fills every public instance field of
 * BeatResult by reflection with a value picked by its type and position, writes the object, checks
 * the size, reads it back and compares each field. The second test builds a 40-byte
 * ECGStroageResult record and reads it back from inside a larger buffer.
 */
package com.elrinex.mobliemonitor.measure.ecg;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The ECG result records written and read back through Utils: BeatResult (Write/Read, 199 bytes)
 * and ECGStroageResult (getByte and the byte constructor, the 40-byte records of the .dat result
 * files that ECGResultClassify reads).
 */
public class ResultRecordCodecTest {

    @Test
    public void beatResultRoundTripsEveryField() throws Exception {
        BeatResult written = new BeatResult();
        int n = 0;
        for (Field f : fields()) {
            n++;
            Class<?> t = f.getType();
            if (t == long.class) {
                // Longs alternate sign with n, so both positive and negative values cross the
                // codec. For example, n = 2 gives -(0x0102030405060708 + 2).
                f.setLong(written, (n % 2 == 0 ? -1L : 1L) * (0x0102030405060708L + n)); // all 8 bytes used
            } else if (t == short.class) {
                // Even n gives a negative short (n = 2 gives -302). Odd n gives a positive one
                // with high byte 0x12 (n = 1 gives 0x1201).
                f.setShort(written, (short) (n % 2 == 0 ? -300 - n : 0x1200 + n));
            } else if (t == char.class) {
                // Each char field gets its own position, so swapped fields would not compare
                // equal.
                f.setChar(written, (char) n);
            } else if (t == float.class) {
                f.setFloat(written, -0.75f);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        written.Write(out);
        assertEquals(199, out.size());

        BeatResult read = new BeatResult();
        read.Read(new ByteArrayInputStream(out.toByteArray()));
        for (Field f : fields()) {
            // The values are boxed, so the comparison uses equals. Fields of other types keep
            // their defaults and are still compared.
            assertEquals(f.getName(), f.get(written), f.get(read));
        }
    }

    @Test
    public void storedBeatRoundTripsAtAnOffset() {
        ECGStroageResult written = new ECGStroageResult();
        for (int i = 0; i < 12; i++) {
            written._ST[i] = (short) (i % 2 == 0 ? -100 - i : 200 + i);
        }
        written._Rhythm = 7;
        written._Axis = -45;
        written._Waveform = 0x0102;
        written._Peak = 0x01020304;
        written._hr = 72;
        written._beat_type = -2;
        written._Rhythm2 = 0x55AA;

        byte[] record = written.getByte();
        assertEquals(40, record.length);
        byte[] file = new byte[80];
        // The record goes at offset 40, not 0, so a constructor that ignores its offset argument
        // fails.
        System.arraycopy(record, 0, file, 40, 40);
        ECGStroageResult read = new ECGStroageResult(file, 40);

        for (int i = 0; i < 12; i++) {
            assertEquals(written._ST[i], read._ST[i]);
        }
        assertEquals(written._Rhythm, read._Rhythm);
        assertEquals(written._Axis, read._Axis);
        assertEquals(written._Waveform, read._Waveform);
        assertEquals(written._Peak, read._Peak);
        assertEquals(written._hr, read._hr);
        assertEquals(written._beat_type, read._beat_type);
        assertEquals(written._Rhythm2, read._Rhythm2);
    }

    private static Field[] fields() {
        // getFields returns public fields only. Static ones are dropped so that the constants are
        // left unchanged.
        return java.util.Arrays.stream(BeatResult.class.getFields())
                .filter(f -> !Modifier.isStatic(f.getModifiers()))
                .toArray(Field[]::new);
    }
}
