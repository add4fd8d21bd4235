/*
 * Compiles and links a vertex and a fragment shader into one GL program the first time use,
 * getAttribute or getUniform needs its handle, so these must run on the GL thread with a context
 * current. The handle is cached in programHandle. onRelease deletes the program and resets the
 * handle to 0, so the next call links again from the kept sources.
 */
package ly.img.android.opengl.programs;

import android.opengl.GLES20;
import android.util.Log;

import ly.img.android.opengl.canvas.GlObject;

/**
 * A shader program made of a vertex and a fragment shader; compiled and linked on first use on
 * the GL thread.
 */
public abstract class GlProgram extends GlObject {
    private static final String TAG = "GlProgram";

    private final String vertexShaderSource;
    private final String fragmentShaderSource;
    private int programHandle = 0;

    protected GlProgram(String vertexShaderSource, String fragmentShaderSource) {
        this.vertexShaderSource = vertexShaderSource;
        this.fragmentShaderSource = fragmentShaderSource;
    }

    /**
     * Makes this the current program.
     */
    public void use() {
        GLES20.glUseProgram(getProgramHandle());
    }

    /**
     * GL returns -1 when the linked program has no active attribute of that name; getUniform
     * likewise gives -1 for an unknown uniform.
     */
    public int getAttribute(String name) {
        return GLES20.glGetAttribLocation(getProgramHandle(), name);
    }

    public int getUniform(String name) {
        return GLES20.glGetUniformLocation(getProgramHandle(), name);
    }

    private int getProgramHandle() {
        // 0 marks "not linked yet or released", since a successful glCreateProgram never returns
        // 0.
        if (programHandle == 0) {
            int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource);
            int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource);
            int program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            GLES20.glLinkProgram(program);
            // The linked program keeps what it needs; the shaders go once it is deleted.
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);

            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            // The info log is read before the delete because it belongs to the program object;
            // programHandle stays 0, so a later call tries the whole build again.
            if (linkStatus[0] != GLES20.GL_TRUE) {
                String log = GLES20.glGetProgramInfoLog(program);
                GLES20.glDeleteProgram(program);
                throw new IllegalStateException("Could not link program: " + log);
            }
            programHandle = program;
        }
        return programHandle;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A compile failure is only logged with the shader type; the handle is still returned, and
        // the link status check in getProgramHandle decides.
        if (compiled[0] == 0) {
            Log.e(TAG, "Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    @Override
    protected void onRelease() {
        if (programHandle != 0) {
            GLES20.glDeleteProgram(programHandle);
            programHandle = 0;
        }
    }
}
