/*
 * Runs a dedicated render thread that owns the EGL context and surface for a GlTextureView and
 * drives its onSurfaceCreated, onSurfaceChanged and onDrawFrame callbacks. Other threads never
 * touch EGL: onPause, onResume, surfaceCreated, surfaceDestroyed and onWindowResize set flags
 * under the shared sGLThreadManager monitor, call notifyAll and mostly wait for the render thread
 * to acknowledge. guardedRun alternates a locked phase, which reads those flags, takes queued
 * events and decides whether to draw, with an unlocked phase that builds the surface, calls the
 * view and swaps buffers.
 */
package ly.img.android.opengl;

import android.opengl.GLSurfaceView;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.opengles.GL10;

import ly.img.android.opengl.canvas.GlObject;

/**
 * A thread that owns a GL context.
 * <p>
 * Creates and manages the GLContext. Most of the code here is
 * concerned with dealing with various corner cases in the lifecycle of the
 * gl surface, pause/resume and keeping the gl context around between
 * pause/resume.
 */
class GLThread extends HandlerThread implements  GlThreadRunner {

    /**
     * Static, so one monitor guards the flags of every GLThread instance and every wait and
     * notifyAll in this class goes through it.
     */
    private static final GLThreadManager sGLThreadManager = new GLThreadManager();
    /**
     * Used only to name threads, so the first is GLThread0, the next GLThread1, and so on.
     */
    private static int nextId = 0;

    /**
     * Held weakly; each place that calls the view reads get() and skips the call when it returns
     * null.
     */
    private final WeakReference<GlTextureView> glViewWeakRef;
    /**
     * FIFO queue touched only under the manager lock; a pending event is always taken before any
     * state handling or drawing.
     */
    private final ArrayList<Runnable> mEventQueue = new ArrayList<>();

    /**
     * Every caller-side wait loop ends once this is true, so a finished render thread cannot leave
     * a caller blocked.
     */
    boolean exited;
    private boolean shouldExit;
    private boolean isPaused;
    private boolean isRequestPaused;
    private boolean hasSurface;
    private boolean isWaitingForSurface;
    private boolean isSurfaceBad;

    // Once the thread is started, all accesses to the following member
    // variables are protected by the sGLThreadManager monitor
    private boolean hasEglContext;
    private boolean hasEglSurface;
    private boolean isRenderComplete;
    private boolean isRenderRequested;
    private boolean shouldReleaseEglContext;
    private int renderMode;
    private int width = 0;
    private int height = 0;
    private boolean isSizeInfoDirty = true;
    private EglHelper eglHelper;


    /**
     * A new thread starts in continuous mode with one render already requested.
     */
    GLThread(WeakReference<GlTextureView> glViewWeakRef) {
        super("GLThread" + nextId ++);
        isRenderRequested = true;
        renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
        this.glViewWeakRef = glViewWeakRef;
    }

    public void run() {
        // The GlObject context is bound to this runner before the loop starts; threadExiting in
        // the finally block runs on every exit path, including a RuntimeException thrown out of
        // guardedRun.
        GlObject.createGlContext(this);

        try {
            guardedRun();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            sGLThreadManager.threadExiting(this);
        }
    }

    /*
     * This private method should only be called inside a
     * synchronized(sGLThreadManager) block.
     */
    private void stopEglSurfaceLocked() {
        // Guarded by the flag, so calling it twice, or with no surface, does nothing.
        if (hasEglSurface) {
            hasEglSurface = false;
            eglHelper.destroySurface();
        }
    }

