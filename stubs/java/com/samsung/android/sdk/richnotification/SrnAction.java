package com.samsung.android.sdk.richnotification;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Samsung rich-notification SDK's SrnAction (served by no registry): a button of
 * a watch notification. The watch is not rebuilt: a test's own call to perform plays the user
 * tapping it, which sends the action's callback intent.
 */
public abstract class SrnAction {

    /**
     * What the app receives when the action is tapped. The intent is kept as given, not copied.
     */
    public static final class CallbackIntent {
        private final Intent mIntent;

        private CallbackIntent(Intent intent) {
            mIntent = intent;
        }

        public static CallbackIntent getBroadcastCallback(Intent intent) {
            return new CallbackIntent(intent);
        }
    }

    private final String mLabel;
    private SrnImageAsset mIcon;
    private CallbackIntent mCallbackIntent;

    protected SrnAction(String label) {
        mLabel = label;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setIcon(SrnImageAsset icon) {
        mIcon = icon;
    }

    public SrnImageAsset getIcon() {
        return mIcon;
    }

    public void setCallbackIntent(CallbackIntent callbackIntent) {
        mCallbackIntent = callbackIntent;
    }

    /**
     * Watch side: the user taps the action, so its broadcast callback is sent.
     */
    public void perform(Context context) {
        context.sendBroadcast(mCallbackIntent.mIntent);
    }
}
