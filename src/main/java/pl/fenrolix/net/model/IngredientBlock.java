/*
 * Named group of Ingredient entries; the array is returned as parsed, so callers share it and get
 * null when 'ingredients' is absent.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IngredientBlock implements Serializable {

    @SerializedName("block_name")
    private String mBlockName;

    @SerializedName("ingredients")
    private Ingredient[] mIngredients;

    public String getBlockName() {
        return mBlockName;
    }

    public Ingredient[] getIngredients() {
        return mIngredients;
    }
}
