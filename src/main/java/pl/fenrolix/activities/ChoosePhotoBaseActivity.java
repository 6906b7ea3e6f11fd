/*
 * Lets a user pick a profile photo from the camera or the gallery, shrink it, and show it in
 * several image views. A ChoosePhotoEvent from the event bus picks the source: the camera path
 * calls initializeTempImageFile and then startCamera, and the gallery path calls startGallery.
 * Both paths start another activity with a request code. Subclasses supply the target views, each
 * with an optional transform, through getImageViewsMap, and they get the final file through
 * handleLoadedFile. A picked Uri is centre-cropped to an mSize square on a background thread,
 * written as PNG to app storage, and then shown by loadIntoImageViews, which posts a
 * PhotoLoadedEvent as each view finishes.
 */
package pl.fenrolix.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.common.base.Optional;
import com.google.common.eventbus.Subscribe;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import pl.fenrolix.R;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.dialogs.ChoosePhotoDialog;
import pl.fenrolix.events.ChoosePhotoEvent;
import pl.fenrolix.events.PhotoLoadedEvent;
import pl.fenrolix.utils.ImageUtils;

public abstract class ChoosePhotoBaseActivity extends RoboEventToolbarActivity
{
	/**
	 * Request codes passed to startActivityForResult, so the camera result and the gallery pick
	 * can be told apart.
	 */
	protected static final int REQUEST_CAMERA = 100;
	protected static final int REQUEST_GALLERY = 101;

	/**
	 * File the camera app writes its photo into; initializeTempImageFile must set it before
	 * startCamera reads it.
	 */
	protected File mImageTempFile;
	/**
	 * Edge length in pixels for decoded and cropped photos, taken from the avatar size dimension.
	 * Both initializeTempImageFile and startGallery set it, so either path has it before any load.
	 */
	protected int mSize;

	protected void initializeTempImageFile() {
		// A random UUID names each temp file, so every camera request gets a fresh file in a
		// Fenrolix folder on external storage. mkdirs creates that folder if it is not there.
		mImageTempFile = new File(Environment.getExternalStorageDirectory(), "Fenrolix/"+UUID.randomUUID().toString());
		mImageTempFile.getParentFile().mkdirs();
		mSize = (int) getResources().getDimension(R.dimen.profile_avatar_size);
	}

