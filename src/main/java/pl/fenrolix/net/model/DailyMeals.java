/*
 * Gson model of a day's meals, one nullable Meal per slot, keyed by the ScenarioMealType strings.
 * getMeal picks one slot by type; getMealIds and getShoppingListItems collect the non-null slots
 * and join their values with dashes into compact strings, and the second feeds a ShoppingListItems
 * built for a given date. The two collectors use different slot sets, so adding a slot means
 * updating getMeal and both lists.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import pl.fenrolix.db.entity.ShoppingListItems;
import pl.fenrolix.net.enums.ScenarioMealType;

public class DailyMeals implements Serializable {
    @SerializedName("afternoon_snack")
    private Meal mAfternoonSnack;

    @SerializedName("appetizer")
    private Meal mAppetizer;

    @SerializedName("appetizer1")
    private Meal mAppetizer1;

    @SerializedName("breakfast")
    private Meal mBreakfast;

    @SerializedName("brunch")
    private Meal mBrunch;

    @SerializedName("crisis_meal")
    private Meal mCrisisMeal;

    @SerializedName("dinner")
    private Meal mDinner;

    @SerializedName("lunch")
    private Meal mLunch;

    /**
     * The ternary chain compares against each slot in turn; any type not listed, WORKOUT or null,
     * falls through and returns mLunch. The result is null when that slot was absent from the
     * JSON.
     */
    public Meal getMeal(ScenarioMealType type) {
        return type==ScenarioMealType.AFTERNOON_SNACK ? mAfternoonSnack :
                type==ScenarioMealType.APPETIZER ? mAppetizer :
                        type==ScenarioMealType.APPETIZER1 ? mAppetizer1 :
                                type==ScenarioMealType.BREAKFAST ? mBreakfast :
                                        type==ScenarioMealType.BRUNCH ? mBrunch :
                                                type==ScenarioMealType.CRISIS_MEAL ? mCrisisMeal :
                                                        type==ScenarioMealType.DINNER ? mDinner : mLunch;
    }

    /**
     * Joins the ids of non-null meals in a fixed order: afternoon snack, breakfast, brunch,
     * crisis, dinner, lunch, appetizer, appetizer1. With only breakfast id 3 and lunch id 8 the
     * result is '3-8', and with no meals it is empty.
     */
    public String getMealIds() {
        ArrayList<Meal> meals = new ArrayList<>();
        if(mAfternoonSnack!=null) {
            meals.add(mAfternoonSnack);
        }
        if(mBreakfast!=null) {
            meals.add(mBreakfast);
        }
        if(mBrunch!=null) {
            meals.add(mBrunch);
        }
        if(mCrisisMeal!=null) {
            meals.add(mCrisisMeal);
        }
        if(mDinner!=null) {
            meals.add(mDinner);
        }
        if(mLunch!=null) {
            meals.add(mLunch);
        }
        if(mAppetizer!=null) {
            meals.add(mAppetizer);
        }
        if(mAppetizer1!=null) {
            meals.add(mAppetizer1);
        }

        String result = "";

        int size = meals.size();

        for(int i=0;i<size;++i) {
            result += meals.get(i).getId();
            if(i!=size-1) {
                result += "-";
            }
        }
        return result;
    }

    /**
     * Unlike getMealIds, it leaves out the crisis meal. Each recipe of the collected meals becomes
     * cookletId_portions and each snack becomes its id, and each list is joined by dashes: recipe
     * 12 with 2 portions and recipe 40 with 1 give '12_2-40_1'.
     */
    public ShoppingListItems getShoppingListItems(String date) {
        ArrayList<Meal> meals = new ArrayList<>();
        if(mAfternoonSnack!=null) {
            meals.add(mAfternoonSnack);
        }
        if(mBreakfast!=null) {
            meals.add(mBreakfast);
        }
        if(mBrunch!=null) {
            meals.add(mBrunch);
        }
        if(mDinner!=null) {
            meals.add(mDinner);
        }
        if(mLunch!=null) {
            meals.add(mLunch);
        }
        if(mAppetizer!=null) {
            meals.add(mAppetizer);
        }
        if(mAppetizer1!=null) {
            meals.add(mAppetizer1);
        }

        int size = meals.size();

        // Parallel lists: index i of recipeIds pairs with index i of recipeWisePortions when the
        // string is built.
        ArrayList<Integer> recipeIds = new ArrayList<>();
        ArrayList<Integer> recipeWisePortions = new ArrayList<>();
        ArrayList<Integer> snackIds = new ArrayList<>();

        for(int i=0;i<size;++i) {
            Recipe[] recipeArray = meals.get(i).getRecipes();
            Snack[] snackArray = meals.get(i).getSnacks();

            for(Recipe item : recipeArray) {
                recipeIds.add(item.getCookletId());
                recipeWisePortions.add(item.getWiseRecipePortions());
            }

            for(Snack item : snackArray) {
                snackIds.add(item.getId());
            }
        }

        String recipes = "";
        int recipeSize = recipeIds.size();
        for(int i=0;i<recipeSize;++i) {
            recipes += String.valueOf(recipeIds.get(i)) + "_" + String.valueOf(recipeWisePortions.get(i));
            if(i!=recipeSize-1) {
                recipes += "-";
            }
        }

        String snacks = "";
        int snackSize = snackIds.size();
        for(int i=0;i<snackSize;++i) {
            snacks += String.valueOf(snackIds.get(i));
            if(i!=snackSize-1) {
                snacks += "-";
            }
        }

        return new ShoppingListItems(date, recipes, snacks);
    }
}
