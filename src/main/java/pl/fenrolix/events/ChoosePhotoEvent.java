/*
 * Carries whether the photo should come from the camera, set once by the constructor.
 */
package pl.fenrolix.events;

public class ChoosePhotoEvent {

	private boolean mIsFromCamera;

	public ChoosePhotoEvent(boolean isFromCamera) {

		mIsFromCamera = isFromCamera;

	}

	public boolean isFromCamera() {

		return mIsFromCamera;

	}

}
