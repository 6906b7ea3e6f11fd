package com.samsung.android.sdk.richnotification;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

/**
 * Stand-in for the Samsung rich-notification SDK's entry class Srn (served by no registry). The
 * watch is stood in by SrnRichNotificationManager, so the SDK is always present and initialize
 * succeeds.
 */
public class Srn {

    /**
     * Never throws, unlike the Samsung SDK, which throws on a device that cannot run it.
     */
    public void initialize(Context context) throws SsdkUnsupportedException {
    }
}
