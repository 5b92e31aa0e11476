// Stand-in for the Umeng auto-update SDK (com.umeng.update): only the members the app calls.
package com.umeng.update;

/**
 * Receives the result of an update check: status 0 = an update exists, 1 = none.
 */
public interface UmengUpdateListener {

    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
