package com.samsung.android.sdk.richnotification.actions;

import com.samsung.android.sdk.richnotification.SrnAction;

/**
 * Stand-in for the Samsung rich-notification SDK's SrnHostAction (served by no registry): an
 * action handled by the app on the phone.
 */
public class SrnHostAction extends SrnAction {

    public SrnHostAction(String label) {
        super(label);
    }
}
