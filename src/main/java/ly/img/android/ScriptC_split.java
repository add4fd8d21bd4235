/*
 * Subclasses ScriptC_split_v5_0_2 with no changes, handing the RenderScript context straight to
 * its constructor.
 */
package ly.img.android;

import android.support.v8.renderscript.RenderScript;

public class ScriptC_split extends ScriptC_split_v5_0_2 {
  public ScriptC_split(RenderScript rs) {
    super(rs);
  }
}
