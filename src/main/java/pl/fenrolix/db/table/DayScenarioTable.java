package pl.fenrolix.db.table;

public class DayScenarioTable {

    /**
     * Table name.
     */
    public static final String TABLE_NAME = "day_scenario";

    /**
     * All table columns list.
     */
    public static final String[] ALL_COLUMNS = new String[] {
            Column.FOR_DAY,
            Column.SCENARIO,
            Column.WAKE_UP
    };

    /**
     * Set of ColumnID containing INT identifier of column.
     */
    public static final class ColumnID {
        /**
         * FOR_DAY, SCENARIO and WAKE_UP are 0, 1 and 2, matching their positions in ALL_COLUMNS;
         * cursors queried with ALL_COLUMNS are read by these indexes, so reorder both together.
         */
        public static final int FOR_DAY = 0;
        public static final int SCENARIO = 1;
        public static final int WAKE_UP = 2;
    }

    /**
     * Set of columns.
     */
    public static final class Column {
        public static final String FOR_DAY = "for_day";
        public static final String SCENARIO = "scenario";
        public static final String WAKE_UP = "wake_up";
    }

    /**
     * Private constructor
     */
    private DayScenarioTable() {
    }
}
