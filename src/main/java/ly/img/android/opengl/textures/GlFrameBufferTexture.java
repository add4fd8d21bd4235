package ly.img.android.opengl.textures;

import android.opengl.GLES20;
import android.util.Log;

/**
 * A texture that drawing can be recorded into through its own framebuffer. Recording saves the
 * framebuffer and viewport that were bound and {@link #stopRecord()} brings them back.
 */
public class GlFrameBufferTexture extends GlTexture {
    private final int width;
    private final int height;
    private int frameBufferHandle = 0;
    /**
     * Both arrays are filled by startRecord and read by stopRecord, so nested recording in the
     * same texture overwrites the saved state.
     */
    private final int[] previousFrameBuffer = new int[1];
    private final int[] previousViewport = new int[4];

    public GlFrameBufferTexture(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Records into this texture, keeping what it holds.
     */
    public void startRecord() {
        startRecord(false);
    }

    /**
     * Records into this texture.
     *
     * @param clear true to clear all of it to transparent first, also while a scissor box is
     *              enabled; the scissor stays as it was.
     */
    public void startRecord(boolean clear) {
        // The saved bindings are read before anything is rebound, so stopRecord returns to the
        // caller's target and not to this framebuffer.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previousFrameBuffer, 0);
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, previousViewport, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, getFrameBufferHandle());
        // Drawing maps to the texture size whatever viewport the caller used.
        GLES20.glViewport(0, 0, width, height);
        if (clear) {
            // glClear obeys the scissor box, so the test is turned off to clear the whole texture.
            // It is turned back on only if it was on before.
            boolean scissored = GLES20.glIsEnabled(GLES20.GL_SCISSOR_TEST);
            GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
            // The clear colour is left at transparent black after this.
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            if (scissored) {
                GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
            }
        }
    }

    /**
     * Ends recording and binds the framebuffer and viewport that were current at
     * {@link #startRecord(boolean)}.
     */
    public void stopRecord() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFrameBuffer[0]);
        GLES20.glViewport(previousViewport[0], previousViewport[1], previousViewport[2], previousViewport[3]);
    }

    private int getFrameBufferHandle() {
        if (frameBufferHandle == 0) {
            int[] boundFrameBuffer = new int[1];
            // Creating the framebuffer must not change what is bound, because bindTexture also
            // calls this method.
            GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, boundFrameBuffer, 0);
            int texture = getTextureHandle();
            // getTextureHandle binds only a newly made name, so the texture is bound explicitly
            // before its storage is allocated.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            // Passing null data allocates storage without filling it. For example, 1024x1024 RGBA
            // uses 4 MiB.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

            int[] handles = new int[1];
            GLES20.glGenFramebuffers(1, handles, 0);
            frameBufferHandle = handles[0];
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferHandle);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, texture, 0);
            int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
            // An incomplete framebuffer is only logged. Its handle is still kept and returned.
            if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                Log.e("GlFrameBufferTexture", "Framebuffer incomplete: 0x" + Integer.toHexString(status));
            }
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, boundFrameBuffer[0]);
        }
        return frameBufferHandle;
    }

    /**
     * Sampling needs the texture's storage, which is made with the framebuffer.
     */
    @Override
    public void bindTexture(int unit) {
        // Creating the storage first binds the texture on whatever unit is active.
        // super.bindTexture then selects the right unit and binds it there.
        getFrameBufferHandle();
        super.bindTexture(unit);
    }

    @Override
    public boolean isUpsideDown() {
        // GL framebuffer rows start at the bottom, so samplers flip this texture.
        return true;
    }

    @Override
    protected void onRelease() {
        if (frameBufferHandle != 0) {
            // The framebuffer is deleted before super deletes the texture attached to it.
            GLES20.glDeleteFramebuffers(1, new int[]{frameBufferHandle}, 0);
            frameBufferHandle = 0;
        }
        super.onRelease();
    }
}
