/*
 * Builds a Samsung rich notification that reminds the user of a workout or a meal. createRichNoti
 * picks the title text from two things: whether it is a workout, and whether the reminder comes
 * before the event or at it. It then attaches a header template and the actions from getActions.
 * getActions builds one broadcast intent to NotificationActionsBroadcastReceiver carrying the
 * label and id. A "done" action uses that intent as is. A "remind later" action uses a copy that
 * also carries the later time. Either action may be left out, so the list can be empty.
 */
package pl.fenrolix.rich;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.samsung.android.sdk.richnotification.SrnAction;
import com.samsung.android.sdk.richnotification.SrnImageAsset;
import com.samsung.android.sdk.richnotification.SrnRichNotification;
import com.samsung.android.sdk.richnotification.actions.SrnHostAction;
import com.samsung.android.sdk.richnotification.actions.SrnRemoteLaunchAction;
import com.samsung.android.sdk.richnotification.templates.SrnLargeHeaderTemplate;
import com.samsung.android.sdk.richnotification.templates.SrnPrimaryTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.fenrolix.R;
import pl.fenrolix.notification.NotificationActionsBroadcastReceiver;
import pl.fenrolix.utils.DateUtils;

public class RichNotification {

	private final Context mContext;

	public RichNotification(Context ctx) {
		mContext = ctx;
	}

	public SrnRichNotification createRichNoti(boolean isWorkout, int offset, String label,
			String name, int id, long timeMillis) {
		String info;
		// A positive offset picks a "before" string that takes the name, the offset and the plural
		// form of "minutes" for that count. Zero or a negative offset picks a "now" string that
		// takes only the name.
		if (offset > 0) {
			if (isWorkout)
				info = mContext.getResources().getString(R.string.notification_workout_before,
						name, offset,
						mContext.getResources().getQuantityString(R.plurals.minutes, offset));
			else
				info = mContext.getResources().getString(R.string.notification_meal_before, name,
						offset,
						mContext.getResources().getQuantityString(R.plurals.minutes, offset));
		}
		else {
			if (isWorkout)
				info = mContext.getResources().getString(R.string.notification_workout_now, name);
			else
				info = mContext.getResources().getString(R.string.notification_meal_now, name);
		}
		// Forces sentence case: first character upper, the rest lower, so any capitals inside the
		// name are lowered too. Fails on an empty resolved string.
		info = info.substring(0, 1).toUpperCase() + info.substring(1).toLowerCase();

		SrnRichNotification noti = new SrnRichNotification(mContext);
		Bitmap appIconBitmap = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.ic_launcher);
		// The icon and the background both decode their bitmap anew on every call.
		SrnImageAsset appIcon = new SrnImageAsset(mContext, "app_icon", appIconBitmap);
		noti.setPrimaryTemplate(getSrnLargeHeaderTemplate());
		// The list may be empty. For example, offset 0 when DateUtils.isPlanSetToday() is false
		// adds neither action.
		noti.addActions(getActions(isWorkout, offset, label, id, timeMillis));
		noti.setAlertType(SrnRichNotification.AlertType.SOUND_AND_VIBRATION);
		noti.setIcon(appIcon);
		noti.setTitle(info);
		return noti;
	}

	/**
	 * Sets only a background image on the large-header template. No text is set here, so the title
	 * set in createRichNoti is the only text.
	 */
	public SrnPrimaryTemplate getSrnLargeHeaderTemplate() {

		// Define new Large Header Notification block
		SrnLargeHeaderTemplate mLargeHeaderTemplate = new SrnLargeHeaderTemplate();
		// Here we only add background image
		Bitmap bg = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.fenrolix_header);
		SrnImageAsset ibg = new SrnImageAsset(mContext, "l_h", bg);

		mLargeHeaderTemplate.setBackgroundImage(ibg);

		return mLargeHeaderTemplate;
	}

	/**
	 * Create Actions
	 */
	public List<SrnAction> getActions(boolean isWorkout, int offset, String label, int id,
			long timeMillis) {
		ArrayList<SrnAction> myActions = new ArrayList<SrnAction>();

		// Action 2 gets its own copy of this intent for the later-offset extra, so action 1 stays a
		// done action.
		Intent eatIntent = new Intent(mContext, NotificationActionsBroadcastReceiver.class);
		eatIntent.putExtra("notification_label", label);
		eatIntent.putExtra("notification_id", id);

		/* Action 1 */
		if (offset < 60 && DateUtils.isPlanSetToday()) {
			// Shown only for offsets under 60 minutes and when DateUtils.isPlanSetToday() holds.
			// Offset 90 skips it, while offset 0 or 30 keeps it.
			SrnHostAction primaryAction = new SrnHostAction(mContext.getResources().getString(
					!isWorkout ? R.string.dashboard_done_meal : R.string.dashboard_done_workout));

			// ic_action_done
			Bitmap webActionBM = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.ic_action_done);
			SrnImageAsset webActionIcon = new SrnImageAsset(mContext, "web_icon", webActionBM);

			primaryAction.setIcon(webActionIcon);
			// At this point the intent holds only the label and id, so the receiver sees no
			// later-offset extra for this action.
			primaryAction.setCallbackIntent(SrnAction.CallbackIntent
					.getBroadcastCallback(eatIntent));

			myActions.add(primaryAction);
		}

		/* Action 2 */
		if (offset > 0) {
			// Remind-later time is the alarm time plus the offset, e.g. 600000 ms base with offset
			// 15 gives 600000 + 900000 = 1500000 ms.
			eatIntent = new Intent(eatIntent);
			eatIntent.putExtra("notification_later_offset", timeMillis
					+ TimeUnit.MINUTES.toMillis(offset));

			// Although this is a remote-launch action, its callback is a broadcast to the same
			// receiver as action 1.
			SrnRemoteLaunchAction launchAction = new SrnRemoteLaunchAction(mContext.getResources()
					.getString(R.string.notification_later));

			// Custom icon
			Bitmap webActionBM1 = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.ic_action_remind_later);
			SrnImageAsset webActionIcon1 = new SrnImageAsset(mContext, "web_icon", webActionBM1);

			launchAction.setIcon(webActionIcon1);
			launchAction.setCallbackIntent(SrnAction.CallbackIntent
					.getBroadcastCallback(eatIntent));

			myActions.add(launchAction);
		}

		// When both actions are present, the done action comes first and remind-later second.
		return myActions;
	}

}
