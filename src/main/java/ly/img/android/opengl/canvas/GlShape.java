package ly.img.android.opengl.canvas;

import android.opengl.GLES20;
import android.support.annotation.Nullable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import ly.img.android.opengl.programs.GlProgramShapeDraw;

/**
 * A four-vertex triangle strip with texture coordinates, kept in a vertex buffer object. Vertices
 * are in normalized device coordinates (x and y in -1..1, y up).
 */
public class GlShape extends GlObject {
    /**
     * The whole viewport as a strip of top-left, bottom-left, top-right, bottom-right.
     */
    public static final float[] FILL_VIEWPORT_VERTICES_DATA = {
            -1, 1,
            -1, -1,
            1, 1,
            1, -1
    };

    /**
     * Two floats per vertex, for positions and for texture coordinates alike.
     */
    private static final int COORDINATES_PER_VERTEX = 2;
    private static final int BYTES_PER_FLOAT = 4;

    private final float[] vertices;
    private final float[] textureCoordinates;
    private final int usage;
    private final FloatBuffer buffer;
    /**
     * 0 means no buffer was made yet, or it was released.
     */
    private int bufferHandle = 0;
    private boolean isBufferDirty = true;

    private int positionAttribute = -1;
    private int textureCoordinateAttribute = -1;

    /**
     * Texture coordinates follow the vertices: the viewport's top-left corner samples the
     * texture's first row and column.
     *
     * @param isStatic true when the vertices will not change.
     */
    public GlShape(float[] vertices, boolean isStatic) {
        this(vertices, null, isStatic);
    }

    /**
     * @param textureCoordinates one s,t pair per vertex, or null to follow the vertices.
     * @param isStatic           true when the vertices will not change.
     */
    public GlShape(float[] vertices, @Nullable float[] textureCoordinates, boolean isStatic) {
        // Copied so later changes to the caller's array do not reach this shape.
        this.vertices = vertices.clone();
        if (textureCoordinates == null) {
            textureCoordinates = new float[vertices.length];
            for (int i = 0; i < vertices.length; i += COORDINATES_PER_VERTEX) {
                // Example: vertex (-1, 1) gets (0, 0); vertex (1, -1) gets (1, 1); t is flipped
                // against y.
                textureCoordinates[i] = (vertices[i] + 1f) / 2f;
                textureCoordinates[i + 1] = (1f - vertices[i + 1]) / 2f;
            }
        }
        this.textureCoordinates = textureCoordinates.clone();
        this.usage = isStatic ? GLES20.GL_STATIC_DRAW : GLES20.GL_DYNAMIC_DRAW;
        // One direct buffer in native order holds the positions followed by the texture
        // coordinates.
        this.buffer = ByteBuffer.allocateDirect((vertices.length + textureCoordinates.length) * BYTES_PER_FLOAT)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
    }

    /**
     * Replaces the vertex positions; uploaded on the next {@link #enable(GlProgramShapeDraw)}.
     */
    protected void setVertices(float[] vertices) {
        System.arraycopy(vertices, 0, this.vertices, 0, this.vertices.length);
        isBufferDirty = true;
    }

    /**
     * Uses the program and feeds this shape's positions and texture coordinates to its
     * attributes.
     */
    public void enable(GlProgramShapeDraw program) {
        program.use();
        if (bufferHandle == 0) {
            int[] handles = new int[1];
            GLES20.glGenBuffers(1, handles, 0);
            bufferHandle = handles[0];
            // A fresh buffer has no data yet, so it is uploaded below.
            isBufferDirty = true;
        }
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferHandle);
        if (isBufferDirty) {
            buffer.position(0);
            // Positions first, then texture coordinates; the second attribute pointer's offset
            // relies on this order.
            buffer.put(vertices).put(textureCoordinates).position(0);
            // glBufferData takes the size in bytes: capacity floats times 4.
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, buffer.capacity() * BYTES_PER_FLOAT, buffer, usage);
            isBufferDirty = false;
        }

        positionAttribute = program.getAttribute(GlProgramShapeDraw.ATTRIBUTE_POSITION);
        textureCoordinateAttribute = program.getAttribute(GlProgramShapeDraw.ATTRIBUTE_TEXTURE_COORDINATE);
        GLES20.glEnableVertexAttribArray(positionAttribute);
        // With a buffer bound, the last argument is a byte offset into it; stride 0 means tightly
        // packed.
        GLES20.glVertexAttribPointer(positionAttribute, COORDINATES_PER_VERTEX, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glEnableVertexAttribArray(textureCoordinateAttribute);
        GLES20.glVertexAttribPointer(textureCoordinateAttribute, COORDINATES_PER_VERTEX, GLES20.GL_FLOAT, false,
                0, vertices.length * BYTES_PER_FLOAT);
    }

    public void disable() {
        // Uses the attribute locations of the last enable; call it after enable only.
        GLES20.glDisableVertexAttribArray(positionAttribute);
        GLES20.glDisableVertexAttribArray(textureCoordinateAttribute);
        // Unbound so later attribute pointers are not read as offsets into this buffer.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    @Override
    protected void onRelease() {
        if (bufferHandle != 0) {
            GLES20.glDeleteBuffers(1, new int[]{bufferHandle}, 0);
            // Reset to 0 so the next enable makes a new buffer and uploads again.
            bufferHandle = 0;
        }
    }
}