    /*
     * This private method should only be called inside a
     * synchronized(sGLThreadManager) block.
     */
    private void stopEglContextLocked() {
        if (hasEglContext) {
            // The flag is cleared and ownership is handed back to the manager so another thread
            // may acquire a context.
            eglHelper.finish();
            hasEglContext = false;
            sGLThreadManager.releaseEglContextLocked(this);
        }
    }
    /**
     * Loops until shouldExit; the locals carry what the locked phase decided into the unlocked
     * phase, because EGL work and view callbacks run without the lock.
     */
    private void guardedRun() throws InterruptedException {
        eglHelper = new EglHelper(glViewWeakRef);
        hasEglContext = false;
        hasEglSurface = false;
        try {
            GL10 gl = null;
            boolean createEglContext = false;
            boolean createEglSurface = false;
            boolean createGlInterface = false;
            boolean lostEglContext = false;
            boolean sizeChanged = false;
            boolean wantRenderNotification = false;
            boolean doRenderNotification = false;
            boolean askedToReleaseEglContext = false;
            int w = 0;
            int h = 0;
            Runnable event = null;

            while (true) {
                synchronized (sGLThreadManager) {
                    while (true) {
                        // Exit is checked before the event queue, so any events still queued are
                        // dropped; returning goes through the finally block, which releases the
                        // surface and context.
                        if (shouldExit) {
                            return;
                        }

                        // One event per locked pass; after it runs the loop re-enters the lock, so
                        // drawing resumes only once the queue is empty.
                        if (!mEventQueue.isEmpty()) {
                            event = mEventQueue.remove(0);
                            break;
                        }

                        // Update the pause state.
                        boolean pausing = false;
                        // pausing is true only on the step into pause: with isPaused false and
                        // isRequestPaused true it becomes true, while the step out of pause leaves
                        // it false.
                        if (isPaused != isRequestPaused) {
                            pausing = isRequestPaused;
                            isPaused = isRequestPaused;
                            sGLThreadManager.notifyAll();
                        }

                        // Do we need to give up the EGL context?
                        if (shouldReleaseEglContext) {
                            // Set by the manager through requestReleaseEglContextLocked;
                            // askedToReleaseEglContext stops the thread from reacquiring a context
                            // on the very next ready pass.
                            stopEglSurfaceLocked();
                            stopEglContextLocked();
                            shouldReleaseEglContext = false;
                            askedToReleaseEglContext = true;
                        }

                        // Have we lost the EGL context?
                        if (lostEglContext) {
                            // lostEglContext is set after a swap reported EGL_CONTEXT_LOST;
                            // teardown waits until here so it happens under the lock.
                            stopEglSurfaceLocked();
                            stopEglContextLocked();
                            lostEglContext = false;
                        }

                        // When pausing, release the EGL surface:
                        if (pausing && hasEglSurface) {
                            stopEglSurfaceLocked();
                        }

                        // When pausing, optionally release the EGL Context:
                        if (pausing && hasEglContext) {
                            GlTextureView view = glViewWeakRef.get();
                            // The context survives a pause only when the view still exists, asks
                            // to preserve it, and the manager does not insist on releasing it.
                            boolean preserveEglContextOnPause = view != null && view.preserveEGLContextOnPause;
                            if (!preserveEglContextOnPause || sGLThreadManager.shouldReleaseEGLContextWhenPausing()) {
                                stopEglContextLocked();
                            }
                        }

                        // When pausing, optionally terminate EGL:
                        if (pausing && sGLThreadManager.shouldTerminateEGLWhenPausing()) {
                            eglHelper.finish();
                        }

                        // Have we lost the SurfaceView surface?
                        if (!hasSurface && !isWaitingForSurface) {
                            // With the view surface gone the EGL surface is dropped and
                            // isSurfaceBad is cleared, so the next surface gets a fresh attempt;
                            // surfaceDestroyed waits for isWaitingForSurface.
                            if (hasEglSurface) {
                                stopEglSurfaceLocked();
                            }
                            isWaitingForSurface = true;
                            isSurfaceBad = false;
                            sGLThreadManager.notifyAll();
                        }

                        // Have we acquired the surface view surface?
                        if (hasSurface && isWaitingForSurface) {
                            // surfaceCreated is blocked until this flag clears.
                            isWaitingForSurface = false;
                            sGLThreadManager.notifyAll();
                        }

                        // Delivered one pass late: set after a frame that followed a size change,
                        // it sets isRenderComplete here and wakes onWindowResize and onResume.
                        if (doRenderNotification) {
                            wantRenderNotification = false;
                            doRenderNotification = false;
                            isRenderComplete = true;
                            sGLThreadManager.notifyAll();
                        }

                        // Ready to draw?
                        if (readyToDraw()) {

                            // If we don't have an EGL context, try to acquire one.
                            if (!hasEglContext) {
                                // After a release request one acquisition is skipped, so without a
                                // context this pass falls through to wait; the next wake-up may
                                // acquire again.
                                if (askedToReleaseEglContext) {
                                    askedToReleaseEglContext = false;
                                } else if (sGLThreadManager.tryAcquireEglContextLocked(this)) {
                                    try {
                                        eglHelper.start();
                                    } catch (RuntimeException t) {
                                        // Ownership is returned before rethrowing; the exception
                                        // escapes guardedRun, whose finally still cleans up.
                                        sGLThreadManager.releaseEglContextLocked(this);
                                        throw t;
                                    }
                                    hasEglContext = true;
                                    createEglContext = true;

                                    sGLThreadManager.notifyAll();
                                }
                            }

                            // A new context, or a surface dropped on pause or loss, means the
                            // surface, GL interface and size callback must all be redone.
                            if (hasEglContext && !hasEglSurface) {
                                hasEglSurface = true;
                                createEglSurface = true;
                                createGlInterface = true;
                                sizeChanged = true;
                            }

                            if (hasEglSurface) {
                                // width and height are copied into w and h under the lock, so the
                                // callback outside it sees one consistent pair even if
                                // onWindowResize runs meanwhile.
                                if (isSizeInfoDirty) {
                                    sizeChanged = true;
                                    w = width;
                                    h = height;
                                    wantRenderNotification = true;
                                    createEglSurface = true;
                                    isSizeInfoDirty = false;
                                }
                                // Clearing the request before leaving the lock merges any number
                                // of requestRender calls into one frame; in continuous mode readyToDraw
                                // ignores the flag.
                                isRenderRequested = false;
                                sGLThreadManager.notifyAll();
                                break;
                            }
                        }

                        // By design, this is the only place in a GLThread thread where we wait().
                        sGLThreadManager.wait();
                    }
                } // end of synchronized(sGLThreadManager)

                if (event != null) {
                    // Runs without holding the manager lock, so callers are not blocked during the
                    // event; continue returns to the locked phase before any drawing.
                    event.run();
                    event = null;
                    continue;
                }

                if (createEglSurface) {
                    // On failure isSurfaceBad keeps readyToDraw false and createEglSurface stays
                    // true, so creation is retried only after the view surface is lost and
                    // isSurfaceBad is reset.
                    if (!eglHelper.createSurface()) {
                        synchronized (sGLThreadManager) {
                            isSurfaceBad = true;
                            sGLThreadManager.notifyAll();
                        }
                        continue;
                    }
                    createEglSurface = false;
                }

                if (createGlInterface) {
                    gl = (GL10) eglHelper.createGL();

                    sGLThreadManager.checkGLDriver(gl);
                    createGlInterface = false;
                }

                // Order within one pass is fixed: surface, then GL interface, then
                // onSurfaceCreated, then onSurfaceChanged, then onDrawFrame.
                if (createEglContext) {
                    GlTextureView view = glViewWeakRef.get();
                    if (view != null) view.onSurfaceCreated();
                    createEglContext = false;
                }

                if (sizeChanged) {
                    GlTextureView view = glViewWeakRef.get();
                    if (view != null) view.onSurfaceChanged(w, h);
                    sizeChanged = false;
                }

                GlTextureView view = glViewWeakRef.get();
                if (view != null) view.onDrawFrame();
                int swapError = eglHelper.swap();
                switch (swapError) {
                    case EGL10.EGL_SUCCESS:
                        break;
                    // Only flagged here; the next locked pass tears down surface and context, and
                    // drawing needs a newly acquired context.
                    case EGL11.EGL_CONTEXT_LOST:
                        lostEglContext = true;
                        Log.i("GLThread", "context lost");
                        break;
                    default:
                        // Other errors typically mean that the current surface is bad,
                        // probably because the SurfaceView surface has been destroyed,
                        // but we haven't been notified yet.
                        // Log the error to help developers understand why rendering stopped.
                        EglHelper.logEglErrorAsWarning("GLThread", "eglSwapBuffers", swapError);

                        // Marking the surface bad stops readyToDraw until the view surface is lost
                        // and a new one arrives.
                        synchronized (sGLThreadManager) {
                            isSurfaceBad = true;
                            sGLThreadManager.notifyAll();
                        }
                        break;
                }

                if (wantRenderNotification) {
                    // Set even when the swap failed, so resize and resume waiters are still
                    // released on the next locked pass.
                    doRenderNotification = true;
                }
            }

        } finally {
            /*
             * clean-up everything...
             */
            synchronized (sGLThreadManager) {
                // Runs on every exit from the loop, including exceptions, so the manager always
                // gets the context back.
                stopEglSurfaceLocked();
                stopEglContextLocked();
            }
        }
    }

