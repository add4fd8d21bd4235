package ly.img.android.opengl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.util.AttributeSet;
import android.view.TextureView;

import java.lang.ref.WeakReference;

/**
 * A TextureView drawn by its own {@link GLThread}. The thread starts with the view and ends when
 * the view is detached; subclasses draw in {@link #onDrawFrame()} on that thread.
 */
public abstract class GlTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * When true, the EGL context is kept over {@link #onPause()} if the thread manager allows it.
     */
    public boolean preserveEGLContextOnPause = false;

    /**
     * One thread per view for the view's whole life; it ends only in onDetachedFromWindow.
     */
    private final GLThread glThread;

    public GlTextureView(Context context) {
        this(context, null);
    }

    public GlTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
        // Weak so the running thread does not keep the view alive.
        glThread = new GLThread(new WeakReference<>(this));
        // Started before any surface exists; it idles until surfaceCreated.
        glThread.start();
    }

    /**
     * Called on the GL thread when a new EGL context is current.
     */
    @WorkerThread
    public abstract void onSurfaceCreated();

    /**
     * Called on the GL thread after a new context or a size change, before the next frame.
     */
    @WorkerThread
    public abstract void onSurfaceChanged(int width, int height);

    /**
     * Called on the GL thread to draw one frame; the buffers are swapped afterwards.
     */
    @WorkerThread
    public abstract void onDrawFrame();

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
        // The surface is announced before its size, so the size applies to the new surface.
        glThread.surfaceCreated();
        glThread.onWindowResize(width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
        glThread.onWindowResize(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        // Returning true lets the view release the SurfaceTexture once the GL thread stops using
        // it.
        glThread.surfaceDestroyed();
        // The view releases the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
        // Frames are produced by this view's own GL thread; a new one needs no reaction here.
    }

    /**
     * Blocks until the GL thread is paused.
     */
    public void onPause() {
        glThread.onPause();
    }

    public void onResume() {
        glThread.onResume();
    }

    /**
     * Asks for one frame; needed in {@link GLSurfaceView#RENDERMODE_WHEN_DIRTY}, where frames are drawn only on request.
     */
    public void requestRender() {
        glThread.requestRender();
    }

    /**
     * @param renderMode {@link GLSurfaceView#RENDERMODE_CONTINUOUSLY} draws continuously,
     *                   {@link GLSurfaceView#RENDERMODE_WHEN_DIRTY} only on {@link #requestRender()}.
     * @throws IllegalArgumentException for any other value.
     */
    public void setRenderMode(int renderMode) {
        glThread.setRenderMode(renderMode);
    }

    /**
     * Runs the runnable on the GL thread.
     */
    public void queueEvent(@NonNull Runnable runnable) {
        glThread.queueEvent(runnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Waits for the GL thread to end before the view detaches, so no frame is drawn
        // afterwards.
        glThread.requestExitAndWait();
        super.onDetachedFromWindow();
    }
}
