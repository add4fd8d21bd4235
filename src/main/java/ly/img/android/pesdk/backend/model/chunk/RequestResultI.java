package ly.img.android.pesdk.backend.model.chunk;

import android.graphics.Bitmap;

/**
 * The rendered result of a {@link ResultRegionI}.
 */
public interface RequestResultI {

    /**
     * After this call, getRequestAnswer().getAsBitmap() returns the given bitmap.
     */
    void setResult(Bitmap bitmap);

    /**
     * @return the answer handed to the operation which asked for this region.
     */
    SourceRequestAnswerI getRequestAnswer();
}
