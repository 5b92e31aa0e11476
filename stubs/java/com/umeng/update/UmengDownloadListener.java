// Stand-in for the Umeng auto-update SDK (com.umeng.update): only the members the app calls.
package com.umeng.update;

/**
 * Follows a package download. OnDownloadEnd gets result 1 and the file when it succeeded, 0 when
 * it failed.
 */
public interface UmengDownloadListener {

    void OnDownloadStart();

    void OnDownloadUpdate(int progress);

    void OnDownloadEnd(int result, String file);
}
