/*
 * Callback delivering one changed int value through onValueChange.
 */
package pl.fenrolix.listeners;

public interface ChangeValueListener {
    public void onValueChange(int value);
}
