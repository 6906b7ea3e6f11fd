/*
 * Pairs a Meal with a name string; only the constructor sets either of them.
 */
package pl.fenrolix.events;

import pl.fenrolix.net.model.Meal;

public class CrisisMealEvent {

	private Meal mMeal;
	private String mName;

	public CrisisMealEvent(Meal meal, String name) {

		mMeal = meal;
		mName = name;

	}

	public Meal getMeal() {
		return mMeal;
	}

	public String getName() {
		return mName;
	}
}
