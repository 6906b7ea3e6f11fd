package pl.fenrolix.adapters;

/**
 * Enum declaring position of dashboard item relative to current time.
 */
public enum DashboardItemType
{
	/**
	 * Before current time.
	 */
	BEFORE,
	/**
	 * Current time.
	 */
	PRESENT,
	/**
	 * After current time.
	 */
	AFTER,
}
