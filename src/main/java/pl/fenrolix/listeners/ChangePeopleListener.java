/*
 * Callback delivering one changed int value; same shape as ChangeValueListener.
 */
package pl.fenrolix.listeners;

public interface ChangePeopleListener {
    public void onValueChange(int value);
}
