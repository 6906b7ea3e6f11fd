/*
 * Callback with a single argument-free success hook, onSuccess.
 */
package pl.fenrolix.listeners;

public interface DailyPlanListener {
    public void onSuccess();
}
