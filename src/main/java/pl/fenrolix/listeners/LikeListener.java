/*
 * Callback with three argument-free hooks: like, dislike and neutral.
 */
package pl.fenrolix.listeners;

public interface LikeListener {
    public void onLike();
    public void onDislike();
    public void onNeutral();
}
