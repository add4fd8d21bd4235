package ly.img.android.pesdk.backend.operator.preview;

import android.support.annotation.AnyThread;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import ly.img.android.opengl.GlTextureView;
import ly.img.android.opengl.canvas.GlObject;
import ly.img.android.opengl.textures.GlFrameBufferTexture;
import ly.img.android.opengl.textures.GlTexture;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * One step of the preview that its view runs on the GL thread each frame. The GL objects of a step
 * are made in {@link #glSetup()}, which runs before the first {@link #doOperation} and again after
 * the GL names were released or the stage size changed.
 */
public abstract class GlScreenOperation extends GlObject {
    protected int stageWidth = 0;
    protected int stageHeight = 0;

    /**
     * Starts true so the first render sets the step up, even at a 0 x 0 stage.
     */
    private volatile boolean needSetup = true;
    @Nullable
    private volatile GlTextureView renderView;

    /**
     * Makes the GL objects of the step, on the GL thread, for the current stage size.
     */
    @WorkerThread
    protected abstract void glSetup();

    /**
     * Takes the state models the step reads.
     */
    public abstract void bindStateHandler(StateHandler stateHandler);

    /**
     * @param renderView the view that draws this step; {@link #flagAsDirty()} asks it for a frame.
     */
    public void setRenderView(@Nullable GlTextureView renderView) {
        this.renderView = renderView;
    }

    /**
     * Marks the preview of this step as out of date: its view draws a new frame.
     */
    @AnyThread
    public void flagAsDirty() {
        // Read once, so a setRenderView(null) between the check and the call can't cause a
        // NullPointerException.
        GlTextureView view = renderView;
        if (view != null) {
            view.requestRender();
        }
    }

    /**
     * @param parentTexture    the result of the step before, or null for the first step.
     * @param renderLastStep   true to draw into workTexture and return it; false to draw into the
     *                         current target.
     * @param workTexture      the texture to draw into when renderLastStep is true.
     * @return the texture the next step reads, or null.
     */
    @WorkerThread
    @Nullable
    public abstract GlTexture doOperation(
            GlTexture parentTexture,
            boolean renderLastStep,
            GlFrameBufferTexture workTexture
    );

    /**
     * The per-frame call of the view: sets the stage up when needed and runs the step into the
     * current target.
     *
     * @return what {@link #doOperation} returns.
     */
    @WorkerThread
    @Nullable
    public GlTexture render(@Nullable GlTexture parentTexture, int stageWidth, int stageHeight) {
        // A new stage size forces a setup before the next doOperation, so stage-sized objects
        // match the stage.
        if (stageWidth != this.stageWidth || stageHeight != this.stageHeight) {
            this.stageWidth = stageWidth;
            this.stageHeight = stageHeight;
            needSetup = true;
        }
        if (needSetup) {
            // Cleared before glSetup, so a release that comes while it runs sets the flag again
            // and the next frame repeats the setup.
            needSetup = false;
            glSetup();
        }
        // render always passes false and null, so the step draws into the current target and never
        // into a work texture.
        return doOperation(parentTexture, false, null);
    }

    /**
     * The names of the step's objects are released with it; the next frame sets it up anew.
     */
    @Override
    protected void onRelease() {
        // Only the flag changes here; the objects are made again on the GL thread by the next
        // render.
        needSetup = true;
    }
}
