package ly.img.android.pesdk.backend.model.chunk;

import android.graphics.Bitmap;

/**
 * The answer of a source to a {@link RequestI}.
 */
public interface SourceRequestAnswerI {

    /**
     * @return the rendered region as bitmap.
     */
    Bitmap getAsBitmap();
}
