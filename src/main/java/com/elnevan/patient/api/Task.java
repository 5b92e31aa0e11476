/*
 * Wraps a byte buffer to send; the no-argument form leaves it null.
 */
package com.elnevan.patient.api;

public class Task {
    protected byte[] _send_buffer;

    public Task() {
        _send_buffer = null;
    }

    public Task(byte[] buf) {
        _send_buffer = buf;
    }

    public byte[] get_buffer() {
        return _send_buffer;
    }
}
