/*
 * Callback with one no-argument hook, onAccept, that passes no data to the implementer.
 */
package pl.fenrolix.listeners;

public interface AcceptListener {
    public void onAccept();
}
