/*
 * An activity as Gson reads it: id, name, description, image URL, outdoor and free flags kept as
 * strings, a liked value and an array of type names. Getters expose each field, and setLiked is
 * the only mutator.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WorkoutActivity implements Serializable {

    @SerializedName("id")
    private int mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("image_url")
    private String mImage;

    @SerializedName("outdoor")
    private String mOutdoor;

    @SerializedName("free")
    private String mFree;

    @SerializedName("liked")
    private int mLiked;

    @SerializedName("type")
    private String[] mType;

    public String getDescription() {
        return mDescription;
    }

    public String getName() {
        return mName;
    }

    public String getImage() {
        return mImage;
    }

    public String getFree() {
        return mFree;
    }

    public String getOutdoor() {
        return mOutdoor;
    }

    public int getId() {
        return mId;
    }

    public int getLiked() {
        return mLiked;
    }

    public String[] getType() {
        return mType;
    }

    /**
     * Changes only this in-memory object; nothing here sends the new value anywhere.
     */
    public void setLiked(int liked) {
        mLiked = liked;
    }

}
