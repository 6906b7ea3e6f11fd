/*
 * Gson model of one ingredient line: a block name, a comment, a numeric amount, the ingredient
 * itself as an IngredientEntry and its IngredientUnit. Lines are grouped under a named
 * IngredientBlock.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Ingredient implements Serializable {

    @SerializedName("block_name")
    private String mBlockName;

    @SerializedName("comment")
    private String mComment;

    @SerializedName("value")
    private float mValue;

    @SerializedName("ingredient")
    private IngredientEntry mIngredientEntry;

    @SerializedName("unit")
    private IngredientUnit mUnit;

    public String getBlockName() {
        return mBlockName;
    }

    public String getComment() {
        return mComment;
    }

    public float getValue() {
        return mValue;
    }

    public IngredientUnit getUnit() {
        return mUnit;
    }

    public IngredientEntry getIngredientEntry() {
        return mIngredientEntry;
    }
}
