/*
 * Reassembles a TCP byte stream into length-prefixed packets and dispatches each packet to a
 * handler chosen by its type. parse appends each chunk to an 8 KiB buffer and calls
 * _parse_package. That method reads the total length as an int at the packet's start and the type
 * as an int at offset 4, and waits until the whole packet has arrived. parserCommand pairs the
 * packet with the first sent task of the same type, removes that task from the manager's list, and
 * gives a copy of the packet to the handler from TcpHandleFactory.
 */
package com.elnevan.patient.connect.tcp;

import android.util.Log;

import com.elnevan.patient.api.MathUtils;
import com.elnevan.patient.connect.tcp.handle.TcpHandle;
import com.elnevan.patient.connect.tcp.handle.TcpHandleFactory;

import java.util.List;

public class TcpParser {

    private static final String TAG = "TcpParser";
    private TcpConnectManager manager;

    private TcpHandleFactory factory;

    public TcpParser(TcpConnectManager manager) {
        this.manager = manager;
        factory = new TcpHandleFactory(manager);
    }


    /**
     * Bytes from _start to _end are not yet dispatched; leftovers are moved back to index 0 after
     * each round of packets.
     */
    private byte[] _bytes = new byte[8 * 1024];
    private int _start = 0;
    private int _end = 0;


    /**
     * Function: 仅处理tcp协议的数据包粘包拆包
     *
     * @param byteArray
     * @param start
     * @param len
     * @throws Exception
     */
    public int parse(byte[] byteArray, int start, int len) throws Exception {
        int offset = start;
        int count = len - start;
        int ret = -1;
        while (count > 0) {
            // Only what fits after _end is copied, so a large chunk is taken in several rounds
            // with parsing in between; a full buffer with no whole packet drops all buffered
            // bytes.
            int n = Math.min(count, _bytes.length - _end);
            if (n <= 0) {
                _start = 0;
                _end = 0;
                throw new Exception("packet buffer overflow");
            }
            System.arraycopy(byteArray, offset, _bytes, _end, n);
            _end += n;
            offset += n;
            count -= n;
            ret = Math.max(ret, _parse_package());
        }
        return ret;
    }

    /**
     * Function: 处理第一个和所有长度满足的数据包
     */
    private int _parse_package() throws Exception {
        int ret = -1;
        do {
            int remain = _end - _start;
            if (remain < TcpByteSend.HEADER_LEN) {
                break;
            }
            int cur_pos = _start;
            int blen = MathUtils.bytes2int(_bytes, cur_pos, TcpByteSend.LE);
            // A length outside this range could never complete, so the buffer is discarded rather
            // than waiting forever.
            if (blen < TcpByteSend.HEADER_LEN || blen > _bytes.length) {
                _start = 0;
                _end = 0;
                throw new Exception("invalid packet length: " + blen);
            }
            if (remain < blen) {
                break;
            }
            int type = MathUtils.bytes2int(_bytes, cur_pos + 4, TcpByteSend.LE);
            parserCommand(type, cur_pos, blen);
            _start += blen;
            // Handles any further packet already buffered. The innermost call that dispatched
            // moves the leftovers forward: with _end 30 and a 20-byte packet, if the last 10 bytes
            // are not a whole packet, they go to indexes 0 to 9 and _end becomes 10.
            int tmp = _parse_package();
            ret = Math.max(ret, tmp);

            if (_start == _end) {
                _end = 0;
                _start = 0;
            } else {
                remain = _end - _start;
                if (remain > 0 && remain < _bytes.length) {
                    System.arraycopy(_bytes, _start, _bytes, 0, remain);
                }

                _start = 0;

                if (remain <= 0) {
                    remain = 0;
                }

                _end = remain;
            }
        } while (false);

        return ret;
    }

    private void parserCommand(int type, int start, int len) throws Exception {

        List<TCPNetworkTask> tasks = manager.getSendedTasks();
        TCPNetworkTask task = null;
        for (int i = 0; i < tasks.size(); i++) {
            TCPNetworkTask temp = tasks.get(i);
            if (temp.getTaskType() == type) {
                task = temp;
                break;
            }
        }
        if (task != null) {
            tasks.remove(task);
        }
        Log.e(TAG, "command---->" + type);
        TcpHandle handle = factory.createHandle(type);
        // The handler receives the whole packet, header included, along with the matched task or
        // null.
        byte[] buffer = new byte[len];
        System.arraycopy(_bytes, start, buffer, 0, len);
        handle.handle(buffer, task);

    }

    /**
     * Used after a connection failure: the task's own type selects the handler, which is given
     * null data.
     */
    public void parserCommand(TCPNetworkTask task) throws Exception {
        long type = task.getTaskType();
        TcpHandle handle = factory.createHandle((int) type);
        handle.handle(null, task);
    }
}
