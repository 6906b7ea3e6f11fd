package pl.fenrolix.db.table;

public class ItemDoneTable {

    /**
     * Table name.
     */
    public static final String TABLE_NAME = "item_done";

    /**
     * All table columns list.
     */
    public static final String[] ALL_COLUMNS = new String[] {
            Column.FOR_DAY,
            Column.TYPE
    };

    /**
     * Set of ColumnID containing INT identifier of column.
     */
    public static final class ColumnID {
        /**
         * FOR_DAY is 0 and TYPE is 1, their positions in ALL_COLUMNS; cursors queried with that
         * array depend on this, so keep them aligned.
         */
        public static final int FOR_DAY = 0;
        public static final int TYPE = 1;
    }

    /**
     * Set of columns.
     */
    public static final class Column {
        public static final String FOR_DAY = "for_day";
        public static final String TYPE = "type";
    }

    /**
     * Private constructor
     */
    private ItemDoneTable() {
    }

}
