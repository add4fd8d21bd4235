/*
 * Adds nothing to its parent; it only passes the RenderScript context on.
 */
package ly.img.android.pesdk.backend.encoder;

import android.support.v8.renderscript.RenderScript;

public class ScriptC_jpeg extends ScriptC_jpeg_v5_0_2 {
    public ScriptC_jpeg(RenderScript rs) {
        super(rs);
    }
}
