/*
 * Subclass of WakefulBroadcastReceiver whose onReceive override has an empty body, so received
 * intents cause no action here.
 */
package pl.fenrolix.net.push;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
