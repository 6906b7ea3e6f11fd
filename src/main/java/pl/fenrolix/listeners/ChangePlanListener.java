/*
 * Callback passing a Scenario, a keep-recommended-meals flag and a plan name when a plan changes.
 */
package pl.fenrolix.listeners;

import pl.fenrolix.net.model.Scenario;

public interface ChangePlanListener {
    public void onChange(Scenario scenario, boolean keepRecommendedMeals, String planName);
}
