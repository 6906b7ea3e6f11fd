/*
 * Checks in the background whether the Play Store lists a newer version of the app, and offers an
 * update dialog at most once per store version. start runs run() on a new thread. There, webUpdate
 * reads the version from the store page, and isNewVersion compares it with the installed
 * versionName and records it in mNewVersion. isUpdateAvailable then drops the result if that
 * version equals the one saved under "app_update". The worker thread writes mIsUpdateAvailable and
 * mNewVersion, and the runnable posted to the handler reads them. Either dialog button saves the
 * version, so it is not offered again.
 */
package pl.fenrolix.updater;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;

import org.jsoup.Jsoup;

import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.dialogs.UpdateDialog;
import pl.fenrolix.listeners.UpdateListener;
import pl.fenrolix.updater.utils.versioning.DefaultArtifactVersion;

import roboguice.activity.RoboActionBarActivity;

public class UpdateRunnable implements Runnable {

	/**
	 * Empty when the package lookup fails. isNewVersion then always returns false.
	 */
	private final String					mCurrentVersion;
	/**
	 * Written only when isNewVersion finds a newer version, so it stays empty otherwise.
	 */
	private String							mNewVersion			= "";
	private final RoboActionBarActivity		mActivity;
	private boolean							mIsUpdateAvailable	= false;
	private final Handler					mHandler;
	private final String					mPackageName;

	public UpdateRunnable(final RoboActionBarActivity activity, final Handler handler) {
		mActivity = activity;
		mHandler = handler;
		mPackageName = activity.getPackageName();
		String current_version = "";
		try {
			current_version = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
					0).versionName;
		} catch (PackageManager.NameNotFoundException e) {}
		finally {
			mCurrentVersion = current_version;
		}
	}

	public void start() {
		// Each call starts a separate unmanaged thread, so calling start twice runs two checks and
		// may show two dialogs.
		new Thread(this).start();
	}

	@Override
	public void run() {
		// Runs on the worker thread; the result is handed to the handler so the dialog is shown on
		// the handler's thread, unless the activity has finished or been destroyed meanwhile.
		mIsUpdateAvailable = isUpdateAvailable();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mIsUpdateAvailable && !mActivity.isFinishing() && !mActivity.getSupportFragmentManager().isDestroyed()) {
					showDialog();
				}
			}
		});
	}

	private boolean isUpdateAvailable() {
		final boolean isUpdate = webUpdate();
		if (isUpdate) {
			final String lastVersion = FenrolixApplication.loadStringFromSettings(
					"app_update", mActivity);
			// Suppresses a version the user already answered. For example, store version 2.1 with
			// 2.1 saved returns false.
			if (!mNewVersion.equals(lastVersion))
				return true;
		}
		return false;
	}

	private boolean webUpdate() {
		boolean isNew = false;
		try {
			// Any failure here is caught below and reported as no update. That covers a network
			// error, the 30-second timeout, or a missing element that makes first() return null.
			final String new_version = Jsoup
					.connect(
							"https://play.google.com/store/apps/details?id=" + mPackageName
									+ "&hl=it")
					.timeout(30000)
					.userAgent(
							"Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
					.referrer("http://www.google.com").get()

					.select("div[itemprop=softwareVersion]").first().ownText();
			isNew = isNewVersion(mCurrentVersion, new_version);
		} catch (final Exception e) {}
		return isNew;
	}

	private void showDialog() {
		final UpdateDialog dialog = UpdateDialog.getDialog(new UpdateListener() {
			@Override
			public void onUpdate() {
				// The version is saved before the store opens, so it counts as answered even if
				// the store fails to launch.
				FenrolixApplication.saveToSettings("app_update", mNewVersion);
				mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=" + mPackageName)));
			}

			@Override
			public void onCancel() {
				FenrolixApplication.saveToSettings("app_update", mNewVersion);
			}
		});
		// The activity may have saved its state while the store was checked (the user left it).
		mActivity.getSupportFragmentManager().beginTransaction().add(dialog, "update dialog").commitAllowingStateLoss();
	}

	/**
	 * 
	 * @param local_version_string
	 *            - currently installed app version
	 * @param online_version_string
	 *            - app version on the store
	 * @return true if the store version is newer than the installed one
	 */
	private boolean isNewVersion(final String local_version_string, final String online_version_string) {
		final DefaultArtifactVersion local_version_mvn = new DefaultArtifactVersion(
				local_version_string);
		final DefaultArtifactVersion online_version_mvn = new DefaultArtifactVersion(
				online_version_string);
		boolean isNew;
		// Only a compareTo result of exactly -1 counts as newer.
		if ((local_version_mvn.compareTo(online_version_mvn) == -1)
				&& !local_version_string.equals(""))
			isNew = true;
		else
			isNew = false;
		if (isNew)
			mNewVersion = online_version_mvn.toString();
		return isNew;
	}

}
