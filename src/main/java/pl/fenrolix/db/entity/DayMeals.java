/*
 * Holds one day's meals as two strings, a day key and a meals value, each read and replaced
 * through a getter and setter.
 */
package pl.fenrolix.db.entity;

public class DayMeals {

    /**
     * A single shared instance; because the setters change it in place, calling them on it changes
     * what every holder of this field sees.
     */
    public static DayMeals INVALID_INSTANCE = new DayMeals("", "");

    private String mForDay;
    private String mMeals;

    public DayMeals(String forDay, String meals) {
        this.mForDay = forDay;
        this.mMeals = meals;
    }

    public String getForDay() {
        return mForDay;
    }

    public void setForDay(String forDay) {
        this.mForDay = forDay;
    }

    public String getMeals() {
        return mMeals;
    }

    public void setMeals(String meals) {
        this.mMeals = meals;
    }
}