    /**
     * Needs a live, non-bad surface with positive size while not paused, and either a pending
     * request or continuous rendering. For example, a 0x600 size never draws.
     */
    private boolean readyToDraw() {
        return (!isPaused) && hasSurface && (!isSurfaceBad)
                && (width > 0) && (height > 0)
                && (isRenderRequested || (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY));
    }

    int getRenderMode() {
        synchronized (sGLThreadManager) {
            return renderMode;
        }
    }

    /**
     * Only {@link GLSurfaceView#RENDERMODE_WHEN_DIRTY}, drawing only when requested, and
     * {@link GLSurfaceView#RENDERMODE_CONTINUOUSLY} are allowed.
     */
    void setRenderMode(int renderMode) {
        // Validation happens before the lock is taken; switching to continuous mode lets the loop
        // draw without any requestRender.
        if ( !((GLSurfaceView.RENDERMODE_WHEN_DIRTY <= renderMode) && (renderMode <= GLSurfaceView.RENDERMODE_CONTINUOUSLY)) ) {
            throw new IllegalArgumentException("renderMode");
        }
        synchronized (sGLThreadManager) {
            this.renderMode = renderMode;
            sGLThreadManager.notifyAll();
        }
    }

    void requestRender() {
        // Returns at once without waiting for a frame.
        synchronized (sGLThreadManager) {
            isRenderRequested = true;
            sGLThreadManager.notifyAll();
        }
    }

