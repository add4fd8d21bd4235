package ly.img.android.opengl.canvas;

import android.graphics.RectF;
import android.opengl.GLES20;

/**
 * A scissor box that clears its area when enabled, so drawing inside starts from transparent.
 */
public class GlClearScissor {
    private int x;
    private int y;
    private int width;
    private int height;

    /**
     * @param rect the box in stage pixels (y down); it is widened to whole pixels and cut to the
     *             stage.
     * @return this, to chain {@link #enable()}.
     */
    public GlClearScissor set(RectF rect, int stageWidth, int stageHeight) {
        // Left and top round down, right and bottom up, so partly covered pixels are included.
        int left = clamp((int) Math.floor(rect.left), stageWidth);
        int right = clamp((int) Math.ceil(rect.right), stageWidth);
        int top = clamp((int) Math.floor(rect.top), stageHeight);
        int bottom = clamp((int) Math.ceil(rect.bottom), stageHeight);
        x = left;
        // Inverted rectangles give an empty box instead of a negative size.
        width = Math.max(0, right - left);
        // GL counts rows from the bottom.
        y = stageHeight - bottom;
        height = Math.max(0, bottom - top);
        return this;
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(max, value));
    }

    /**
     * Limits drawing to the box and clears it.
     */
    public void enable() {
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glScissor(x, y, width, height);
        // Changes the global clear color; later clears use transparent black too.
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    public void disable() {
        // The scissor test stays on after enable() until this is called.
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
    }
}
