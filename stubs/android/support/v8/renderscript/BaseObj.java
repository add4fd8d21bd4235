// Stand-in for the RenderScript support library runtime: the base of every runtime object.
package android.support.v8.renderscript;

/**
 * An object owned by a {@link RenderScript} context; unusable once destroyed.
 */
public class BaseObj {
    final RenderScript mRS;
    private boolean mDestroyed;

    BaseObj(RenderScript rs) {
        mRS = rs;
    }

    /**
     * Frees the object; any later use throws.
     */
    public synchronized void destroy() {
        // A second destroy passes here; RenderScript throws.
        mDestroyed = true;
    }

    synchronized void checkValid() {
        if (mDestroyed) {
            throw new RSRuntimeException("Object already destroyed.");
        }
    }
}
