/*
 * Holds the app's custom permission name as a constant under a nested permission class.
 */
package pl.fenrolix;

public final class Manifest
{
	public final static class permission
	{
		public final static String C2D_MESSAGE = "pl.fenrolix.permission.C2D_MESSAGE";
	}
}
