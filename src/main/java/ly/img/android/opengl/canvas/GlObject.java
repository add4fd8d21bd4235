package ly.img.android.opengl.canvas;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import ly.img.android.opengl.GlThreadRunner;

/**
 * Base of everything that owns GL names. Names are made lazily on the GL thread; every object is
 * remembered (weakly) so {@link #destroyGlContext()} can release what was made on the context.
 */
public abstract class GlObject {

    /**
     * Volatile because createGlContext and destroyGlContext may run on different threads.
     */
    private static volatile GlThreadRunner glThreadRunner;
    /**
     * Weak keys, so this registry never keeps an object alive.
     */
    private static final Set<GlObject> glObjects = Collections.newSetFromMap(new WeakHashMap<GlObject, Boolean>());

    protected GlObject() {
        synchronized (glObjects) {
            glObjects.add(this);
        }
    }

    /**
     * Sets the thread that owns the GL context; called on that thread before it draws.
     */
    public static void createGlContext(GlThreadRunner runner) {
        glThreadRunner = runner;
    }

    /**
     * Releases the GL names of every living object on the GL thread (at once when called there, or
     * with no GL thread set); each object makes new names when it is used again.
     */
    public static void destroyGlContext() {
        final GlObject[] objects;
        synchronized (glObjects) {
            // Copied under the lock so onRelease runs without it and new objects cannot change the
            // loop.
            objects = glObjects.toArray(new GlObject[0]);
        }
        Runnable release = new Runnable() {
            @Override
            public void run() {
                for (GlObject object : objects) {
                    object.onRelease();
                }
            }
        };
        GlThreadRunner runner = glThreadRunner;
        if (runner != null) {
            // Releasing needs the context current, so it runs on the GL thread.
            runner.runWithGlContext(release);
        } else {
            release.run();
        }
    }

    /**
     * Deletes the GL names this object made and forgets them. Runs on the GL thread.
     */
    protected abstract void onRelease();
}
