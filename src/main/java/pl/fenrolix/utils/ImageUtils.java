/*
 * Static image helpers with no instances. Picasso loads URLs into views or Targets, Glide loads
 * avatars through GlideCircleTransform, and loadPreScaledBitmap decodes a file twice: once for its
 * size, then subsampled.
 */
package pl.fenrolix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.google.common.base.Optional;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * The placeholder drawable shows until the download finishes.
     */
    public static void loadSmallByPicasso(String url, int placeholder, ImageView imageView) {
        Picasso.with(imageView.getContext())
                .load(url)
                .placeholder(placeholder)
                .into(imageView);
    }

    public static void loadBigByPicasso(String url, ImageView imageView) {
        Picasso.with(imageView.getContext())
                .load(url)
                .into(imageView);
    }

    /**
     * Loads the avatar cropped to a circle.
     */
    public static void loadProfileAvatar(String url, int placeholder, ImageView imageView) {
        Context context = imageView.getContext();
        Glide.with(context)
                .load(url)
                .placeholder(placeholder)
                .bitmapTransform(new GlideCircleTransform(context))
                .into(imageView);
    }

    /**
     * Delivers the bitmap to a Picasso Target instead of a view.
     */
    public static void loadImage(String url, Context context, Target target) {
        Picasso.with(context)
                .load(url)
                .into(target);
    }

    /**
     * Decodes the file subsampled by the largest power of two that keeps both edges at least size
     * pixels. Absent when the file is not a decodable image.
     */
    public static Optional<Bitmap> loadPreScaledBitmap(File file, int size) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions; no pixels are decoded and decode returns null.
        options.inJustDecodeBounds = true;
        decode(file, options);

        int sampleSize = 1;
        // Doubles while both halved edges still reach size. Example: 4000x3000 with size 500 stops
        // at 4, decoding about 1000x750. A non-image leaves the bounds negative, so sampleSize
        // stays 1 and the second decode returns null.
        while (options.outWidth / (sampleSize * 2) >= size && options.outHeight / (sampleSize * 2) >= size) {
            sampleSize *= 2;
        }

        // Fresh options, so inJustDecodeBounds is false for the real decode.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return Optional.fromNullable(decode(file, options));
    }

    /**
     * Each pass opens its own stream because decoding consumes it; the finally block closes it
     * even when decoding throws.
     */
    private static Bitmap decode(File file, BitmapFactory.Options options) throws IOException {
        InputStream stream = new FileInputStream(file);
        try {
            return BitmapFactory.decodeStream(stream, null, options);
        } finally {
            stream.close();
        }
    }

    /**
     * Glide transformation that crops the bitmap to a centred circle.
     */
    public static class GlideCircleTransform extends BitmapTransformation {

        public GlideCircleTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // Takes the centred square of the shorter edge: 300x200 gives size 200, x 50, y 0.
            int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
            int x = (toTransform.getWidth() - size) / 2;
            int y = (toTransform.getHeight() - size) / 2;
            Bitmap squared = Bitmap.createBitmap(toTransform, x, y, size, size);

            // Reuses a pooled bitmap when one exists. The result is size x size whatever outWidth
            // and outHeight ask for.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // The shader paints the square's pixels, and drawCircle limits them to the inscribed
            // circle of radius size/2.
            paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            float radius = size / 2f;
            canvas.drawCircle(radius, radius, radius, paint);
            return result;
        }

        /**
         * Glide uses this id in its cache key; the fixed class name makes all instances share
         * cached results.
         */
        @Override
        public String getId() {
            return GlideCircleTransform.class.getName();
        }
    }
}