	protected void startCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera app write the full image into mImageTempFile instead of
		// returning a thumbnail.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mImageTempFile));
		// hint the camera app to open the front-facing camera
		intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	protected void startGallery() {
		mSize = (int) getResources().getDimension(R.dimen.profile_avatar_size);
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_PICK);
		// The chooser lets the user pick which app handles the image pick.
		startActivityForResult(Intent.createChooser(intent, "choose image"), REQUEST_GALLERY);
	}

	/**
	 * Decodes the file pre-scaled for mSize off the main thread, saves its path to settings,
	 * re-encodes it as PNG bytes, and hands those bytes to Glide for each view. An absent
	 * Optional, from a failed decode or an IOException, leaves the views unchanged.
	 */
	protected void loadSelectedPhoto(@NonNull final File file) {
			AsyncTask<Void, Void, Optional<byte[]>> loadTask = new AsyncTask<Void, Void, Optional<byte[]>>()
			{
				@Override
				protected Optional<byte[]> doInBackground(Void... params) {
					try {
						Optional<Bitmap> bmp = ImageUtils.loadPreScaledBitmap(file, mSize);
						if (bmp.isPresent()) {
							FenrolixApplication.saveToSettings("profile_avatar_file",file.getAbsolutePath());
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							// PNG is lossless, so compress ignores the quality value here.
							bmp.get().compress(Bitmap.CompressFormat.PNG, 100, stream);
							return Optional.fromNullable(stream.toByteArray());
						} else {
							return Optional.fromNullable(null);
						}
					} catch (IOException e) {
						return Optional.fromNullable(null);
					}
				}
				@Override
				protected void onPostExecute(@NonNull Optional<byte[]> bitmapOptional) {

					if (bitmapOptional.isPresent()) {
						// A null transformation in the map means that view gets the image without
						// any transform.
						Map<ImageView, Transformation<Bitmap>> map = getImageViewsMap();
						for (final ImageView imgv : map.keySet()) {
							try {
								if(map.get(imgv)!=null)
								{
									Glide.with(ChoosePhotoBaseActivity.this)
											.load(bitmapOptional.get())
											.bitmapTransform(map.get(imgv))
											.into(new GlideDrawableImageViewTarget(imgv){
												@Override
												public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
													// Calling super first puts the drawable on the view,
													// and only then does the fade-in start. One
													// PhotoLoadedEvent is posted per view, so listeners
													// can get several for a single photo.
													super.onResourceReady(resource, animation);
													final Animation fadeInAnimation = AnimationUtils.loadAnimation(FenrolixApplication.getAppContext(), R.anim.image_anim);
													imgv.startAnimation(fadeInAnimation);
													FenrolixApplication.getEventBus().post(new PhotoLoadedEvent());
												}
											});
								}
								else
								{
									Glide.with(ChoosePhotoBaseActivity.this)
											.load(bitmapOptional.get())
											.into(new GlideDrawableImageViewTarget(imgv){
												@Override
												public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
													super.onResourceReady(resource, animation);
													final Animation fadeInAnimation = AnimationUtils.loadAnimation(FenrolixApplication.getAppContext(), R.anim.image_anim);
													imgv.startAnimation(fadeInAnimation);
													FenrolixApplication.getEventBus().post(new PhotoLoadedEvent());
												}
											});
								}
							}
							catch(IllegalArgumentException e)
							{

							}
						}
					}
				}
			};

		loadTask.execute();
	}

	/**
	 * Shows the source-picking dialog under the fragment tag "choose photo".
	 */
	protected void selectSource() {
		final FragmentManager fm = getSupportFragmentManager();

		ChoosePhotoDialog dialog = new ChoosePhotoDialog();
		dialog.show(fm, "choose photo");
	}

	/**
	 * Starts a Glide load of f into every mapped view, then calls handleLoadedFile at once,
	 * without waiting for those asynchronous loads to finish.
	 */
	protected void loadIntoImageViews(@NonNull File f) {
		Map<ImageView, Transformation<Bitmap>> map = getImageViewsMap();
		for (final ImageView imgv : map.keySet()) {
			try {
				if (map.get(imgv) != null) {

					Glide.with(this)
							.load(f)
							.bitmapTransform(map.get(imgv))
							.into(new GlideDrawableImageViewTarget(imgv){
								@Override
								public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
									super.onResourceReady(resource, animation);
									final Animation fadeInAnimation = AnimationUtils.loadAnimation(FenrolixApplication.getAppContext(), R.anim.image_anim);
									imgv.startAnimation(fadeInAnimation);
									FenrolixApplication.getEventBus().post(new PhotoLoadedEvent());
								}
							});
				} else {
					Glide.with(this)
							.load(f)
							.into(new GlideDrawableImageViewTarget(imgv){
								@Override
								public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
									super.onResourceReady(resource, animation);
									final Animation fadeInAnimation = AnimationUtils.loadAnimation(FenrolixApplication.getAppContext(), R.anim.image_anim);
									imgv.startAnimation(fadeInAnimation);
									FenrolixApplication.getEventBus().post(new PhotoLoadedEvent());
								}
							});
				}
			}
			catch(IllegalArgumentException e)
			{

			}
		}

		handleLoadedFile(f);
	}

	/**
	 * Glide fetches the Uri as a centre-cropped mSize by mSize bitmap encoded as bytes. get blocks
	 * until that finishes, which is why it runs in doInBackground.
	 */
	protected void loadFromUriAndExecuteHandleLoadedFile(final Uri fileUri) {
		AsyncTask<Void, Void, File> saveTask = new AsyncTask<Void, Void, File>() {
			@Override
			protected File doInBackground(Void... voids) {
				File f = null;
				try {
					byte[] bmpData = Glide.with(ChoosePhotoBaseActivity.this)
							.load(fileUri.toString()).asBitmap()
							.toBytes().centerCrop()
							.into(mSize, mSize)
							.get();

					// A failure in decode or compress returns null, so no empty or partial file is
					// handled.
					f = new File(getFilesDir(), UUID.randomUUID().toString());

					// Decodes the bytes back into a Bitmap so it can be written as PNG under a
					// random name in getFilesDir.
					Bitmap bmp = BitmapFactory.decodeByteArray(bmpData, 0, bmpData.length);
					FileOutputStream out = new FileOutputStream(f);
					boolean written = bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
					if (!written) {
						f = null;
					}
				} catch (Exception ignored) {
					f = null;
				}

				return f;
			}

			@Override
			protected void onPostExecute(@Nullable File f) {
				if (f != null) {
					// loadIntoImageViews also calls handleLoadedFile.
					loadIntoImageViews(f);
				}
			}
		};

		saveTask.execute();
	}

	/**
	 * Subclasses return each target view mapped to its bitmap transformation or to null. The map
	 * is fetched again on every load.
	 */
	@NonNull
	protected abstract Map<ImageView, Transformation<Bitmap>> getImageViewsMap();

	/**
	 * Called with the file after its loads into the views have been started.
	 */
	protected abstract void handleLoadedFile(@NonNull File f);

	/**
	 * The event bus calls this when a ChoosePhotoEvent is posted, but only if this object is
	 * registered on that bus.
	 */
	@Subscribe
	public void onChoosePhotoEventReceived(@NonNull ChoosePhotoEvent event) {
		if (event.isFromCamera()) {
			initializeTempImageFile();
			startCamera();
		} else {
			startGallery();
		}
	}
}
