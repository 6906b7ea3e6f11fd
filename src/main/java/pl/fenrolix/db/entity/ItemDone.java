/*
 * Pairs a day key with a type string. The constructor takes them in that order, and both can later
 * be replaced through the setters.
 */
package pl.fenrolix.db.entity;

public class ItemDone {
    private String mForDay;
    private String mType;

    public ItemDone(String forDay, String type) {
        this.mForDay = forDay;
        this.mType = type;
    }

    public String getForDay() {
        return mForDay;
    }

    public void setForDay(String day) {
        this.mForDay = day;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }
}
