/*
 * Maps each of nine event-bearing classes to its matching EventAccessor class in one static lookup
 * table. The static initializer fills the table when the class is first loaded, so any read
 * through classAccessorsMap sees every entry.
 */
package ly.img.android.events;

import java.util.HashMap;

import ly.img.android.pesdk.backend.layer.$TransformUILayer_EventAccessor;
import ly.img.android.pesdk.backend.layer.TransformUILayer;
import ly.img.android.pesdk.backend.model.state.$EditorLoadSettings_EventAccessor;
import ly.img.android.pesdk.backend.model.state.$EditorShowState_EventAccessor;
import ly.img.android.pesdk.backend.model.state.$LayerListSettings_EventAccessor;
import ly.img.android.pesdk.backend.model.state.$TransformSettings_EventAccessor;
import ly.img.android.pesdk.backend.model.state.EditorLoadSettings;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.operator.preview.$GlLayerOperation_EventAccessor;
import ly.img.android.pesdk.backend.operator.preview.$GlLoadOperation_EventAccessor;
import ly.img.android.pesdk.backend.operator.preview.GlLayerOperation;
import ly.img.android.pesdk.backend.operator.preview.GlLoadOperation;
import ly.img.android.pesdk.backend.views.$GlGround_EventAccessor;
import ly.img.android.pesdk.backend.views.$UIOverlay_EventAccessor;
import ly.img.android.pesdk.backend.views.GlGround;
import ly.img.android.pesdk.backend.views.UIOverlay;

public final class $EventAccessorMap {
  /**
   * Keys are matched by exact Class equality, so a subclass of a listed class, or any unlisted
   * class, gets null from get.
   */
  public static final HashMap<Class<?>, Class<?>> classAccessorsMap = new HashMap<>();
  static {
    // Every key below is distinct, so no put overwrites another and the order of these lines does
    // not change the result.
    classAccessorsMap.put(EditorShowState.class, $EditorShowState_EventAccessor.class);
    classAccessorsMap.put(UIOverlay.class, $UIOverlay_EventAccessor.class);
    classAccessorsMap.put(GlLayerOperation.class, $GlLayerOperation_EventAccessor.class);
    classAccessorsMap.put(EditorLoadSettings.class, $EditorLoadSettings_EventAccessor.class);
    classAccessorsMap.put(GlLoadOperation.class, $GlLoadOperation_EventAccessor.class);
    classAccessorsMap.put(TransformUILayer.class, $TransformUILayer_EventAccessor.class);
    classAccessorsMap.put(TransformSettings.class, $TransformSettings_EventAccessor.class);
    classAccessorsMap.put(LayerListSettings.class, $LayerListSettings_EventAccessor.class);
    // A class that needs an accessor must get its own put here; otherwise a lookup for it returns
    // null.
    classAccessorsMap.put(GlGround.class, $GlGround_EventAccessor.class);
  }
}
