/*
 * Pairs a WorkoutActivity with a name string; both are assigned only in the constructor and read
 * back through getters, with nothing to change them later.
 */
package pl.fenrolix.events;

import pl.fenrolix.net.model.WorkoutActivity;

public class WorkoutEvent {

	private WorkoutActivity mWorkoutActivity;
	private String mName;

	public WorkoutEvent(WorkoutActivity workoutActivity, String name) {

		mWorkoutActivity = workoutActivity;
		mName = name;

	}

	public WorkoutActivity getWorkoutActivity() {
		return mWorkoutActivity;
	}

	public String getName() {
		return mName;
	}

}
