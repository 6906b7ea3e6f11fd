/*
 * A single, lazily created instance opens the app's SQLite file through an anonymous
 * SQLiteOpenHelper that creates eight tables on first open. Public methods are synchronized on
 * that instance and go through two private helpers: replace writes a row with insert-or-replace,
 * and query selects rows whose key column equals one value. Day tables hold text per day, while
 * the four like tables map an integer id to a rating value and share one pair of read and write
 * methods. Readers close each cursor in a finally block before returning.
 */
package pl.fenrolix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.db.entity.DayMeals;
import pl.fenrolix.db.entity.DayScenario;
import pl.fenrolix.db.entity.ItemDone;
import pl.fenrolix.db.entity.Like;
import pl.fenrolix.db.entity.ShoppingListItems;
import pl.fenrolix.db.table.ActivityTable;
import pl.fenrolix.db.table.CrisisMealTable;
import pl.fenrolix.db.table.DayMealsTable;
import pl.fenrolix.db.table.DayScenarioTable;
import pl.fenrolix.db.table.IngredientTable;
import pl.fenrolix.db.table.ItemDoneTable;
import pl.fenrolix.db.table.MealTable;
import pl.fenrolix.db.table.ShoppingListItemsTable;
import pl.fenrolix.utils.DateUtils;

/**
 * Local SQLite store of the loaded days, today's done items and the likes of ingredients, meals,
 * crisis meals and activities. Rows of the day
 * tables are keyed by "yyyy-MM-dd"; inserting a day again replaces its row.
 */
public class DatabaseManager {

    /**
     * SQLiteOpenHelper runs onCreate only for a database file that has no schema yet, so an
     * existing file keeps the tables it was created with at this version.
     */
    private static final String DATABASE_NAME = "fenrolix.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Lists all eight tables made in onCreate. clearDatabase empties exactly these, so a table
     * added to onCreate must also be added here to be cleared.
     */
    private static final String[] TABLES = new String[] {
            DayMealsTable.TABLE_NAME,
            DayScenarioTable.TABLE_NAME,
            ItemDoneTable.TABLE_NAME,
            ShoppingListItemsTable.TABLE_NAME,
            IngredientTable.TABLE_NAME,
            MealTable.TABLE_NAME,
            CrisisMealTable.TABLE_NAME,
            ActivityTable.TABLE_NAME
    };

    /**
     * Set once in getInstance, under the class lock.
     */
    private static DatabaseManager sInstance;

    private final SQLiteOpenHelper mHelper;

