package com.elnevan.patient.blue;

import static org.junit.Assert.assertEquals;

import com.elnevan.patient.activity.BaseActivity;
import com.elnevan.patient.measure.IData;
import com.elnevan.patient.measure.ecg.BinMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * DfthParser joins the numbers of a device frame with MathUtils (flag true = little endian): a
 * single-lead ECG data frame must come out as the samples and the AD unit the device put in.
 */
@RunWith(RobolectricTestRunner.class)
public class DfthParserByteOrderTest {

    @Test
    public void ecgDataFrameFromDeviceDecodesLittleEndian() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).get();
        BluetoothConnectTask task = new BluetoothConnectTask("TKECG_H01", null,
                BluetoothManager.initBlueManager(activity));
        task.setAcquisition(new BluetoothAcquisition(task.getManager(), activity, task));
        DfthParser parser = new DfthParser(task);
        // Sets the handshake-done state directly, so that data frames are parsed without a
        // handshake exchange.
        parser._set_state(DfthParser.SHOCK_HAND_OK);

        // The AD unit travels as the float's raw bits in four little-endian bytes.
        int adunit = Float.floatToIntBits(81.243f);
        // Samples are little-endian shorts: 0xFE, 0xFF gives 0xFFFE = -2, and 0x2C, 0x01 gives
        // 0x012C = 300.
        byte[] frame = {
                0x55, (byte) 0xAA, 23, 0,                 // header, length 23 (bytes 2..25)
                1, 0, 0x01,                               // sequence id, command "data"
                0x01, 0, 0, 0, 0,                         // type: ECG, 4 unused bytes
                (byte) adunit, (byte) (adunit >> 8), (byte) (adunit >> 16), (byte) (adunit >> 24),
                1,                                        // one channel
                3, 0,                                     // 3 samples
                (byte) 0xFE, (byte) 0xFF,                 // -2
                0x2C, 0x01,                               // 300
                0x34, 0x12,                               // 0x1234
                0};                                       // checksum (not checked)

        // parse returns the number of frames it read.
        assertEquals(1, parser.parse(frame, 0, frame.length));
        IData<?> data = parser.get_receive_data();
        @SuppressWarnings("unchecked")
        BinMatrix<Short> samples = (BinMatrix<Short>) data.getData();
        assertEquals(3, samples.col());
        assertEquals(-2, (short) samples.get_element(0, 0));
        assertEquals(300, (short) samples.get_element(0, 1));
        assertEquals(0x1234, (short) samples.get_element(0, 2));
        // A delta of zero requires the float to come back bit for bit.
        assertEquals(81.243f, samples.get_adunit(), 0f);
    }
}
