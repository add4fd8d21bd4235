/*
 * Loads the compiled RenderScript kernel named split_v5_0_2 from the app's raw resources and binds
 * it to a RenderScript context.
 */
package ly.img.android;

import android.content.res.Resources;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Java binding for the "split_v5_0_2" RenderScript script.
 */
public class ScriptC_split_v5_0_2 extends ScriptC {
    private static final String __rs_resource_name = "split_v5_0_2";

    public ScriptC_split_v5_0_2(RenderScript rs) {
        // The resource id is looked up by name in the app's package; getIdentifier gives 0 when no
        // such raw resource exists.
        this(rs, rs.getApplicationContext().getResources(), rs.getApplicationContext().getResources().getIdentifier(
                __rs_resource_name, "raw", rs.getApplicationContext().getPackageName()));
    }

    public ScriptC_split_v5_0_2(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
    }
}
