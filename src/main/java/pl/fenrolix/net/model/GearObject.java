/*
 * Gson model of one JSON message exchanged with the watch app, in both directions; each field maps
 * to the key in its @SerializedName. Function, id and image can be read and written, current_day
 * can only be set, and label and status can only be read.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

/**
 * Message exchanged with the Gear watch app as JSON, in both directions.
 */
public class GearObject {

    @SerializedName("function")
    private String mFunction;

    @SerializedName("id")
    private int mId;

    @SerializedName("image")
    private String mImage;

    /**
     * Write-only from this class: a nested day object serialized under current_day.
     */
    @SerializedName("current_day")
    private CurrentDay mCurrentDay;

    @SerializedName("label")
    private String mLabel;

    @SerializedName("status")
    private String mStatus;

    public String getFunction() {
        return mFunction;
    }

    public void setFunction(String function) {
        mFunction = function;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public void setCurrentDay(CurrentDay currentDay) {
        mCurrentDay = currentDay;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getStatus() {
        return mStatus;
    }
}
