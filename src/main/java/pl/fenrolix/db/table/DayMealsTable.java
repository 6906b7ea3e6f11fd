package pl.fenrolix.db.table;

public class DayMealsTable {

    /**
     * Table name.
     */
    public static final String TABLE_NAME = "day_meals";

    /**
     * All table columns list.
     */
    public static final String[] ALL_COLUMNS = new String[] {
            DayMealsTable.Column.FOR_DAY,
            DayMealsTable.Column.MEALS
    };

    /**
     * Set of ColumnID containing INT identifier of column.
     */
    public static final class ColumnID {
        /**
         * FOR_DAY and MEALS are 0 and 1, their positions in ALL_COLUMNS; cursors queried with that
         * array rely on this, so keep both aligned.
         */
        public static final int FOR_DAY = 0;
        public static final int MEALS = 1;
    }

    /**
     * Set of columns.
     */
    public static final class Column {
        public static final String FOR_DAY = "for_day";
        public static final String MEALS = "meals";
    }

    /**
     * Private constructor
     */
    private DayMealsTable() {
    }
}
