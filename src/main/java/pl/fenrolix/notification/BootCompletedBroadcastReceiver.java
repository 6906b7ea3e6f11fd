/*
 * On each broadcast it has FenrolixManager compute and arm the next reminder alarm.
 */
package pl.fenrolix.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompletedBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        FenrolixManager.getInstance(context).setNextNotification();
    }
}
