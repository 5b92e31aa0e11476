// Stand-in for the Tencent XG Push SDK (com.tencent.android.tpush): only the members the app calls.
package com.tencent.android.tpush;

/**
 * The result of a registration, handed to XGPushBaseReceiver.onRegisterResult.
 */
public class XGPushRegisterResult {

    /** The account the device was registered with, or null for a device-only registration. */
    final String account;

    XGPushRegisterResult(String account) {
        this.account = account;
    }
}
