package com.samsung.android.sdk.richnotification;

import android.content.Context;

import com.samsung.android.sdk.richnotification.templates.SrnPrimaryTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Samsung rich-notification SDK's SrnRichNotification (served by no registry):
 * what one notification shows on the watch.
 */
public class SrnRichNotification {

    public enum AlertType {
        SOUND_AND_VIBRATION
    }

    private final List<SrnAction> mActions = new ArrayList<SrnAction>();
    private SrnPrimaryTemplate mPrimaryTemplate;
    private AlertType mAlertType;
    private SrnImageAsset mIcon;
    private String mTitle;

    public SrnRichNotification(Context context) {
    }

    public void setPrimaryTemplate(SrnPrimaryTemplate primaryTemplate) {
        mPrimaryTemplate = primaryTemplate;
    }

    public void addActions(List<SrnAction> actions) {
        mActions.addAll(actions);
    }

    public List<SrnAction> getActions() {
        return mActions;
    }

    public void setAlertType(AlertType alertType) {
        mAlertType = alertType;
    }

    public void setIcon(SrnImageAsset icon) {
        mIcon = icon;
    }

    public SrnImageAsset getIcon() {
        return mIcon;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }
}
