package com.elnevan.patient.connect.tcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.elnevan.patient.api.User;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.connect.NetworkTaskFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The TCP header's int fields go out big endian (TcpByteSend.LE = false, "false = big endian"),
 * written by MathUtils.int2bytes; TCPNetworkTask reads the msg id back with bytes2int to match the
 * reply. Builds the heartbeat message without any connection.
 */
@RunWith(RobolectricTestRunner.class)
public class TcpByteSendByteOrderTest {

    @Test
    public void heartbeatHeaderIsBigEndian() {
        // The heartbeat reads the default user and the device id, so both are set up before it is
        // built.
        User user = new User();
        user.setmId(-1);
        user.setUserName("patient");
        UserManager.getUserManager().addUser(user);
        NetworkTaskFactory.getFactory().getTcpTaskTypeHandle().setDev("dev-1");

        TCPNetworkTask task = new TcpByteSend().getTestInfoMessage();
        byte[] header = task.getSendContent();

        assertEquals(56, header.length);
        // The total length 56 goes first, as a big-endian int: 00 00 00 38.
        assertArrayEquals(new byte[] {0, 0, 0, 56}, Arrays.copyOfRange(header, 0, 4));
        assertArrayEquals(new byte[] {0x10, 0, 0, 0x02}, Arrays.copyOfRange(header, 4, 8));
        assertArrayEquals(new byte[] {0, 0, 0x01, 0}, Arrays.copyOfRange(header, 52, 56));
        // 0x90000002 is a negative int literal; both sides are ints, so they compare equal.
        assertEquals(0x90000002, task.getTaskType().intValue());
    }
}
