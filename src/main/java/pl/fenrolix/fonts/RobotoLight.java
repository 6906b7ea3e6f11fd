package pl.fenrolix.fonts;

import android.graphics.Typeface;

import pl.fenrolix.application.FenrolixApplication;

/**
 * Roboto Light, loaded from the app's assets on first use and shared afterwards.
 */
public class RobotoLight {

    private static Typeface sTypeface;

    /**
     * Synchronized, so the asset is read only on the first call. Every caller then gets the same
     * Typeface.
     */
    public static synchronized Typeface getTypeface() {
        if (sTypeface == null) {
            sTypeface = Typeface.createFromAsset(FenrolixApplication.getAppContext().getAssets(),
                    "fonts/Roboto-Light.ttf");
        }
        return sTypeface;
    }
}
