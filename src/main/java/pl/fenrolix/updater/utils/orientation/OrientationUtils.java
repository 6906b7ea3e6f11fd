package pl.fenrolix.updater.utils.orientation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Convenience methods for locking screen rotation
 */
public class OrientationUtils {

	/**
	 * Static helpers only; not instantiable.
	 */
	private OrientationUtils() {}

	/**
	 * <p>
	 * Locks the screen to landscape mode.
	 * </p>
	 * 
	 * @param activity
	 *            The activity instance
	 */
	public static void lockOrientationLandscape(final Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/**
	 * <p>
	 * Locks the screen to portrait mode.
	 * </p>
	 * 
	 * @param activity
	 *            The activity instance
	 */
	public static void lockOrientationPortrait(final Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * <p>
	 * Locks the screen to the current orientation.
	 * </p>
	 * <p>
	 * On recent devices that support it, this locks the screen to reverse
	 * portrait or landscape.
	 * </p>
	 * 
	 * @param activity
	 *            The activity instance
	 */
	@SuppressLint("NewApi")
	public static void lockOrientation(final Activity activity) {
		final int current_orientation = activity.getResources().getConfiguration().orientation;
		final int rotation = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getRotation();
		int API_LEVEL = Build.VERSION.SDK_INT;
		// This branch has no effect; every API level falls through to the switch.
		if (API_LEVEL < 9) {

		}
		// Landscape at rotation 0 or 90 is the normal one and at 180 or 270 the reverse one; portrait
		// is the normal one at rotation 0 or 270 (a landscape device held upright) and the reverse
		// one at 90 or 180. Other configuration values leave the request unchanged.
		switch (rotation) {
			case Surface.ROTATION_0:
			case Surface.ROTATION_90:
				if (current_orientation == Configuration.ORIENTATION_PORTRAIT) {
					activity.setRequestedOrientation(rotation == Surface.ROTATION_0
							? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				}
				else if (current_orientation == Configuration.ORIENTATION_LANDSCAPE) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				break;
			case Surface.ROTATION_180:
			case Surface.ROTATION_270:
				if (current_orientation == Configuration.ORIENTATION_PORTRAIT) {
					activity.setRequestedOrientation(rotation == Surface.ROTATION_180
							? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				else if (current_orientation == Configuration.ORIENTATION_LANDSCAPE) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				}
				break;
		}
	}

	/**
	 * <p>
	 * Unlocks the screen.
	 * </p>
	 * 
	 * @param activity
	 *            The activity instance
	 */
	public static void unlockOrientation(final Activity activity) {
		// Restores the manifest's declared orientation rather than forcing unspecified.
		activity.setRequestedOrientation(getManifestOrientation(activity));
	}

	/**
	 * <p>
	 * Returns the orientation setting from the AndroidManifest.xml.
	 * </p>
	 * 
	 * @param activity
	 *            The activity instance
	 * @return the declared screen orientation, or unspecified if it cannot be read
	 */
	private static int getManifestOrientation(final Activity activity) {

		// Returned as-is when the activity info cannot be found.
		int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		try {
			final ActivityInfo app = activity
					.getPackageManager()
					.getActivityInfo(activity.getComponentName(),
							PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
			orientation = app.screenOrientation;
		} catch (final PackageManager.NameNotFoundException e) {}
		return orientation;
	}
}
