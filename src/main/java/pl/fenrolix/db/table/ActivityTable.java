package pl.fenrolix.db.table;

/**
 * ActivityTable handles info about user likes and dislikes of activity.
 */
public class ActivityTable {

    /**
     * Table name.
     */
    public static final String TABLE_NAME = "activity_likes";

    /**
     * All table columns list.
     */
    public static final String[] ALL_COLUMNS = new String[] {
            Column.ACTIVITY_ID,
            Column.VALUE
    };

    /**
     * Set of ColumnID containing INT identifier of column.
     */
    public static final class ColumnID {
        /**
         * Each ID is the position of its column in ALL_COLUMNS, so a cursor queried with
         * ALL_COLUMNS can be read by these; reorder both together.
         */
        public static final int ACTIVITY_ID = 0;
        public static final int VALUE = 1;
    }

    /**
     * Set of columns.
     */
    public static final class Column {
        public static final String ACTIVITY_ID = "id";
        public static final String VALUE = "value";
    }

    /**
     * Private constructor
     */
    private ActivityTable() {
    }
}
