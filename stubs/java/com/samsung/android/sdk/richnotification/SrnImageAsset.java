package com.samsung.android.sdk.richnotification;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the Samsung rich-notification SDK's SrnImageAsset (served by no registry): an
 * image sent to the watch under an id.
 */
public class SrnImageAsset {

    private final String mId;
    private final Bitmap mBitmap;

    public SrnImageAsset(Context context, String id, Bitmap bitmap) {
        mId = id;
        mBitmap = bitmap;
    }

    public String getId() {
        return mId;
    }
}
