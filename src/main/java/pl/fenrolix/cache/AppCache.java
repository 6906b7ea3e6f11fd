/*
 * Holds the last loaded week of days, user, archive months, archive years and shopping list in
 * memory for the whole process. Every value lives in a static field, so all AppCache instances,
 * not just the one from getInstance, read and write the same data. Getters return null until the
 * matching setter runs or after onDestroy, and setters store the given reference itself.
 */
package pl.fenrolix.cache;

import java.util.ArrayList;

import pl.fenrolix.net.model.ArchiveMonth;
import pl.fenrolix.net.model.CurrentDay;
import pl.fenrolix.net.model.ShoppingList;
import pl.fenrolix.net.model.User;

public class AppCache {

    private static AppCache sInstance;
    private static CurrentDay[] sSevenDays;
    private static User sUser;
    private static ArrayList<ArchiveMonth> sMonths;
    private static ArrayList<ArrayList<ArchiveMonth>> sYears;
    private static ShoppingList sShoppingList;

    /**
     * Creates the single instance on first call.
     */
    public static AppCache getInstance() {
        if (null == sInstance) {
            sInstance = new AppCache();
        }

        return sInstance;
    }

    public CurrentDay[] getSevenDays() {
        return sSevenDays;
    }

    public void setSevenDays(CurrentDay[] seven) {
        sSevenDays = seven;
    }

    public User getUser() {
        return sUser;
    }

    public void setUser(User user) {
        sUser = user;
    }

    public ArrayList<ArchiveMonth> getMonths() {
        return sMonths;
    }

    public void setMonths(ArrayList<ArchiveMonth> months) {
        sMonths = months;
    }

    public ArrayList<ArrayList<ArchiveMonth>> getYears() {
        return sYears;
    }

    public void setYears(ArrayList<ArrayList<ArchiveMonth>> years) {
        sYears = years;
    }

    public void setShoppingList(ShoppingList shoppingList) {
        sShoppingList = shoppingList;
    }

    public ShoppingList getShoppingList() {
        return sShoppingList;
    }

    /**
     * Drops every cached reference so the next reads return null until the data is set again.
     */
    public void onDestroy() {
        sSevenDays = null;
        sUser = null;
        sMonths = null;
        sYears = null;
        sShoppingList = null;
    }
}
