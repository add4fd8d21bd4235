package ly.img.android.pesdk.backend.views;

import ly.img.android.events.$EventSet;

/**
 * Dynamically accessor for EventCall interface on ly.img.android.pesdk.backend.views.GlGround.
 * GlGround handles no event itself: its operations ask it for frames when the preview changes.
 */
@Deprecated
public class $GlGround_EventAccessor extends $EventSet {

    @Override
    public synchronized void add(Object callObj) {
        GlGround eventCallInstance = (GlGround) callObj;
        super.add(eventCallInstance);
    }
}
