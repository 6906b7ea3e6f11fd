/*
 * Callback with two hooks, one for each WorkoutType value: completed and not completed.
 */
package pl.fenrolix.listeners;

public interface EditWorkoutListener {
    public void onCompleted();
    public void onNotCompleted();
}
