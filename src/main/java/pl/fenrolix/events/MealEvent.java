/*
 * Bundles a Meal with name, type and label strings; the constructor sets all four, and getters
 * expose them with no setters.
 */
package pl.fenrolix.events;

import pl.fenrolix.net.model.Meal;

public class MealEvent {

	private Meal mMeal;
	private String mName;
	private String mType;
	private String mLabel;

	public MealEvent(Meal meal, String name, String type, String label) {

		mMeal = meal;
		mName = name;
		mType = type;
		mLabel = label;

	}

	public Meal getMeal() {
		return mMeal;
	}

	public String getName() {
		return mName;
	}

	public String getType() {
		return mType;
	}

	public String getLabel() {
		return mLabel;
	}

}
