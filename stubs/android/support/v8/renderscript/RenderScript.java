// Stand-in for the RenderScript support library runtime: the RenderScript context.
package android.support.v8.renderscript;

import android.content.Context;

/**
 * A RenderScript context; scripts and allocations run in plain Java memory of this process.
 */
public class RenderScript {
    private final Context mApplicationContext;

    private RenderScript(Context applicationContext) {
        mApplicationContext = applicationContext;
    }

    /**
     * Creates a context bound to the application of the given context.
     */
    public static RenderScript create(Context ctx) {
        return new RenderScript(ctx.getApplicationContext());
    }

    public final Context getApplicationContext() {
        return mApplicationContext;
    }
}
