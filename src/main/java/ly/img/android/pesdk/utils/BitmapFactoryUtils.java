package ly.img.android.pesdk.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;

import ly.img.android.pesdk.backend.decoder.Decoder;
import ly.img.android.pesdk.backend.model.state.EditorLoadSettings;

/**
 * Decodes and draws bitmaps.
 */
public class BitmapFactoryUtils {

    /**
     * An empty bitmap, used where a bitmap is needed but none could be decoded.
     */
    public static final Bitmap NOTING_BITMAP = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

    private BitmapFactoryUtils() {
    }

    /**
     * Decodes a drawable resource so that its shorter side is {@code size} px; the longer side
     * keeps the aspect.
     *
     * @param resources the resources holding the image.
     * @param resId     the id of the image resource.
     * @param size      the wanted length of the shorter side in px.
     * @return the bitmap, or null if the resource can't be decoded.
     */
    @Nullable
    public static Bitmap decodeResource(Resources resources, int resId, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the bounds. On failure outWidth and outHeight are -1, so shorterSide is at
        // most 0 and null is returned.
        options.inJustDecodeBounds = true;
        decodeResourceStream(resources, resId, options);
        int shorterSide = Math.min(options.outWidth, options.outHeight);
        if (shorterSide <= 0) {
            return null;
        }

        // Subsamples by powers of two as long as the shorter side stays at least size px, then
        // scales the rest of the way.
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // A 4000x3000 resource with size 500: 1500 and 750 are at least 500, 375 is not, so
        // inSampleSize is 4 and about 1000x750 is decoded.
        while (shorterSide / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = decodeResourceStream(resources, resId, options);
        if (decoded == null) {
            return null;
        }

        // Continuing the example: the scale is 500 / 750 = 0.667, which gives 667x500.
        float scale = (float) size / Math.min(decoded.getWidth(), decoded.getHeight());
        int width = Math.round(decoded.getWidth() * scale);
        int height = Math.round(decoded.getHeight() * scale);
        // When the size is already right, the decode itself is returned without a copy.
        if (width == decoded.getWidth() && height == decoded.getHeight()) {
            return decoded;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
        // The unscaled decode is freed; only the scaled copy is returned.
        UnusedBitmapPool.get().recycle(decoded);
        return scaled;
    }

    private static Bitmap decodeResourceStream(Resources resources, int resId, BitmapFactory.Options options) {
        InputStream inputStream = resources.openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(inputStream, null, options);
        } finally {
            // The stream is closed even when decoding throws.
            closeQuietly(inputStream);
        }
    }

    /**
     * Draws a drawable resource into a new bitmap of the given size.
     *
     * @param resources the resources holding the drawable.
     * @param resId     the id of the drawable.
     * @param width     the width of the bitmap in px.
     * @param height    the height of the bitmap in px.
     * @return a width x height bitmap holding the drawable stretched to its bounds.
     */
    public static Bitmap drawResource(Resources resources, int resId, int width, int height) {
        Drawable drawable = resources.getDrawable(resId, null);
        // Made at the given size; the drawable is stretched to fill it.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Reads the EXIF orientation of an image.
     *
     * @param inputStream a stream at the start of the image; it is read but not closed.
     * @return the clockwise rotation in degrees (0, 90, 180 or 270), 0 when the image has none.
     * @throws IOException if the stream fails.
     */
    public static int getImageRotation(InputStream inputStream) throws IOException {
        ExifInterface exif = new ExifInterface(inputStream);
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
            // The mirrored orientations report only their rotation; the mirroring is not returned.
            case ExifInterface.ORIENTATION_TRANSPOSE:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
            case ExifInterface.ORIENTATION_TRANSVERSE:
                return 270;
            default:
                // Covers ORIENTATION_NORMAL, a missing tag and the flips without rotation.
                return 0;
        }
    }

    /**
     * Decodes the source of the load settings upright, by the size and EXIF rotation that their
     * image info holds: it is subsampled by a power of two as long as it stays at least
     * minWidth x minHeight after rotation, and turned by that rotation.
     *
     * @param loadSettings the settings of the source, with its image info loaded.
     * @param minWidth     the least width of the upright result; 0 together with minHeight 0 means full size.
     * @param minHeight    the least height of the upright result.
     * @return the upright bitmap, or null if the source can't be decoded.
     */
    @Nullable
    public static Bitmap decodeImageSource(EditorLoadSettings loadSettings, int minWidth, int minHeight) {
        int rotation = loadSettings.getImageSourceAngle();
        int width = loadSettings.getImageSourceWidth();
        int height = loadSettings.getImageSourceHeight();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // With both minimums 0 the loop is skipped and the source is decoded at full size.
        if (minWidth > 0 || minHeight > 0) {
            // Halves while both sides stay at least the minimum. For 4000x3000 and a 1000x750
            // minimum it stops at 4, which gives 1000x750.
            while (width / (options.inSampleSize * 2) >= minWidth
                    && height / (options.inSampleSize * 2) >= minHeight) {
                options.inSampleSize *= 2;
            }
        }

        InputStream inputStream = null;
        try {
            inputStream = Decoder.getInputStream(loadSettings.getImageSource());
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            // A failed decode and an unrotated image are returned as they are.
            if (bitmap == null || rotation == 0) {
                return bitmap;
            }

            Matrix matrix = new Matrix();
            matrix.setRotate(rotation);
            Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap may return its source itself, so the source is freed only when a new
            // bitmap was made.
            if (upright != bitmap) {
                UnusedBitmapPool.get().recycle(bitmap);
            }
            return upright;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream may still be null if opening it threw, which closeQuietly allows.
            closeQuietly(inputStream);
        }
    }

    private static void closeQuietly(@Nullable InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ignored) {
                // Nothing is left to do with a stream that fails to close.
            }
        }
    }
}
