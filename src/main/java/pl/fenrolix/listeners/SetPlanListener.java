/*
 * Callback with two argument-free hooks, one for a default plan and one for a custom plan.
 */
package pl.fenrolix.listeners;

public interface SetPlanListener {
    public void onDefaultPlan();
    public void onCustomPlan();
}
