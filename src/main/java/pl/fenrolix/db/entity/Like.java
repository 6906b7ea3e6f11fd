package pl.fenrolix.db.entity;

/**
 * Like value stored for an item id: 0 neutral, 1 dislike, 2 like.
 */
public class Like {

    /**
     * Shared placeholder for a missing like: id 0, value 0 (neutral).
     */
    public static Like INVALID_LIKE = new Like(0, 0);

    private int mId;
    private int mValue;

    public Like(int id, int value) {
        this.mId = id;
        this.mValue = value;
    }

    public int getId() {
        return mId;
    }

    public int getValue() {
        return mValue;
    }
}
