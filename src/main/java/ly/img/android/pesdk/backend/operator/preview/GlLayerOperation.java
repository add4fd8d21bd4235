/*
 * Draws one preview frame on the GL stage: the incoming image texture, placed by the show state's
 * transformation and clipped to the visible region, then every layer in the layer list blended
 * over it. Image and layers are recorded into backgroundTexture, which is then copied either into
 * workTexture or into the target bound on entry. glSetup builds the GL objects at stage size, and
 * bindStateHandler must supply showState and listSettings before doOperation runs. Layers that
 * need a backdrop make the two frame-buffer textures swap roles mid-frame.
 */
package ly.img.android.pesdk.backend.operator.preview;

import android.content.res.Resources;
import android.opengl.GLES20;
import android.support.annotation.AnyThread;
import android.support.annotation.Nullable;

import java.util.List;

import ly.img.android.PESDK;
import ly.img.android.R;
import ly.img.android.opengl.canvas.GlClearScissor;
import ly.img.android.opengl.canvas.GlRect;
import ly.img.android.opengl.canvas.GlShape;
import ly.img.android.opengl.programs.GlProgramShapeDraw;
import ly.img.android.opengl.textures.GlFrameBufferTexture;
import ly.img.android.opengl.textures.GlImageTexture;
import ly.img.android.opengl.textures.GlTexture;
import ly.img.android.pesdk.backend.layer.base.GlBackdropLayer;
import ly.img.android.pesdk.backend.layer.base.GlLayer;
import ly.img.android.pesdk.backend.layer.base.LayerI;
import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.backend.model.chunk.Transformation;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.utils.BitmapFactoryUtils;

public class GlLayerOperation extends GlScreenOperation {
    private GlClearScissor glScissor;
    private MultiRect cropRect = MultiRect.permanent();
    private GlShape stageShape;
    private GlShape fullStageShape;
    /**
     * Reused on every frame: reset in glSetup and overwritten at the start of each doOperation, so
     * nothing carries over between frames.
     */
    private Transformation transformation = Transformation.permanent();
    private EditorShowState showState;
    private GlProgramShapeDraw shapeDrawProgram;
    private GlImageTexture transparentIdentityTexture;
    private GlFrameBufferTexture backgroundTexture;
    private GlFrameBufferTexture bufferTexture;
    private LayerListSettings listSettings;
    private GlRect imageShape;

    public GlLayerOperation() {
    }

    @Override
    protected void glSetup() {

        glScissor = new GlClearScissor();
        imageShape = new GlRect(GlShape.FILL_VIEWPORT_VERTICES_DATA, false);
        shapeDrawProgram = new GlProgramShapeDraw();

        // Two stage-sized frame buffers used as a pair; getBackdropTexture swaps which one is
        // being recorded into.
        backgroundTexture = new GlFrameBufferTexture(stageWidth, stageHeight);
        backgroundTexture.setBehave(GLES20.GL_NEAREST, GLES20.GL_CLAMP_TO_EDGE);
        bufferTexture = new GlFrameBufferTexture(stageWidth, stageHeight);
        bufferTexture.setBehave(GLES20.GL_NEAREST, GLES20.GL_CLAMP_TO_EDGE);
        transparentIdentityTexture = new GlImageTexture();
        // GL_REPEAT lets texture coordinates above 1 tile the pattern instead of stretching it.
        transparentIdentityTexture.setBehave(GLES20.GL_LINEAR, GLES20.GL_REPEAT);

        Resources resources = PESDK.getAppResource();
        float density = resources.getDisplayMetrics().density;
        // Pattern size is 60 by 80 density-independent units; at density 2 the bitmap is 120 by
        // 160 pixels.
        transparentIdentityTexture.setBitmap(
                BitmapFactoryUtils.drawResource(resources, R.drawable.imgly_transparent_identity,
                        Math.round(60 * density),
                        Math.round(80 * density)));

        // number of pattern repeats over the stage
        float divideX = 6;
        float divideY = 6;

        fullStageShape = new GlShape(GlShape.FILL_VIEWPORT_VERTICES_DATA, true);
        // The four corners form a full-viewport triangle strip; texture coordinates run from 0 to
        // 6 on each axis, so with GL_REPEAT the pattern tiles 6 times across and 6 times down
        // whatever the stage size.
        stageShape = new GlShape(
                new float[]{-1, 1, -1, -1, 1, 1, 1, -1},
                new float[]{0, 0, 0, divideY, divideX, 0, divideX, divideY},
                true);

        transformation.reset();

    }

