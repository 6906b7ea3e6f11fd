/*
 * Builds Thumbor image URLs for dashboard thumbnails, profile avatars, full-width images and gear
 * pictures. Each public method picks a target size from a dimension resource, the screen width or
 * a fixed pair. It passes the source URL to one lazily created Thumbor instance, asks for a smart
 * crop to that size and returns the result as a URL string.
 */
package pl.fenrolix.utils;

import android.app.Activity;

import com.squareup.pollexor.Thumbor;

import pl.fenrolix.R;
import pl.fenrolix.application.FenrolixApplication;

public class ThumborUtils {

	private static final String THUMBOR_HOST = "http://images.example";
	private static final String THUMBOR_KEY = "THUMBOR_KEY_PLACEHOLDER";

	private static Thumbor sThumbor;

	/**
	 * Created on the first call and reused by every later call.
	 */
	private static Thumbor getThumbor() {
		if (sThumbor == null) {
			sThumbor = Thumbor.create(THUMBOR_HOST,
					THUMBOR_KEY);
		}
		return sThumbor;
	}

	public static String getSmallImage(String url) {
		// getDimension returns pixels as a float and the cast truncates, so 47.9 px becomes a 47
		// px square.
		int size = (int) FenrolixApplication.getAppContext().getResources().getDimension(R.dimen.dashboard_image_small);
		return getThumbor().buildImage(url)
				.resize(size, size)
				.smart()
				.toUrl();
	}

	public static String getFacebookImage(String url) {
		int size = (int) FenrolixApplication.getAppContext().getResources().getDimension(R.dimen.profile_avatar_size);
		return getThumbor().buildImage(url)
				.resize(size, size)
				.smart()
				.toUrl();
	}

	public static String getBigImage(String url, Activity context) {
		int width = FenrolixApplication.getScreenWidth(context);
		// The height is three quarters of the screen width, so a 1080 px wide screen asks for 1080
		// by 810.
		int height = (int) (0.75F * width);
		return getThumbor().buildImage(url)
				.resize(width, height)
				.smart()
				.toUrl();
	}

	public static String getGearSmall(String url) {
		return getThumbor().buildImage(url)
				.resize(80, 80)
				.smart()
				.toUrl();
	}

	public static String getGearBig(String url) {
		return getThumbor().buildImage(url)
				.resize(360, 180)
				.smart()
				.toUrl();
	}

}
