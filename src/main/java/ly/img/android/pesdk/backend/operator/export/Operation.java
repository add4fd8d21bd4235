package ly.img.android.pesdk.backend.operator.export;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import java.math.BigDecimal;

import ly.img.android.pesdk.backend.model.chunk.RequestI;
import ly.img.android.pesdk.backend.model.chunk.RequestResultI;
import ly.img.android.pesdk.backend.model.chunk.ResultRegionI;
import ly.img.android.pesdk.backend.model.chunk.SourceRequestAnswerI;
import ly.img.android.pesdk.backend.model.chunk.Transformation;
import ly.img.android.pesdk.backend.model.state.EditorLoadSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateObservable;
import ly.img.android.pesdk.utils.BitmapFactoryUtils;

/**
 * One step of the export chain of an {@link Operator}. It renders a region of its result from the
 * answer of the operation below, or from the source image when it is the first one.
 * Operations with the same identifier are equal, so an {@link Operator} holds each at most once.
 *
 * @param <StateClass> the state model the operation reads.
 */
public abstract class Operation<StateClass extends StateObservable> {
    private final Class<StateClass> stateClass;

    protected Operation(Class<StateClass> stateClass) {
        this.stateClass = stateClass;
    }

    /**
     * Decides equals and hashCode, so it must not be null and must not change over the operation's
     * lifetime.
     */
    protected abstract String getIdentifier();

    /**
     * Renders the region with the given state.
     *
     * @return the filled result, or null if nothing can be rendered.
     */
    @Nullable
    @WorkerThread
    protected abstract RequestResultI doOperation(Operator operator, StateClass state, ResultRegionI resultRegion);

    public abstract boolean isReady(StateClass state);

    protected abstract BigDecimal getEstimatedMemoryConsumptionFactor(Operator operator, StateClass state);

    /**
     * @return the rect of the whole result at this scale.
     */
    public abstract Rect getResultRect(Operator operator, float scale);

    /**
     * Renders the region with this operation when its state is ready, else hands the region down
     * unchanged: to the operation below, or at the bottom of the chain to the source image.
     */
    @Nullable
    @WorkerThread
    public RequestResultI runAndDelegate(Operator operator, ResultRegionI resultRegion) {
        StateClass state = operator.getState(stateClass);
        if (isReady(state)) {
            // A null region means the whole result; it is filled with the full result rect at the
            // region's scale before rendering.
            if (resultRegion.getRegion() == null) {
                resultRegion.setRegion(getResultRect(operator, resultRegion.getScale()));
            }
            return doOperation(operator, state, resultRegion);
        }
        // Not ready: the region goes on unchanged, so this operation leaves no mark on the result.
        Operation lower = operator.lower(this);
        if (lower != null) {
            return lower.runAndDelegate(operator, resultRegion);
        }
        // Bottom of the chain with nothing ready: the source image is drawn into the region's own
        // result.
        RequestResultI result = resultRegion.getRequestResult();
        result.setResult(renderSource(operator, resultRegion.generateSourceRequest()));
        return result;
    }

    /**
     * @return the result rect of the operation below at full scale.
     */
    protected Rect getPreviousResultRect(Operator operator) {
        return getPreviousResultRect(operator, 1f);
    }

    /**
     * @return the result rect of the operation below, or at the bottom of the chain the rect of the
     * source image, at this scale.
     */
    protected Rect getPreviousResultRect(Operator operator, float scale) {
        Operation lower = operator.lower(this);
        if (lower != null) {
            return lower.getResultRect(operator, scale);
        }
        EditorLoadSettings loadSettings = operator.getState(EditorLoadSettings.class);
        if (!loadSettings.hasSize()) {
            // The size is loaded on demand when still unknown, and only then read.
            loadSettings.loadImageInfo();
        }
        // Example: a 4000x3000 source at scale 0.25 gives 0,0,1000,750. Math.round rounds half up,
        // so a width of 4001 at 0.5 gives 2001.
        return new Rect(0, 0,
                Math.round(loadSettings.getImageSourceWidth() * scale),
                Math.round(loadSettings.getImageSourceHeight() * scale));
    }

    /**
     * @return the answer of the operation below to the request, or at the bottom of the chain the
     * source image drawn for it.
     */
    @Nullable
    @WorkerThread
    protected SourceRequestAnswerI requestSourceAnswer(Operator operator, RequestI request) {
        Operation lower = operator.lower(this);
        if (lower != null) {
            // The request's own result region is handed down, so the lower operation renders into
            // it; its null result gives a null answer.
            RequestResultI result = lower.runAndDelegate(operator, request.getResultRegion());
            return result != null ? result.getRequestAnswer() : null;
        }
        RequestResultI result = request.getResultRegion().getRequestResult();
        result.setResult(renderSource(operator, request));
        return result.getRequestAnswer();
    }

    /**
     * Draws the upright source image into a bitmap of the requested region. The request's matrix
     * maps region positions (before scaling) to source positions, so its inverse places the source.
     * A source that cannot be decoded leaves the bitmap transparent.
     */
    @WorkerThread
    private Bitmap renderSource(Operator operator, RequestI request) {
        float scale = request.getScale();
        // Full-scale size of the source, the unit of the request's matrix; the region below is
        // already scaled.
        Rect sourceRect = getPreviousResultRect(operator, 1f);
        Rect region = request.getRegion();
        if (region == null) {
            region = getPreviousResultRect(operator, scale);
        }

        // A new ARGB_8888 bitmap starts fully transparent, which is what remains if decoding
        // fails.
        Bitmap result = Bitmap.createBitmap(region.width(), region.height(), Bitmap.Config.ARGB_8888);
        EditorLoadSettings loadSettings = operator.getState(EditorLoadSettings.class);
        // Asked for the scaled size, but the decoder may return another size; the preScale below
        // corrects for that. Example: 4000x3000 at scale 0.25 asks for 1000x750; a 500x375 bitmap
        // gets preScale 8, then postScale 0.25.
        Bitmap source = BitmapFactoryUtils.decodeImageSource(loadSettings,
                Math.round(sourceRect.width() * scale), Math.round(sourceRect.height() * scale));
        if (source != null) {
            Transformation draw = request.getTransformation().obtainInverted();
            // source bitmap pixels -> source positions -> result positions -> region pixels
            draw.preScale((float) sourceRect.width() / source.getWidth(),
                    (float) sourceRect.height() / source.getHeight());
            // Scaling comes after the inverse matrix because the matrix works on unscaled
            // positions.
            draw.postScale(scale, scale);
            // Moves the region's top-left to pixel 0,0: with region left 500, result x 500 lands
            // at x 0.
            draw.postTranslate(-region.left, -region.top);

            Paint paint = new Paint();
            // Imprecise requests skip bitmap filtering.
            paint.setFilterBitmap(!request.isImpreciseRequest());
            new Canvas(result).drawBitmap(source, draw, paint);
            // Both are recycled once drawn and not used after this.
            draw.recycle();
            source.recycle();
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Equal across different subclasses too, as long as the identifiers match.
        return o instanceof Operation && getIdentifier().equals(((Operation) o).getIdentifier());
    }

    @Override
    public int hashCode() {
        return getIdentifier().hashCode();
    }
}
