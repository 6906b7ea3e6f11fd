package pl.fenrolix.db.table;

public class ShoppingListItemsTable {

    /**
     * Table name.
     */
    public static final String TABLE_NAME = "shopping_list_items";

    /**
     * All table columns list.
     */
    public static final String[] ALL_COLUMNS = new String[] {
            Column.FOR_DAY,
            Column.RECIPES,
            Column.SNACKS
    };

    /**
     * Set of ColumnID containing INT identifier of column.
     */
    public static final class ColumnID {
        /**
         * FOR_DAY, RECIPES and SNACKS are 0, 1 and 2, matching their positions in ALL_COLUMNS;
         * cursors queried with ALL_COLUMNS are read by these indexes, so reorder both together.
         */
        public static final int FOR_DAY = 0;
        public static final int RECIPES = 1;
        public static final int SNACKS = 2;
    }

    /**
     * Set of columns.
     */
    public static final class Column {
        public static final String FOR_DAY = "for_day";
        public static final String RECIPES = "recipes";
        public static final String SNACKS = "snacks";
    }

    /**
     * Private constructor
     */
    private ShoppingListItemsTable() {
    }
}
