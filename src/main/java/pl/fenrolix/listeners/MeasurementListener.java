/*
 * Callback reporting success with a single float measurement value.
 */
package pl.fenrolix.listeners;

public interface MeasurementListener {
    public void onSuccess(float value);
}
