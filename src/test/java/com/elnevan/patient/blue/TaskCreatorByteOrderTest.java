package com.elnevan.patient.blue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

/**
 * The frames sent to the Bluetooth device carry their numbers little endian, as MathUtils writes them
 * with the flag true. TaskCreator itself fixes that order: createQueryMeasureResult writes its length
 * by hand as 0x06, 0x00, where the other builders call MathUtils.short2bytes(6, .., true).
 */
public class TaskCreatorByteOrderTest {

    @Test
    public void commandFramesCarryLittleEndianNumbers() {
        byte[] query = TaskCreator.createQueryMeasureResult().get_buffer();
        byte[] handshake = TaskCreator.createHandShockTask().get_buffer();
        // Bytes 2..3 hold the length 6, low byte first.
        assertArrayEquals(new byte[] {0x06, 0x00}, Arrays.copyOfRange(query, 2, 4));
        // The handshake's length, written by short2bytes, must match the bytes
        // createQueryMeasureResult writes by hand.
        assertArrayEquals(Arrays.copyOfRange(query, 2, 4), Arrays.copyOfRange(handshake, 2, 4));

        // The time sync (what the app sends after the handshake): length 9, then the seconds value.
        byte[] sync = TaskCreator.createSyncTimeTask(0x12345678).get_buffer();
        assertArrayEquals(new byte[] {0x09, 0x00}, Arrays.copyOfRange(sync, 2, 4));
        // The seconds 0x12345678 sit in bytes 7..10, lowest byte first.
        assertArrayEquals(new byte[] {0x78, 0x56, 0x34, 0x12}, Arrays.copyOfRange(sync, 7, 11));

        // createQueryVersion writes its sequence id with int2bytes: little endian puts the id in
        // bytes 4..5, right after the one createQueryMeasureResult used above.
        int queried = (query[4] & 0xff) | (query[5] & 0xff) << 8;
        byte[] version = TaskCreator.createQueryVersion().get_buffer();
        assertEquals(queried + 1, (version[4] & 0xff) | (version[5] & 0xff) << 8);
        assertEquals((byte) 0xd0, version[6]);
    }
}
