/*
 * Rotates and optionally mirrors the previous operation's result in the export chain. doOperation
 * builds the forward turn and flip around the centre of the previous result, hands its inverse to
 * the source request, and stores the returned bitmap as this step's result. getResultRect reports
 * the bounds that the turn alone gives at a given scale.
 */
package ly.img.android.pesdk.backend.operator.export;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import java.math.BigDecimal;

import ly.img.android.pesdk.backend.model.chunk.RequestI;
import ly.img.android.pesdk.backend.model.chunk.RequestResultI;
import ly.img.android.pesdk.backend.model.chunk.ResultRegionI;
import ly.img.android.pesdk.backend.model.chunk.SourceRequestAnswerI;
import ly.img.android.pesdk.backend.model.chunk.Transformation;
import ly.img.android.pesdk.backend.model.state.TransformSettings;

/**
 * Simple transform Operation. Rotates and flips the source by the transform settings.
 */
public class TransformOperation extends Operation<TransformSettings> {
    @Keep
    public TransformOperation() {
        super(TransformSettings.class);
    }

    @Override
    protected String getIdentifier() {
        return getClass().getName();
    }

    @Nullable
    @Override
    protected RequestResultI doOperation(final Operator operator, TransformSettings transformSettings, ResultRegionI
            result) {
        final RequestResultI requestResult = result.getRequestResult();
        final RequestI request = result.generateSourceRequest();
        Rect contentRect = getPreviousResultRect(operator);

        Transformation transformationSRC = Transformation.obtain();
        // Rotation and flip both pivot on the centre of the previous result, so the content turns
        // in place rather than about the origin.
        transformationSRC.postRotate(transformSettings.getRotation(), contentRect.centerX(), contentRect.centerY());
        if (transformSettings.isHorizontalFlipped()) {
            transformationSRC.postScale(-1, 1, contentRect.centerX(), contentRect.centerY());
        }

        // The request receives the inverse of the forward transform, which maps result positions
        // back to source positions.
        Transformation transformationMatrix = transformationSRC.obtainInverted();
        request.setMatrix(transformationMatrix);
        final SourceRequestAnswerI sourceAnswer = requestSourceAnswer(operator, request);
        Bitmap bitmap = sourceAnswer.getAsBitmap();
        requestResult.setResult(bitmap);
        // Both transformations are recycled only after the source answer has been read into a
        // bitmap.
        transformationSRC.recycle();
        transformationMatrix.recycle();
        return requestResult;
    }

    @Override
    public boolean isReady(TransformSettings transformSettings) {
        // No condition on the settings, so this step always reports ready.
        return true;
    }

    @Override
    protected BigDecimal getEstimatedMemoryConsumptionFactor(Operator operator,
                                                             TransformSettings transformSettings) {
        // A constant factor of one, whatever the settings.
        return BigDecimal.ONE;
    }

    @Override
    public Rect getResultRect(Operator operator, float scale) {
        // The bounds of the previous result turned as doOperation turns it, at this scale; a quarter
        // turn swaps width and height around the same centre.
        Rect contentRect = getPreviousResultRect(operator);
        Transformation rotation = Transformation.obtain();
        rotation.postRotate(operator.getState(TransformSettings.class).getRotation(), contentRect.centerX(), contentRect.centerY());
        // Scale is applied after the turn and about the origin, not the centre. Example: a 100x50
        // rect at 0,0 turned a quarter about (50,25) covers x 25..75, y -25..75; at scale 0.5 that
        // becomes 12.5..37.5 by -12.5..37.5 before rounding. The flip is left out because
        // mirroring about the same centre does not change these bounds.
        rotation.postScale(scale, scale);
        RectF bounds = new RectF(contentRect);
        rotation.mapRect(bounds);
        rotation.recycle();
        Rect resultRect = new Rect();
        bounds.round(resultRect);
        return resultRect;
    }
}
