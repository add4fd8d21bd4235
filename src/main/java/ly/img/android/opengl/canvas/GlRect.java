package ly.img.android.opengl.canvas;

import android.graphics.RectF;
import android.opengl.GLES20;

import ly.img.android.pesdk.backend.model.chunk.Transformation;

/**
 * A shape placed over a rectangle in stage pixels; its texture covers the rectangle.
 */
public class GlRect extends GlShape {

    /**
     * Eight floats: four x,y corners in the strip order below.
     */
    private final float[] corners = new float[8];

    public GlRect(float[] vertices, boolean isStatic) {
        super(vertices, isStatic);
    }

    /**
     * Places the shape on the rectangle mapped by the transformation, in a stage of the given size
     * (pixels, y down).
     */
    public void setShape(RectF rect, Transformation transformation, int stageWidth, int stageHeight) {
        // top-left, bottom-left, top-right, bottom-right, as FILL_VIEWPORT_VERTICES_DATA
        corners[0] = rect.left;
        corners[1] = rect.top;
        corners[2] = rect.left;
        corners[3] = rect.bottom;
        corners[4] = rect.right;
        corners[5] = rect.top;
        corners[6] = rect.right;
        corners[7] = rect.bottom;
        transformation.mapPoints(corners);
        for (int i = 0; i < corners.length; i += 2) {
            // Example: stage 1000 by 500, point (250, 125) becomes (-0.5, 0.5); y is flipped
            // because GL y points up.
            corners[i] = corners[i] / stageWidth * 2f - 1f;
            corners[i + 1] = 1f - corners[i + 1] / stageHeight * 2f;
        }
        // Copies as many floats as the constructor got, so those must be eight for all four
        // corners.
        setVertices(corners);
    }

    /**
     * Draws the shape; it must be enabled.
     */
    public void draw() {
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
