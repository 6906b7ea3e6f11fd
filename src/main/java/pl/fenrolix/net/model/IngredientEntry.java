/*
 * Gson model of an ingredient: the cooklet_id and id integers, a liked state kept as an int, its
 * name and a Nutrition object. Missing integer keys read as 0 and missing objects as null.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IngredientEntry implements Serializable {

    @SerializedName("cooklet_id")
    private int mCookletId;

    @SerializedName("id")
    private int mId;

    @SerializedName("liked")
    private int mLiked;

    @SerializedName("name")
    private String mName;

    @SerializedName("nutrition")
    private Nutrition mNutrition;

    public int getCookletId() {
        return mCookletId;
    }

    public int getId() {
        return mId;
    }

    public int getLiked() {
        return mLiked;
    }

    public String getName() {
        return mName;
    }

    public Nutrition getNutrition() {
        return mNutrition;
    }
}
