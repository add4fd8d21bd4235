package ly.img.android.pesdk.backend.model.chunk;

import android.graphics.Rect;
import android.support.annotation.Nullable;

/**
 * The region of a result that an operation has to render.
 */
public interface ResultRegionI {

    /**
     * @return a new, empty result for this region, to be filled by the operation.
     */
    RequestResultI getRequestResult();

    /**
     * @return a request to the operation's source for the same region and scale. The operation
     * sets its own matrix on it with {@link RequestI#setMatrix(Transformation)}.
     */
    RequestI generateSourceRequest();

    /**
     * @return the region in result pixels at {@link #getScale()}, or null for the whole result.
     */
    @Nullable
    Rect getRegion();

    /**
     * Resolves the region, e.g. the whole result once its size is known.
     */
    void setRegion(Rect region);

    /**
     * The size relative to the source image. Generated source requests keep the same value.
     */
    float getScale();
}
