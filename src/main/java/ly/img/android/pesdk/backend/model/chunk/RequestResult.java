package ly.img.android.pesdk.backend.model.chunk;

import android.graphics.Bitmap;

/**
 * A result holding a bitmap, which is its own answer.
 */
public class RequestResult implements RequestResultI, SourceRequestAnswerI {
    /**
     * Null until setResult is called. getAsBitmap returns this same object, not a copy.
     */
    private Bitmap bitmap;

    @Override
    public void setResult(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public SourceRequestAnswerI getRequestAnswer() {
        return this;
    }

    @Override
    public Bitmap getAsBitmap() {
        return bitmap;
    }
}
