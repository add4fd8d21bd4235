package ly.img.android.pesdk.backend.layer.base;

import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import ly.img.android.opengl.textures.GlFrameBufferTexture;

/**
 * A GL layer that can read what was drawn below it (e.g. to blur or blend it).
 */
public interface GlBackdropLayer extends LayerI {

    /**
     * @return true when {@link #glDrawLayer(GlFrameBufferTexture, int, int)} needs the backdrop.
     */
    boolean needBackdrop();

    /**
     * Draws the layer into the current target, on the GL thread.
     *
     * @param backdrop what was drawn below this layer, or null when {@link #needBackdrop()} is
     *                 false.
     */
    @WorkerThread
    void glDrawLayer(@Nullable GlFrameBufferTexture backdrop, int stageWidth, int stageHeight);
}
