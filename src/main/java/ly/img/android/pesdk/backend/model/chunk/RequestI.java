package ly.img.android.pesdk.backend.model.chunk;

import android.graphics.Rect;
import android.support.annotation.Nullable;

/**
 * A request for a region of an operation's result, as an operation's source asks it.
 */
public interface RequestI {

    /**
     * @param imprecise true when speed matters more than quality, e.g. no bitmap filtering.
     */
    void setImpreciseRequest(boolean imprecise);

    /**
     * False unless setImpreciseRequest(true) was called.
     */
    boolean isImpreciseRequest();

    /**
     * Fixed when the request is created. Requests generated from it keep the same value.
     */
    boolean isPreviewRequest();

    /**
     * Sets the matrix of the asking operation, which maps its result positions back to its source
     * positions. It is combined with the matrix of the region this request was generated for, and
     * copied, so the caller may recycle it afterwards.
     */
    void setMatrix(Transformation matrix);

    /**
     * @return the matrix that maps positions of the requested region (before scaling) to positions
     * in the source image.
     */
    Transformation getTransformation();

    /**
     * @return the requested region in result pixels at {@link #getScale()}, or null for the whole
     * result.
     */
    @Nullable
    Rect getRegion();

    /**
     * @return the size of the result relative to the source image size.
     */
    float getScale();

    /**
     * @return the region that the answering operation has to render.
     */
    ResultRegionI getResultRegion();
}
