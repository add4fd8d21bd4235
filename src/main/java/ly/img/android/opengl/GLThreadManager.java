package ly.img.android.opengl;

import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

/**
 * The monitor shared by all {@link GLThread}s. It hands out one EGL context at a time: a thread
 * that wants a context while another one holds it asks the holder to give it up and waits.
 * The callers hold this monitor for the methods ending in "Locked".
 */
class GLThreadManager {
    private static final String TAG = "GLThreadManager";

    /**
     * At most one thread holds an EGL context at a time.
     */
    private GLThread eglOwner;
    /**
     * Only one waiter is remembered; a later one replaces it.
     */
    private GLThread eglWaiter;
    private boolean glDriverChecked;

    /**
     * Marks the thread as exited, gives back its context and wakes all waiters.
     */
    synchronized void threadExiting(GLThread thread) {
        // Set under the monitor so threads woken by notifyAll see it.
        thread.exited = true;
        if (eglOwner == thread) {
            eglOwner = null;
        }
        if (eglWaiter == thread) {
            eglWaiter = null;
        }
        notifyAll();
    }

    /**
     * @return true when the thread may create an EGL context now; otherwise the current holder is
     * asked to release its context and the thread tries again on a later pass.
     */
    boolean tryAcquireEglContextLocked(GLThread thread) {
        // The current owner may acquire again without waiting.
        if (eglOwner == null || eglOwner == thread) {
            eglOwner = thread;
            if (eglWaiter == thread) {
                eglWaiter = null;
            }
            // Wakes threads waiting on this monitor so they re-check ownership.
            notifyAll();
            return true;
        }
        eglWaiter = thread;
        // The owner gives its context up on its own thread; this thread tries again later.
        eglOwner.requestReleaseEglContextLocked();
        return false;
    }

    void releaseEglContextLocked(GLThread thread) {
        if (eglOwner == thread) {
            eglOwner = null;
        }
        notifyAll();
    }

    /**
     * A pausing thread keeps its context only while no other thread waits for one.
     */
    synchronized boolean shouldReleaseEGLContextWhenPausing() {
        // True when some thread waits for a context.
        return eglWaiter != null;
    }

    /**
     * EGL is terminated on pause only when no thread holds a context on the shared display.
     */
    synchronized boolean shouldTerminateEGLWhenPausing() {
        return eglOwner == null;
    }

    /**
     * Logs the renderer and version of the GL driver once, when the first GL interface is made.
     */
    synchronized void checkGLDriver(GL10 gl) {
        // Only the first GL interface of this manager is logged.
        if (!glDriverChecked) {
            glDriverChecked = true;
            Log.i(TAG, "GL driver: " + gl.glGetString(GL10.GL_RENDERER) + ", " + gl.glGetString(GL10.GL_VERSION));
        }
    }
}
