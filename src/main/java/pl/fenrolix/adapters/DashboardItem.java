package pl.fenrolix.adapters;

import android.support.annotation.NonNull;

import pl.fenrolix.net.enums.ScenarioMealStatus;
import pl.fenrolix.net.enums.ScenarioMealType;
import pl.fenrolix.net.model.Workout;

/**
 * Model class hosting all data required to display proper dashboard item.
 */
public class DashboardItem implements Comparable
{
	/**
	 * Minutes from the start of the day. This is the sort key in compareTo.
	 */
	private int mOffset;
	/**
	 * Stays 0 until setCorrectOffset is called.
	 */
	private int mCorrectOffset;
	private String mName;
	private String mDescription;
	private ScenarioMealStatus mMealStatus;
	private ScenarioMealType mMealType;
	private ScenarioMealType mMealLabel;
	private Workout mWorkout;

	private boolean mIsWorkout;
	private boolean mIsNext;
	private boolean mIsChosen;

	private boolean mIsWakeUp;
	private boolean mIsWakeUpAdjustPossible;

	/**
	 * DashboardItem class constructor.
	 * @param offset Offset from day start in minutes.
	 * @param name Name which is to be displayed.
	 * @param isWorkout - true if item describes workout.
	 */
	public DashboardItem(int offset, String name, boolean isWorkout)
	{
		// Every field not set here stays null or false until its setter is called.
		mOffset = offset;
		mName = name;
		mIsWorkout = isWorkout;
	}

	/**
	 * Sets correct offset (offset that item would have if all prior items were accurate).
	 * @param correctOffset Correct offset.
	 */
	public void setCorrectOffset(int correctOffset)
	{
		mCorrectOffset = correctOffset;
	}

	/**
	 * Returns correct offset of item.
	 */
	public int getCorrectOffset()
	{
		return mCorrectOffset;
	}

	/**
	 * Return true if item describes workout, false otherwise.
	 */
	public boolean isWorkout(){ return mIsWorkout; }

	/**
	 * Returns name of item.
	 */
	public String getName(){ return mName; }

	/**
	 * Returns duration (minutes) from day beginning.
	 */
	public int getOffset(){ return mOffset; }

	/**
	 * Returns workout type.
	 */
	public Workout getWorkout(){ return mWorkout; }

	/**
	 * Sets workout type for workout item.
	 */
	public void setWorkout(Workout workout){ mWorkout = workout; }

	/**
	 * Returns meal status.
	 */
	public ScenarioMealStatus getMealStatus(){ return mMealStatus; }

	/**
	 * Sets meal status.
	 */
	public void setMealStatus(ScenarioMealStatus status){ mMealStatus = status; }

	/**
	 * Returns ScenarioMealType of meal item.
	 */
	public ScenarioMealType getMealType(){ return mMealType; }

	/**
	 * Returns true if item describes next action.
	 */
	public boolean isNext(){ return mIsNext; }

	/**
	 * Sets if item describes next action or not.
	 */
	public void setIsNext(boolean isNext){ this.mIsNext = isNext; }

	/**
	 * Checks if item describes meal that was chosen to enter with.
	 */
	public boolean isChosen(){ return mIsChosen; }

	/**
	 * Sets if item describes meal that was chosen to enter with.
	 */
	public void setIsChosen(boolean isChosen) { this.mIsChosen = isChosen; }

	/**
	 * Sets meal type.
	 */
	public void setMealType(ScenarioMealType mealType){ mMealType = mealType; }

	/**
	 * Returns description of item.
	 */
	public String getDescription(){ return mDescription; }

	/**
	 * Sets description of item.
	 */
	public void setDescription(String description){ mDescription = description; }

	/**
	 * Returns meal label type.
	 */
	public ScenarioMealType getMealLabel(){ return mMealLabel; }

	/**
	 * Sets meal label type.
	 */
	public void setMealLabel(ScenarioMealType mealLabel){ this.mMealLabel = mealLabel; }

	/**
	 * Sets if item is of type wake up.
	 */
	public void setIsWakeUp(boolean isWakeUp)
	{
		this.mIsWakeUp = isWakeUp;
	}

	/**
	 * Gets if item is of type wake up.
	 */
	public boolean isWakeUp()
	{
		return mIsWakeUp;
	}

	/**
	 * Sets if user can adjust wake up.
	 */
	public void setIsWakeUpAdjustPossible(boolean isWakeUpAdjustPossible)
	{
		this.mIsWakeUpAdjustPossible = isWakeUpAdjustPossible;
	}

	/**
	 * Gets if user can adjust wake up.
	 */
	public boolean isWakeUpAdjustPossible()
	{
		return mIsWakeUpAdjustPossible;
	}

	/**
	 * Orders items by ascending offset; equal offsets compare as 0. With offsets 30 and 45, the
	 * first item returns -1. Comparing instead of subtracting means no int overflow. Any argument
	 * that is not a DashboardItem throws ClassCastException.
	 */
	@Override
	public int compareTo(@NonNull Object another)
	{
		DashboardItem anotherItem = (DashboardItem)another;
		return anotherItem.getOffset() > this.getOffset() ? -1 : anotherItem.getOffset() == this.getOffset() ? 0 : 1;
	}
}
