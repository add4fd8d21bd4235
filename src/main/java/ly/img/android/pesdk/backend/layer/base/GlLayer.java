package ly.img.android.pesdk.backend.layer.base;

import android.support.annotation.WorkerThread;

/**
 * A layer that draws itself with GL over the preview image.
 */
public interface GlLayer extends LayerI {

    /**
     * Draws the layer into the current target, on the GL thread.
     */
    @WorkerThread
    void glDrawLayer(int stageWidth, int stageHeight);
}
