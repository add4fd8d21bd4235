package ly.img.android.pesdk.backend.views;

import ly.img.android.events.$EventCall_TransformSettings_CROP_RECT_TRANSLATE_MainThread;
import ly.img.android.events.$EventSet;

/**
 * Dynamically accessor for EventCall interface on ly.img.android.pesdk.backend.views.GlGround.
 * Its operations ask it for frames when the preview changes; a new crop rect asks for one here.
 */
@Deprecated
public class $GlGround_EventAccessor extends $EventSet
        implements $EventCall_TransformSettings_CROP_RECT_TRANSLATE_MainThread<GlGround> {

    @Override
    public synchronized void add(Object callObj) {
        // The cast throws ClassCastException for anything but a GlGround, so only GlGround
        // instances join the set.
        GlGround eventCallInstance = (GlGround) callObj;
        super.add(eventCallInstance);
    }

    @Override
    public void $callEvent_TransformSettings_CROP_RECT_TRANSLATE_MainThread(GlGround eventCallInstance) {
        // The view draws only on request, so without this a moved crop rect would not show.
        eventCallInstance.requestRender();
    }
}
