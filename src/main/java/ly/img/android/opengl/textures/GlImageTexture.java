package ly.img.android.opengl.textures;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * A texture holding a bitmap, first row at the top.
 */
public class GlImageTexture extends GlTexture {

    /**
     * Uploads the bitmap into the texture. Runs on the GL thread.
     */
    public void setBitmap(Bitmap bitmap) {
        // An existing name is not bound by getTextureHandle, so it is bound here.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, getTextureHandle());
        // Level 0 only, with no mipmaps. The format comes from the bitmap.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    @Override
    public boolean isUpsideDown() {
        return false;
    }
}
