/*
 * Serializes a GearObject with Gson into a JSON string. The object carries a function name, a meal
 * id and a Base64-encoded image.
 */
package pl.fenrolix.net.requests;

import android.graphics.Bitmap;
import android.util.Base64;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;

import pl.fenrolix.net.enums.GearFunction;
import pl.fenrolix.net.model.GearObject;

public class GearImageRequest {

    public static String getString(int mealId, GearFunction gearFunction, Bitmap bitmap) {
        Gson gson = new Gson();

        GearObject gearImage = new GearObject();
        gearImage.setFunction(gearFunction.getName());
        gearImage.setId(mealId);
        gearImage.setImage(encodeToBase64(bitmap));

        return gson.toJson(gearImage);
    }

    /**
     * Compresses the bitmap to PNG and Base64-encodes the bytes with NO_WRAP, which gives a single
     * string with no line breaks. A null bitmap yields an empty string.
     */
    private static String encodeToBase64(Bitmap image) {
        String imageEncoded = "";
        if (image != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.PNG, 100, baos);

            byte[] b = baos.toByteArray();
            imageEncoded = Base64.encodeToString(b, Base64.NO_WRAP);
        }
        return imageEncoded;
    }

}
