package ly.img.android.opengl;

/**
 * Runs work on the thread that owns the GL context.
 */
public interface GlThreadRunner {

    /**
     * Runs the runnable with the GL context current: at once when called on the GL thread, else
     * queued to it.
     *
     * @param runnable the GL work.
     */
    void runWithGlContext(Runnable runnable);
}
