package ly.img.android.opengl;

import android.graphics.SurfaceTexture;
import android.util.Log;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * Holds the EGL display, config, context and window surface of one {@link GLThread}; the surface
 * is made on the view's SurfaceTexture. All calls but the constructor run on the GL thread.
 */
class EglHelper {
    private static final String TAG = "EglHelper";
    /**
     * EGL10 has no constant for this attribute, so it is declared here for the context spec.
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    /**
     * Also missing from EGL10; asks for configs that can render OpenGL ES 2.0.
     */
    private static final int EGL_OPENGL_ES2_BIT = 4;

    /**
     * Weak, so this helper never keeps a detached view alive.
     */
    private final WeakReference<GlTextureView> glViewWeakRef;
    private EGL10 egl;
    private EGLDisplay eglDisplay;
    private EGLConfig eglConfig;
    private EGLContext eglContext;
    private EGLSurface eglSurface;

    /**
     * Touches no EGL; {@link #start()} does.
     */
    EglHelper(WeakReference<GlTextureView> glViewWeakRef) {
        this.glViewWeakRef = glViewWeakRef;
    }

    /**
     * Connects to the default display and makes an OpenGL ES 2.0 context on an RGBA8888 config.
     *
     * @throws RuntimeException when EGL fails.
     */
    void start() {
        egl = (EGL10) EGLContext.getEGL();
        eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (eglDisplay == EGL10.EGL_NO_DISPLAY) {
            throw new RuntimeException("eglGetDisplay failed");
        }
        // The array receives the EGL major and minor version, which are not used.
        if (!egl.eglInitialize(eglDisplay, new int[2])) {
            throw new RuntimeException("eglInitialize failed");
        }

        int[] configSpec = {
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
        };
        // Only one config is asked for; the first match is taken.
        EGLConfig[] configs = new EGLConfig[1];
        int[] configCount = new int[1];
        // The call can succeed with no matching config, so the count is checked too.
        if (!egl.eglChooseConfig(eglDisplay, configSpec, configs, 1, configCount) || configCount[0] <= 0) {
            throw new RuntimeException("eglChooseConfig failed");
        }
        eglConfig = configs[0];

        int[] contextSpec = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
        eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, contextSpec);
        if (eglContext == null || eglContext == EGL10.EGL_NO_CONTEXT) {
            // Cleared so finish() does not try to destroy a failed context.
            eglContext = null;
            throw new RuntimeException("eglCreateContext failed: 0x" + Integer.toHexString(egl.eglGetError()));
        }
        // The window surface is made later by createSurface, once the view has a SurfaceTexture.
        eglSurface = null;
    }

    /**
     * Makes a window surface on the view's SurfaceTexture (dropping the former one) and makes it
     * current.
     *
     * @return false when the view is gone or EGL cannot make or bind the surface.
     */
    boolean createSurface() {
        // The old surface is unbound and freed first, so a failure below leaves no stale surface.
        destroySurface();

        GlTextureView view = glViewWeakRef.get();
        SurfaceTexture surfaceTexture = view != null ? view.getSurfaceTexture() : null;
        if (surfaceTexture == null) {
            return false;
        }
        eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, surfaceTexture, null);
        if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
            eglSurface = null;
            logEglErrorAsWarning(TAG, "eglCreateWindowSurface", egl.eglGetError());
            return false;
        }
        // On failure the surface is kept; the next destroySurface frees it.
        if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            logEglErrorAsWarning(TAG, "eglMakeCurrent", egl.eglGetError());
            return false;
        }
        return true;
    }

    /**
     * @return the GL interface of the context.
     */
    GL createGL() {
        // Needs a successful start(); after finish() the context is null.
        return eglContext.getGL();
    }

    /**
     * Presents the frame.
     *
     * @return EGL_SUCCESS or the EGL error of the swap.
     */
    int swap() {
        // Errors such as a lost context come back to the caller instead of being thrown.
        if (!egl.eglSwapBuffers(eglDisplay, eglSurface)) {
            return egl.eglGetError();
        }
        return EGL10.EGL_SUCCESS;
    }

    void destroySurface() {
        if (eglSurface != null) {
            // The surface is unbound before it is destroyed, so it is not current while freed.
            egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(eglDisplay, eglSurface);
            eglSurface = null;
        }
    }

    /**
     * Destroys the context and terminates the display; a later {@link #start()} begins anew.
     */
    void finish() {
        // Leaves the window surface alone; destroySurface handles that.
        if (eglContext != null) {
            egl.eglDestroyContext(eglDisplay, eglContext);
            eglContext = null;
        }
        if (eglDisplay != null) {
            egl.eglTerminate(eglDisplay);
            eglDisplay = null;
        }
    }

    static void logEglErrorAsWarning(String tag, String function, int error) {
        Log.w(tag, function + " failed: 0x" + Integer.toHexString(error));
    }
}
