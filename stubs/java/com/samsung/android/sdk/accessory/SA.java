package com.samsung.android.sdk.accessory;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

/**
 * Stand-in for the Samsung Accessory SDK's entry class SA (served by no registry). The watch
 * link is stood in by SAAgent and SASocket, so the framework is always present and initialize
 * succeeds.
 */
public class SA {

    /**
     * Never throws, unlike the Samsung SDK, which throws on a device that cannot run it.
     */
    public void initialize(Context context) throws SsdkUnsupportedException {
    }
}