    @Override
    public void bindStateHandler(StateHandler stateHandler) {
        // Both models are read in doOperation without null checks, so this must run first.
        showState = stateHandler.getStateModel(EditorShowState.class);
        listSettings = stateHandler.getSettingsModel(LayerListSettings.class);
    }

    @AnyThread
    @Override
    public void flagAsDirty() {
        super.flagAsDirty();
    }

    @Nullable
    @Override
    public GlTexture doOperation(
            GlTexture parentTexture,
            boolean renderLastStep,
            GlFrameBufferTexture workTexture
    ) {
        // Starts from the show state's transformation and appends the parent texture's own one, if
        // it has one, so the image is placed by both.
        transformation.set(showState.getTransformation());
        Transformation textureTransform = parentTexture.getTransformation();
        if (textureTransform != null) {
            transformation.postConcat(textureTransform);
        }

        imageShape.setShape(showState.getImageRectF(), transformation, stageWidth, stageHeight);
        // The scissor clips the pattern and, depending on canvas mode 16, the image to the visible
        // image region.
        glScissor
                .set(showState.getVisibleImageRegion(transformation, cropRect), stageWidth, stageHeight)
                .enable();

        // The pattern is drawn into the target bound on entry, not into backgroundTexture.
        if (showState.imageHasTransparencySupport()) {
            stageShape.enable(shapeDrawProgram);
            shapeDrawProgram.setUniformImage(transparentIdentityTexture);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

            stageShape.disable();
        }

        boolean cropLocked = showState.hasCanvasMode(16);
        boolean layersLocked = showState.hasCanvasMode(32);

        // With canvas mode 16 the scissor is switched off before the image is drawn, so the image
        // is not clipped; otherwise it is switched off only after the image, which clips the image
        // but never the layers.
        if (cropLocked) {
            glScissor.disable();
        }
        backgroundTexture.startRecord(true);

        imageShape.enable(shapeDrawProgram);
        shapeDrawProgram.setUniformImage(parentTexture);
        imageShape.draw();
        imageShape.disable();

        if (!cropLocked) {
            glScissor.disable();
        }

        // Premultiplied-alpha over blending; it stays enabled through the final copy as well.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        List<LayerListSettings.LayerSettings> layerSettingsList = listSettings.getLayerSettingsList();
        final int size = layerSettingsList.size();
        for (int i = 0; i < size; i++) {
            // An exception from one layer is printed and that layer skipped, so the rest of the
            // list still draws.
            try {
                LayerListSettings.LayerSettings layerSettings = layerSettingsList.get(i);
                LayerI layer = layerSettings.getLayer();

                // skip layers relative to crop while static layers are disabled.
                if (layersLocked && layer.isRelativeToCrop()) {
                    continue;
                }

                // Layers of any other type are skipped without drawing.
                if (layer instanceof GlLayer) {
                    ((GlLayer) layer).glDrawLayer(stageWidth, stageHeight);
                } else if (layer instanceof GlBackdropLayer) {
                    // Only backdrop layers that ask for one trigger the buffer swap; others get
                    // null.
                    GlFrameBufferTexture backdrop =
                            ((GlBackdropLayer) layer).needBackdrop()
                                    ? getBackdropTexture()
                                    : null;
                    ((GlBackdropLayer) layer).glDrawLayer(
                            backdrop,
                            stageWidth,
                            stageHeight
                    );
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Restored after every layer, including a failed one, since a layer may change the
            // blend function.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
        // After any backdrop swap this stops the buffer that was swapped in, which holds the
        // layers drawn since.
        backgroundTexture.stopRecord();

        // Without renderLastStep the copy goes to the target bound on entry and null is returned.
        if (renderLastStep) {
            workTexture.startRecord();
        }

        fullStageShape.enable(shapeDrawProgram);
        shapeDrawProgram.setUniformImage(backgroundTexture);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        fullStageShape.disable();

        if (renderLastStep) {
            workTexture.stopRecord();
        } else {
            workTexture = null;
        }

        return workTexture;
    }

    /**
     * Ends the current recording and continues in the other buffer, returning the finished one as
     * the backdrop. Example: with A recording and B idle, the call starts recording B, makes B the
     * background and returns A; a second call records into A and returns B.
     */
    private GlFrameBufferTexture getBackdropTexture() {
        GlFrameBufferTexture bufferChange = bufferTexture;
        backgroundTexture.stopRecord();

        bufferTexture.startRecord(true);
        bufferTexture = backgroundTexture;
        backgroundTexture = bufferChange;

        return bufferTexture;
    }
}
