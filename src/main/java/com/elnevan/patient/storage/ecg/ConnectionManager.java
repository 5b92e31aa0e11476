/*
 * Forwards a connect request to a file acquisition factory that is bound to the caller's Handler.
 * The request is passed on only when it is exactly one String argument.
 */
package com.elnevan.patient.storage.ecg;

import android.content.Context;
import android.os.Handler;

import com.elnevan.patient.measure.ecg.FileAcquisitionFactory;

import java.io.FileNotFoundException;

public class ConnectionManager {

    private FileAcquisitionFactory _file_factory = null;

    Handler _handler = null;

    public ConnectionManager(Handler handler) {
        _file_factory = new FileAcquisitionFactory(handler);
    }

    /**
     * The context is not used, so this behaves like the one-argument constructor.
     */
    public ConnectionManager(Handler handler, Context context) {
        _file_factory = new FileAcquisitionFactory(handler);
    }

    /**
     * Any other argument shape is dropped silently, without an exception.
     */
    public void connect(Object... obj) throws FileNotFoundException {
        if (obj.length == 1 && obj[0] instanceof String) {
            _file_factory.connect(obj);
        }
    }
}
