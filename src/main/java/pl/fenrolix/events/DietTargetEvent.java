/*
 * Carries a single target string that only the constructor sets.
 */
package pl.fenrolix.events;

public class DietTargetEvent {

	private String mTarget;

	public DietTargetEvent(String target) {

		mTarget = target;

	}

	public String getTarget() {
		return mTarget;
	}
}
