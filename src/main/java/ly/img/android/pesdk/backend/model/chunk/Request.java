package ly.img.android.pesdk.backend.model.chunk;

import android.graphics.Rect;
import android.support.annotation.Nullable;

/**
 * A request which is also the region its answering operation renders. A new request asks for the
 * whole result at full scale with the identity matrix.
 */
public class Request implements RequestI, ResultRegionI {
    private final boolean isPreview;
    private boolean isImprecise = false;
    @Nullable
    private Rect region = null;
    private final float scale;
    /** Matrix of the region this request was generated for; setMatrix combines with it. */
    private final Transformation regionMatrix = Transformation.permanent();
    private final Transformation matrix = Transformation.permanent();

    public Request(boolean isPreview) {
        this(isPreview, null, 1f, null);
    }

    /**
     * A null regionMatrix leaves both matrices at the identity.
     */
    private Request(boolean isPreview, @Nullable Rect region, float scale, @Nullable Transformation regionMatrix) {
        this.isPreview = isPreview;
        this.region = region;
        this.scale = scale;
        if (regionMatrix != null) {
            this.regionMatrix.set(regionMatrix);
            // getTransformation already maps the region before setMatrix is called.
            this.matrix.set(regionMatrix);
        }
    }

    @Override
    public void setImpreciseRequest(boolean imprecise) {
        this.isImprecise = imprecise;
    }

    @Override
    public boolean isImpreciseRequest() {
        return isImprecise;
    }

    @Override
    public boolean isPreviewRequest() {
        return isPreview;
    }

    @Override
    public void setMatrix(Transformation matrix) {
        // Region positions map first through the region's matrix, then through the given one.
        this.matrix.set(regionMatrix);
        // The given matrix is applied after the region's matrix. For example, region translate(10,
        // 0) then scale 2 maps (1, 0) to (11, 0) and then to (22, 0).
        this.matrix.postConcat(matrix);
    }

    @Override
    public Transformation getTransformation() {
        return matrix;
    }

    @Nullable
    @Override
    public Rect getRegion() {
        return region;
    }

    @Override
    public void setRegion(Rect region) {
        // The caller's Rect is copied, so later changes to it do not move the region.
        this.region = new Rect(region);
    }

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public ResultRegionI getResultRegion() {
        return this;
    }

    @Override
    public RequestResultI getRequestResult() {
        // Each call returns a new, empty result.
        return new RequestResult();
    }

    @Override
    public RequestI generateSourceRequest() {
        // The combined matrix becomes the next request's region matrix, so matrices add up along
        // the chain of operations.
        Request request = new Request(isPreview, region != null ? new Rect(region) : null, scale, matrix);
        request.setImpreciseRequest(isImprecise);
        return request;
    }
}
