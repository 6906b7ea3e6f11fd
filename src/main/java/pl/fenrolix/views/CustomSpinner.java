/*
 * Spinner with only the two-argument constructor, the one used when inflating from XML.
 */
package pl.fenrolix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner of the notification settings.
 */
public class CustomSpinner extends Spinner {

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
