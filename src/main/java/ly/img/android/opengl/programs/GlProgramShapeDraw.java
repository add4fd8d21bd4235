package ly.img.android.opengl.programs;

import android.opengl.GLES20;

import ly.img.android.opengl.textures.GlTexture;

/**
 * Draws a shape filled with a texture: the shape's texture coordinates sample the image set by
 * {@link #setUniformImage(GlTexture)}.
 */
public class GlProgramShapeDraw extends GlProgram {
    /**
     * The shader declares a_position and a_texCoord under these names.
     */
    public static final String ATTRIBUTE_POSITION = "a_position";
    public static final String ATTRIBUTE_TEXTURE_COORDINATE = "a_texCoord";

    /**
     * u_flipY is 0 or 1, so mix gives either y or 1 - y. For example, y = 0.25 samples at 0.75
     * when the texture is flipped.
     */
    private static final String VERTEX_SHADER = ""
            + "attribute vec4 a_position;\n"
            + "attribute vec2 a_texCoord;\n"
            + "uniform float u_flipY;\n"
            + "varying vec2 v_texCoord;\n"
            + "void main() {\n"
            + "    gl_Position = a_position;\n"
            + "    v_texCoord = vec2(a_texCoord.x, mix(a_texCoord.y, 1.0 - a_texCoord.y, u_flipY));\n"
            + "}\n";

    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "uniform sampler2D u_image;\n"
            + "varying vec2 v_texCoord;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(u_image, v_texCoord);\n"
            + "}\n";

    public GlProgramShapeDraw() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    /**
     * Binds the texture to unit 0 as the image to draw; the program must be in use (a shape
     * enabled with it). Textures whose rows are stored bottom-up are sampled flipped.
     */
    public void setUniformImage(GlTexture texture) {
        // The unit bound here and the unit passed to u_image at 44 must be the same.
        texture.bindTexture(0);
        GLES20.glUniform1i(getUniform("u_image"), 0);
        // glUniform acts on the program in use, so setting it while another program is active sets
        // that program's uniforms.
        GLES20.glUniform1f(getUniform("u_flipY"), texture.isUpsideDown() ? 1f : 0f);
    }
}
