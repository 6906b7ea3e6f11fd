package pl.fenrolix.db.table;

/**
 * CrisisMealTable handles info about user likes and dislikes of crisis meals.
 */
public class CrisisMealTable {

    /**
     * Table name.
     */
    public static final String TABLE_NAME = "crisis_meal_likes";

    /**
     * All table columns list.
     */
    public static final String[] ALL_COLUMNS = new String[] {
            Column.CRISIS_MEAL_ID,
            Column.VALUE
    };

    /**
     * Set of ColumnID containing INT identifier of column.
     */
    public static final class ColumnID {
        /**
         * These indexes match the order of ALL_COLUMNS, so a cursor built from ALL_COLUMNS is read
         * by them; changing either order means changing both.
         */
        public static final int CRISIS_MEAL_ID = 0;
        public static final int VALUE = 1;
    }

    /**
     * Set of columns.
     */
    public static final class Column {
        public static final String CRISIS_MEAL_ID = "id";
        public static final String VALUE = "value";
    }

    /**
     * Private constructor
     */
    private CrisisMealTable() {
    }
}
