package pl.fenrolix.adapters;

/**
 * Enum describing meal type in dashboard item list.
 */
public enum DashboardMealType
{
	/**
	 * Other types of meals, such as additional meal.
	 */
	OTHER,

	/**
	 * Crisis type meal.
	 */
	CRISIS,

	/**
	 * Recommended type meal.
	 */
	RECOMMENDED
}
