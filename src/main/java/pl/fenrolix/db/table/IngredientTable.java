package pl.fenrolix.db.table;

/**
 * IngredientTable handles info about user likes and dislikes of ingredients.
 */
public class IngredientTable {

    /**
     * Table name.
     */
    public static final String TABLE_NAME = "ingredient_likes";

    /**
     * All table columns list.
     */
    public static final String[] ALL_COLUMNS = new String[] {
            Column.INGREDIENT_ID,
            Column.VALUE
    };

    /**
     * Set of ColumnID containing INT identifier of column.
     */
    public static final class ColumnID {
        /**
         * Each ID equals the position of its column in ALL_COLUMNS, so a cursor built from
         * ALL_COLUMNS is read by these; changing either order means changing both.
         */
        public static final int INGREDIENT_ID = 0;
        public static final int VALUE = 1;
    }

    /**
     * Set of columns.
     */
    public static final class Column {
        public static final String INGREDIENT_ID = "id";
        public static final String VALUE = "value";
    }

    /**
     * Private constructor
     */
    private IngredientTable() {
    }
}
