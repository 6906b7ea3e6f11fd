/*
 * Carries a list position and an id together; both are fixed when the event is constructed.
 */
package pl.fenrolix.events;

public class ItemSwapEvent {

	private int mPosition;
	private int mId;

	public ItemSwapEvent(int position, int id) {

		mPosition = position;
		mId = id;

	}

	public  int getPosition() {

		return mPosition;

	}

	public int getId() {

		return mId;

	}

}
