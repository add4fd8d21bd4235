package ly.img.android.opengl.textures;

import android.opengl.GLES20;
import android.support.annotation.Nullable;

import ly.img.android.opengl.canvas.GlObject;
import ly.img.android.pesdk.backend.model.chunk.Transformation;

/**
 * A 2D texture; its name is made on first use on the GL thread.
 */
public abstract class GlTexture extends GlObject {
    private int textureHandle = 0;
    /**
     * The defaults are used if setBehave is never called. The mip-less filters keep a texture
     * without mipmaps complete.
     */
    private int filter = GLES20.GL_LINEAR;
    private int wrap = GLES20.GL_CLAMP_TO_EDGE;

    /**
     * Sets the min/mag filter (e.g. GL_LINEAR, GL_NEAREST) and the wrap mode of both axes
     * (e.g. GL_CLAMP_TO_EDGE, GL_REPEAT).
     */
    public void setBehave(int filter, int wrap) {
        this.filter = filter;
        this.wrap = wrap;
        // Before the name exists, the values are only stored; getTextureHandle applies them when
        // it makes the name.
        if (textureHandle != 0) {
            // This leaves the texture bound on the active unit.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle);
            applyBehave();
        }
    }

    /**
     * @return the transformation the texture's content needs on the stage, or null when it has
     * none: image and framebuffer textures hold their content as it is.
     */
    @Nullable
    public Transformation getTransformation() {
        return null;
    }

    /**
     * @return true when the rows are stored bottom-up, as a framebuffer records them.
     */
    public abstract boolean isUpsideDown();

    /**
     * Binds the texture to the texture unit.
     */
    public void bindTexture(int unit) {
        // The unit is an offset from GL_TEXTURE0, so unit 2 selects GL_TEXTURE2.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, getTextureHandle());
    }

    /**
     * @return the texture name, made (and left bound) when there was none.
     */
    protected int getTextureHandle() {
        if (textureHandle == 0) {
            int[] handles = new int[1];
            GLES20.glGenTextures(1, handles, 0);
            textureHandle = handles[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle);
            applyBehave();
        }
        return textureHandle;
    }

    /**
     * This acts on whatever is bound to GL_TEXTURE_2D on the active unit, so callers bind the
     * texture first.
     */
    private void applyBehave() {
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filter);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap);
    }

    @Override
    protected void onRelease() {
        if (textureHandle != 0) {
            // Resetting to 0 means a later use makes a new name instead of using the deleted one.
            GLES20.glDeleteTextures(1, new int[]{textureHandle}, 0);
            textureHandle = 0;
        }
    }
}
