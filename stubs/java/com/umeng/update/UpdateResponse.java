// Stand-in for the Umeng auto-update SDK (com.umeng.update): only the members the app calls.
package com.umeng.update;

import java.io.Serializable;

/**
 * The update an update check found.
 */
public class UpdateResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public String version;
    public String updateLog;

    UpdateResponse(String version, String updateLog) {
        this.version = version;
        this.updateLog = updateLog;
    }
}
