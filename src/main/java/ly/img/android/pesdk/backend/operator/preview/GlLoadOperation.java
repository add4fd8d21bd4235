package ly.img.android.pesdk.backend.operator.preview;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.support.annotation.Nullable;

import ly.img.android.opengl.textures.GlFrameBufferTexture;
import ly.img.android.opengl.textures.GlImageTexture;
import ly.img.android.opengl.textures.GlTexture;
import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.backend.model.state.EditorLoadSettings;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.utils.BitmapFactoryUtils;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * The first preview step: the source image, decoded on the worker at the size it takes on the
 * stage and uploaded to a texture on the GL thread.
 */
public class GlLoadOperation extends GlScreenOperation {
    /**
     * Made anew in every glSetup, because names from a released context are no longer valid.
     */
    private GlImageTexture imageTexture;
    /**
     * The latest decoded source; kept so a new texture after a setup gets it again.
     */
    @Nullable
    private volatile Bitmap bitmap;
    @Nullable
    private Bitmap uploadedBitmap;

    @Override
    protected void glSetup() {
        imageTexture = new GlImageTexture();
        imageTexture.setBehave(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE);
        // A new texture holds no pixels yet, so this forgets the last upload and the next frame
        // uploads the kept bitmap again.
        uploadedBitmap = null;
    }

    /**
     * Binds the load settings to the handler: from then on they read the source's info once the
     * show state is ready, which gives the IMAGE_RECT that brings the source to
     * {@link #onSetBitmap}.
     */
    @Override
    public void bindStateHandler(StateHandler stateHandler) {
        stateHandler.getSettingsModel(EditorLoadSettings.class);
    }

    /**
     * Decodes the source on the worker at the size of the image rect, upright by its EXIF
     * rotation; the next frame uploads it. A newer call replaces a decode still queued.
     */
    public void onSetBitmap(final EditorLoadSettings loadSettings, EditorShowState showState) {
        MultiRect imageRect = showState.getImageRectF();
        final int width = Math.round(imageRect.width());
        final int height = Math.round(imageRect.height());
        // The id holds this instance's identity hash, so two load operations never drop each
        // other's decodes, while a second call on this one drops its own queued decode.
        ThreadUtils.getWorker().addTask(new ThreadUtils.ReplaceThreadRunnable("GlLoadOperation" + System.identityHashCode(this)) {
            @Override
            public void run() {
                // Written on the worker; the field is volatile so the GL thread sees the new
                // bitmap on the next frame.
                bitmap = BitmapFactoryUtils.decodeImageSource(loadSettings, width, height);
                flagAsDirty();
            }
        });
    }

    /**
     * @return the texture of the source image, or null while none is decoded.
     */
    @Nullable
    @Override
    public GlTexture doOperation(GlTexture parentTexture, boolean renderLastStep, GlFrameBufferTexture workTexture) {
        // Read once, so the check and the upload use the same bitmap even if the worker swaps it
        // in between.
        Bitmap current = bitmap;
        if (current == null) {
            return null;
        }
        // Uploads only a bitmap not yet uploaded, not the same one every frame.
        if (current != uploadedBitmap) {
            imageTexture.setBitmap(current);
            uploadedBitmap = current;
        }
        return imageTexture;
    }
}
