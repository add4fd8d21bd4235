/*
 * Routes two EditorShowState events to GlLoadOperation: on each, the operation receives the
 * current editor load settings and show state through onSetBitmap. add registers the instance and,
 * if the IMAGE_RECT event already has its init flag set, calls onSetBitmap at once; STATE_REVERTED
 * has no such check.
 */
package ly.img.android.pesdk.backend.operator.preview;

import ly.img.android.events.$EventCall_EditorShowState_IMAGE_RECT;
import ly.img.android.events.$EventCall_EditorShowState_STATE_REVERTED;
import ly.img.android.events.$EventSet;

/**
 * Dynamically accessor for EventCall interface on ly.img.android.pesdk.backend.operator.preview.GlLoadOperation.
 */
@Deprecated
@SuppressWarnings({ "unchecked" })

public class $GlLoadOperation_EventAccessor extends $EventSet
        implements $EventCall_EditorShowState_IMAGE_RECT<GlLoadOperation>,
                $EventCall_EditorShowState_STATE_REVERTED<GlLoadOperation> {


    @Override
    public synchronized void add(Object callObj) {
        GlLoadOperation eventCallInstance = (GlLoadOperation) callObj;
        super.add(eventCallInstance);
        if (initStates[findId("EditorShowState_IMAGE_RECT")]
        ) {
            // Uses the same two getters as the handlers, so a newly added instance gets the same
            // input as one reached by an event.
            eventCallInstance.onSetBitmap(getEditorLoadSettings(), getEditorShowState());
        }
    }




    @Override
    public void $callEvent_EditorShowState_IMAGE_RECT(GlLoadOperation eventCallInstance) {
        eventCallInstance.onSetBitmap(getEditorLoadSettings(), getEditorShowState());
        
    }
    
    
    @Override
    public void $callEvent_EditorShowState_STATE_REVERTED(GlLoadOperation eventCallInstance) {
        eventCallInstance.onSetBitmap(getEditorLoadSettings(), getEditorShowState());
        
    }
    


}
