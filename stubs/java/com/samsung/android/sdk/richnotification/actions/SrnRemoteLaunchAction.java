package com.samsung.android.sdk.richnotification.actions;

import com.samsung.android.sdk.richnotification.SrnAction;

/**
 * Stand-in for the Samsung rich-notification SDK's SrnRemoteLaunchAction (served by no registry):
 * an action launched from the watch.
 */
public class SrnRemoteLaunchAction extends SrnAction {

    public SrnRemoteLaunchAction(String label) {
        super(label);
    }
}
