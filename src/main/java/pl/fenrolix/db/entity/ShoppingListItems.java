/*
 * Holds one day's shopping list as three strings: the day key, the recipes and the snacks, each
 * with a getter and setter.
 */
package pl.fenrolix.db.entity;

public class ShoppingListItems {

    private String mRecipes;
    private String mSnacks;
    private String mForDay;

    /**
     * Arguments come in day, recipes, snacks order, unlike the field declarations, so the day must
     * be passed first.
     */
    public ShoppingListItems(String forDay, String recipes, String snacks) {
        this.mRecipes = recipes;
        this.mSnacks = snacks;
        this.mForDay = forDay;
    }

    public String getRecipes() {
        return mRecipes;
    }

    public void setRecipes(String recipes) {
        this.mRecipes = recipes;
    }

    public String getSnacks() {
        return mSnacks;
    }

    public void setSnacks(String snacks) {
        this.mSnacks = snacks;
    }

    public String getForDay() {
        return mForDay;
    }

    public void setForDay(String forDay) {
        this.mForDay = forDay;
    }
}
