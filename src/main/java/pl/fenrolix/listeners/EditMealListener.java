/*
 * Callback with one hook per meal outcome; the three eaten hooks carry an on-time flag and a final
 * date string, and the other-meal hook also carries a comment.
 */
package pl.fenrolix.listeners;

public interface EditMealListener {

    public void eatRecommendedMeal(boolean onTime, String finalDate);
    public void eatCrisisMeal(boolean onTime, String finalDate);
    public void eatOtherMeal(String comment, boolean onTime, String finalDate);
    public void eatNothingMeal();
}
