// Stand-in for the RenderScript support library runtime: its base runtime error.
package android.support.v8.renderscript;

/**
 * Thrown when the RenderScript runtime refuses an operation.
 */
public class RSRuntimeException extends RuntimeException {
    public RSRuntimeException(String message) {
        super(message);
    }
}