    void surfaceCreated() {
        // Blocks until the render thread clears isWaitingForSurface or exits; an interrupt is
        // re-flagged and the wait goes on.
        synchronized (sGLThreadManager) {
            hasSurface = true;
            sGLThreadManager.notifyAll();
            while((isWaitingForSurface) && !exited) {
                try {
                    sGLThreadManager.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    void surfaceDestroyed() {
        synchronized (sGLThreadManager) {
            // Called on the calling thread while the lock is held; the wait that follows ends only
            // once the render thread has dropped its EGL surface and marked itself waiting.
            GlObject.destroyGlContext();
            
            hasSurface = false;
            sGLThreadManager.notifyAll();
            while((!isWaitingForSurface) && (!exited)) {
                try {
                    sGLThreadManager.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    void onPause() {
        // Returns once the render loop has set isPaused, by which time the EGL surface is
        // released; if the thread already exited it returns at once.
        synchronized (sGLThreadManager) {
            isRequestPaused = true;
            sGLThreadManager.notifyAll();
            while ((!exited) && (!isPaused)) {
                try {
                    sGLThreadManager.wait();
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    void onResume() {
        // Ends as soon as the render loop leaves pause, or a frame completes, or the thread exits;
        // isRenderRequested makes sure a frame follows in either render mode.
        synchronized (sGLThreadManager) {
            isRequestPaused = false;
            isRenderRequested = true;
            isRenderComplete = false;
            sGLThreadManager.notifyAll();
            while ((!exited) && isPaused && (!isRenderComplete)) {
                try {
                    sGLThreadManager.wait();
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    void onWindowResize(int w, int h) {
        // Waits for the frame drawn at the new size only while that frame can come: for a 0x600
        // size ableToDraw is false and the call returns at once.
        synchronized (sGLThreadManager) {
            this.width = w;
            this.height = h;
            isSizeInfoDirty = true;
            isRenderRequested = true;
            isRenderComplete = false;
            sGLThreadManager.notifyAll();
            while (!exited && !isPaused && !isRenderComplete && ableToDraw()) {
                try {
                    sGLThreadManager.wait();
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    private boolean ableToDraw() {
        // Lets onWindowResize skip waiting when the thread has no context or surface, or
        // readyToDraw is false.
        return hasEglContext && hasEglSurface && readyToDraw();
    }

    void requestExitAndWait() {
        // don't call this from GLThread thread or it is a guaranteed
        // deadlock!
        Thread currentThread = Thread.currentThread();
        // On the render thread itself the method does nothing at all, not even setting shouldExit.
        if (currentThread != this) {

            synchronized (sGLThreadManager) {
                shouldExit = true;
                sGLThreadManager.notifyAll();
                while (!exited) {
                    try {
                        sGLThreadManager.wait();
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }
    }

    void requestReleaseEglContextLocked() {
        // Takes no lock itself, so the caller must hold the manager monitor; the request is
        // consumed on the next locked pass.
        shouldReleaseEglContext = true;
        sGLThreadManager.notifyAll();
    }

    /**
     * Queue an "event" to be run on the GL rendering thread.
     *
     * @param r the runnable to be run on the GL rendering thread.
     */
    void queueEvent(@NonNull Runnable r) {
        // The runnable runs later on the render thread, in submission order, without the lock
        // held.
        synchronized (sGLThreadManager) {
            mEventQueue.add(r);
            sGLThreadManager.notifyAll();
        }
    }

    @Override
    public void runWithGlContext(Runnable runnable) {
        // On the render thread it runs immediately; from any other thread it is queued and this
        // returns before it runs.
        if(currentThread() == this) {
            runnable.run();
        } else {
            queueEvent(runnable);
        }
    }
}