    /**
     * Building the helper does not open the file; the first getWritableDatabase or
     * getReadableDatabase call opens it and runs onCreate if needed.
     */
    private DatabaseManager(Context context) {
        mHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The day string is the primary key, so each day holds one row that replace
                // overwrites; the scenario and shopping list tables are made the same way.
                db.execSQL("CREATE TABLE " + DayMealsTable.TABLE_NAME + " ("
                        + DayMealsTable.Column.FOR_DAY + " TEXT PRIMARY KEY, "
                        + DayMealsTable.Column.MEALS + " TEXT)");
                db.execSQL("CREATE TABLE " + DayScenarioTable.TABLE_NAME + " ("
                        + DayScenarioTable.Column.FOR_DAY + " TEXT PRIMARY KEY, "
                        + DayScenarioTable.Column.SCENARIO + " TEXT, "
                        + DayScenarioTable.Column.WAKE_UP + " TEXT)");
                // There is no primary key here, but UNIQUE on day and type means a replace with
                // the same pair deletes the old row, leaving at most one row per day and type.
                db.execSQL("CREATE TABLE " + ItemDoneTable.TABLE_NAME + " ("
                        + ItemDoneTable.Column.FOR_DAY + " TEXT, "
                        + ItemDoneTable.Column.TYPE + " TEXT, "
                        + "UNIQUE (" + ItemDoneTable.Column.FOR_DAY + ", " + ItemDoneTable.Column.TYPE + "))");
                db.execSQL("CREATE TABLE " + ShoppingListItemsTable.TABLE_NAME + " ("
                        + ShoppingListItemsTable.Column.FOR_DAY + " TEXT PRIMARY KEY, "
                        + ShoppingListItemsTable.Column.RECIPES + " TEXT, "
                        + ShoppingListItemsTable.Column.SNACKS + " TEXT)");
                db.execSQL("CREATE TABLE " + IngredientTable.TABLE_NAME + " ("
                        + IngredientTable.Column.INGREDIENT_ID + " INTEGER PRIMARY KEY, "
                        + IngredientTable.Column.VALUE + " INTEGER)");
                // These three tables are created with MealTable's column names but read and
                // written through IngredientTable's names and column indices, so the two sets of
                // names must stay equal.
                for (String table : new String[] {MealTable.TABLE_NAME, CrisisMealTable.TABLE_NAME, ActivityTable.TABLE_NAME}) {
                    db.execSQL("CREATE TABLE " + table + " (" + MealTable.Column.MEAL_ID + " INTEGER PRIMARY KEY, "
                            + MealTable.Column.VALUE + " INTEGER)");
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * On first call, creates the instance with the application context rather than any activity's;
     * being synchronized on the class, two threads cannot each build one.
     */
    public static synchronized DatabaseManager getInstance() {
        if (sInstance == null) {
            sInstance = new DatabaseManager(FenrolixApplication.getAppContext());
        }
        return sInstance;
    }

    /**
     * Empties every table.
     */
    public synchronized void clearDatabase() {
        // Deletes every row but keeps the tables, so the next insert works without the helper
        // recreating anything.
        SQLiteDatabase db = mHelper.getWritableDatabase();
        for (String table : TABLES) {
            db.delete(table, null, null);
        }
    }

    public synchronized void insertDayMeals(DayMeals dayMeals) {
        ContentValues values = new ContentValues();
        values.put(DayMealsTable.Column.FOR_DAY, dayMeals.getForDay());
        values.put(DayMealsTable.Column.MEALS, dayMeals.getMeals());
        // A second call with the same day string replaces that day's meals instead of adding
        // another row.
        replace(DayMealsTable.TABLE_NAME, values);
    }

    /**
     * Returns DayMeals.INVALID_INSTANCE when the day has no row.
     */
    public synchronized DayMeals getMealsForDay(String forDay) {
        // The lookup is on the primary key, so the cursor holds at most one row.
        Cursor cursor = query(DayMealsTable.TABLE_NAME, DayMealsTable.ALL_COLUMNS,
                DayMealsTable.Column.FOR_DAY, forDay);
        try {
            if (cursor.moveToFirst()) {
                return new DayMeals(cursor.getString(DayMealsTable.ColumnID.FOR_DAY),
                        cursor.getString(DayMealsTable.ColumnID.MEALS));
            }
            return DayMeals.INVALID_INSTANCE;
        } finally {
            cursor.close();
        }
    }

    public synchronized void insertDayScenario(DayScenario dayScenario) {
        ContentValues values = new ContentValues();
        values.put(DayScenarioTable.Column.FOR_DAY, dayScenario.getForDay());
        values.put(DayScenarioTable.Column.SCENARIO, dayScenario.getScenario());
        values.put(DayScenarioTable.Column.WAKE_UP, dayScenario.getWakeUp());
        replace(DayScenarioTable.TABLE_NAME, values);
    }

    /**
     * Returns null when the day has no row.
     */
    public synchronized DayScenario getScenarioForDay(String forDay) {
        Cursor cursor = query(DayScenarioTable.TABLE_NAME, DayScenarioTable.ALL_COLUMNS,
                DayScenarioTable.Column.FOR_DAY, forDay);
        try {
            if (cursor.moveToFirst()) {
                return new DayScenario(cursor.getString(DayScenarioTable.ColumnID.FOR_DAY),
                        cursor.getString(DayScenarioTable.ColumnID.SCENARIO),
                        cursor.getString(DayScenarioTable.ColumnID.WAKE_UP));
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    public synchronized void insertShoppingListItems(ShoppingListItems items) {
        ContentValues values = new ContentValues();
        values.put(ShoppingListItemsTable.Column.FOR_DAY, items.getForDay());
        values.put(ShoppingListItemsTable.Column.RECIPES, items.getRecipes());
        values.put(ShoppingListItemsTable.Column.SNACKS, items.getSnacks());
        replace(ShoppingListItemsTable.TABLE_NAME, values);
    }

    /**
     * Reads the database directly because the query helper always filters on one key. There is no
     * ORDER BY, so the order is whatever SQLite returns; an empty table gives an empty list.
     */
    public synchronized List<ShoppingListItems> getShoppingListItems() {
        List<ShoppingListItems> list = new ArrayList<>();
        Cursor cursor = mHelper.getReadableDatabase().query(ShoppingListItemsTable.TABLE_NAME,
                ShoppingListItemsTable.ALL_COLUMNS, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                list.add(new ShoppingListItems(cursor.getString(ShoppingListItemsTable.ColumnID.FOR_DAY),
                        cursor.getString(ShoppingListItemsTable.ColumnID.RECIPES),
                        cursor.getString(ShoppingListItemsTable.ColumnID.SNACKS)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Marks an item of today as done; a second insert of the same type changes nothing.
     */
    public synchronized void insertItemDone(String type) {
        ContentValues values = new ContentValues();
        // The day is taken from DateUtils.getCurrentDate at call time, so only today's items can
        // be marked, while getItemsDoneForDay can read any day.
        values.put(ItemDoneTable.Column.FOR_DAY, DateUtils.getCurrentDate());
        values.put(ItemDoneTable.Column.TYPE, type);
        replace(ItemDoneTable.TABLE_NAME, values);
    }

    public synchronized void deleteItemDone(String type) {
        // Removes only today's row of this type; when no such row exists, the delete changes
        // nothing.
        mHelper.getWritableDatabase().delete(ItemDoneTable.TABLE_NAME,
                ItemDoneTable.Column.FOR_DAY + " = ? AND " + ItemDoneTable.Column.TYPE + " = ?",
                new String[] {DateUtils.getCurrentDate(), type});
    }

    public synchronized List<ItemDone> getItemsDoneForDay(String forDay) {
        List<ItemDone> list = new ArrayList<>();
        // Each done type of the day becomes one ItemDone; a day without any gives an empty list.
        Cursor cursor = query(ItemDoneTable.TABLE_NAME, ItemDoneTable.ALL_COLUMNS,
                ItemDoneTable.Column.FOR_DAY, forDay);
        try {
            while (cursor.moveToNext()) {
                list.add(new ItemDone(cursor.getString(ItemDoneTable.ColumnID.FOR_DAY),
                        cursor.getString(ItemDoneTable.ColumnID.TYPE)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Returns Like.INVALID_LIKE when nothing is stored for the ingredient.
     */
    public synchronized Like getFromIngredientTable(int ingredientId) {
        return getLike(IngredientTable.TABLE_NAME, ingredientId);
    }

    public synchronized void insertIngredientLike(Like like) {
        insertLike(IngredientTable.TABLE_NAME, like);
    }

    /**
     * Returns Like.INVALID_LIKE when nothing is stored for the meal.
     */
    public synchronized Like getFromMealTable(int mealId) {
        return getLike(MealTable.TABLE_NAME, mealId);
    }

    public synchronized void insertMealLike(Like like) {
        insertLike(MealTable.TABLE_NAME, like);
    }

    /**
     * Returns Like.INVALID_LIKE when nothing is stored for the crisis meal.
     */
    public synchronized Like getFromCrisisMealTable(int crisisMealId) {
        return getLike(CrisisMealTable.TABLE_NAME, crisisMealId);
    }

    public synchronized void insertCrisisMealLike(Like like) {
        insertLike(CrisisMealTable.TABLE_NAME, like);
    }

    /**
     * Returns Like.INVALID_LIKE when nothing is stored for the activity.
     */
    public synchronized Like getFromActivityTable(int activityId) {
        return getLike(ActivityTable.TABLE_NAME, activityId);
    }

    public synchronized void insertActivityLike(Like like) {
        insertLike(ActivityTable.TABLE_NAME, like);
    }

    /**
     * The like tables share one shape: an id column and a value column.
     */
    private Like getLike(String table, int id) {
        // The id travels as a string selection argument; the INTEGER column's affinity lets it
        // match the stored number, so id 12 finds the row stored for 12.
        Cursor cursor = query(table, IngredientTable.ALL_COLUMNS, IngredientTable.Column.INGREDIENT_ID, String.valueOf(id));
        try {
            if (cursor.moveToFirst()) {
                // The ColumnID indices assume the order of IngredientTable.ALL_COLUMNS, which is
                // also the column list queried above.
                return new Like(cursor.getInt(IngredientTable.ColumnID.INGREDIENT_ID),
                        cursor.getInt(IngredientTable.ColumnID.VALUE));
            }
            return Like.INVALID_LIKE;
        } finally {
            cursor.close();
        }
    }

    private void insertLike(String table, Like like) {
        ContentValues values = new ContentValues();
        // The id is the primary key, so rating meal 12 with 2 and later with 1 leaves one row
        // holding 1.
        values.put(IngredientTable.Column.INGREDIENT_ID, like.getId());
        values.put(IngredientTable.Column.VALUE, like.getValue());
        replace(table, values);
    }

    /**
     * Not synchronized itself, like getLike, insertLike and query, but every caller is a
     * synchronized public method, so each runs under the instance lock.
     */
    private void replace(String table, ContentValues values) {
        // On a primary key or UNIQUE conflict, SQLite deletes the existing row and inserts the new
        // one; the returned row id is not used.
        mHelper.getWritableDatabase().insertWithOnConflict(table, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Matches one column against one value passed as a bound argument rather than built into the
     * SQL text. Callers must close the returned cursor, and each does so in a finally block.
     */
    private Cursor query(String table, String[] columns, String keyColumn, String key) {
        return mHelper.getReadableDatabase().query(table, columns, keyColumn + " = ?",
                new String[] {key}, null, null, null);
    }
}
