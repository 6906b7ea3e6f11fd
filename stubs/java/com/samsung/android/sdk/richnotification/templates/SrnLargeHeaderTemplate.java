package com.samsung.android.sdk.richnotification.templates;

import com.samsung.android.sdk.richnotification.SrnImageAsset;

/**
 * Stand-in for the Samsung rich-notification SDK's SrnLargeHeaderTemplate (served by no
 * registry): a main block with a large background image.
 */
public class SrnLargeHeaderTemplate extends SrnPrimaryTemplate {

    private SrnImageAsset mBackgroundImage;

    public void setBackgroundImage(SrnImageAsset backgroundImage) {
        mBackgroundImage = backgroundImage;
    }
}
