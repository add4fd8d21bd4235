package ly.img.android.pesdk.utils;

import android.graphics.Bitmap;

/**
 * Takes bitmaps that are no longer used and frees their pixel memory.
 */
public class UnusedBitmapPool {

    private static final UnusedBitmapPool INSTANCE = new UnusedBitmapPool();

    private UnusedBitmapPool() {
    }

    /**
     * @return the shared pool.
     */
    public static UnusedBitmapPool get() {
        return INSTANCE;
    }

    /**
     * Gives a bitmap back; its pixels are freed and it must not be used afterwards.
     *
     * @param bitmap the unused bitmap.
     */
    public void recycle(Bitmap bitmap) {
        // Recycling an already recycled bitmap is skipped, so giving one back twice does nothing.
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
