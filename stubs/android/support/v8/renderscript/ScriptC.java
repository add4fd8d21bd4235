// Stand-in for the RenderScript support library runtime: a script loaded from a raw resource.
package android.support.v8.renderscript;

import android.content.res.Resources;

/**
 * Loads the script a raw resource holds, by the resource's entry name, and runs this runtime's
 * Java version of it.
 */
public class ScriptC extends Script {
    /**
     * @param resourceID the script's raw resource; 0 (none found) fails
     */
    protected ScriptC(RenderScript rs, Resources resources, int resourceID) {
        super(rs);
        if (resourceID == 0) {
            throw new RSRuntimeException("Loading of ScriptC script failed.");
        }
        String name = resources.getResourceEntryName(resourceID);
        // The library loads the resource's compiled script; this stub uses only its entry name.
        switch (name) {
            case "jpeg_v5_0_2":
                mProgram = new JpegScript(name);
                break;
            case "split_v5_0_2":
                mProgram = new CompiledScript(name);
                break;
            default:
                throw new RSRuntimeException("Loading of ScriptC script failed: no script " + name + ".");
        }
    }
}
