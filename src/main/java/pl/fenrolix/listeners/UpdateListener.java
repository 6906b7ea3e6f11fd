/*
 * Callback with two argument-free hooks, one to go ahead with an update and one to cancel it.
 */
package pl.fenrolix.listeners;

public interface UpdateListener {
    public void onUpdate();
    public void onCancel();
}
