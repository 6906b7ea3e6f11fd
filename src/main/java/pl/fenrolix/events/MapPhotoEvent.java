/*
 * Passes an ImageView reference, set in the constructor, on to whoever reads the event.
 */
package pl.fenrolix.events;

import android.widget.ImageView;

public class MapPhotoEvent {

	private ImageView mImageView;

	public MapPhotoEvent(ImageView imageView) {
		mImageView = imageView;
	}

	public ImageView getImageView() {
		return mImageView;
	}

}
