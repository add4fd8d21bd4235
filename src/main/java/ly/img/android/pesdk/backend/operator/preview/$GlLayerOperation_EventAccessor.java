/*
 * Routes seven state events to GlLayerOperation, and every one of them only marks the operation
 * dirty. add registers an instance in the underlying event set and, if any of four of those events
 * already has its init flag set, marks it dirty at once rather than waiting for the next event.
 * The three STATE_REVERTED events are not checked on add; they only mark dirty when they fire.
 */
package ly.img.android.pesdk.backend.operator.preview;

import ly.img.android.events.$EventCall_EditorShowState_CANVAS_MODE;
import ly.img.android.events.$EventCall_EditorShowState_STATE_REVERTED;
import ly.img.android.events.$EventCall_HistoryState_HISTORY_CREATED;
import ly.img.android.events.$EventCall_HistoryState_STATE_REVERTED;
import ly.img.android.events.$EventCall_LayerListSettings_LAYER_LIST;
import ly.img.android.events.$EventCall_LayerListSettings_PREVIEW_DIRTY;
import ly.img.android.events.$EventCall_LayerListSettings_STATE_REVERTED;
import ly.img.android.events.$EventSet;

/**
 * Dynamically accessor for EventCall interface on ly.img.android.pesdk.backend.operator.preview.GlLayerOperation.
 */
@Deprecated
@SuppressWarnings({ "unchecked" })

public class $GlLayerOperation_EventAccessor extends $EventSet
        implements $EventCall_HistoryState_HISTORY_CREATED<GlLayerOperation>,
                $EventCall_HistoryState_STATE_REVERTED<GlLayerOperation>,
                $EventCall_LayerListSettings_PREVIEW_DIRTY<GlLayerOperation>,
                $EventCall_EditorShowState_CANVAS_MODE<GlLayerOperation>,
                $EventCall_EditorShowState_STATE_REVERTED<GlLayerOperation>,
                $EventCall_LayerListSettings_LAYER_LIST<GlLayerOperation>,
                $EventCall_LayerListSettings_STATE_REVERTED<GlLayerOperation> {


    @Override
    public synchronized void add(Object callObj) {
        // The cast throws ClassCastException for any object that is not a GlLayerOperation, before
        // anything is registered.
        GlLayerOperation eventCallInstance = (GlLayerOperation) callObj;
        // Registration happens before the check, so the instance is already in the set when it is
        // flagged.
        super.add(eventCallInstance);
        // One set flag among the four is enough; the instance is flagged once, not once per event.
        if (initStates[findId("EditorShowState_CANVAS_MODE")] ||
        initStates[findId("HistoryState_HISTORY_CREATED")] ||
        initStates[findId("LayerListSettings_LAYER_LIST")] ||
        initStates[findId("LayerListSettings_PREVIEW_DIRTY")]
        ) {
            eventCallInstance.flagAsDirty();
        }
    }




    // Each handler below only calls flagAsDirty, which GlLayerOperation marks as callable from any
    // thread.
    @Override
    public void $callEvent_HistoryState_HISTORY_CREATED(GlLayerOperation eventCallInstance) {
        eventCallInstance.flagAsDirty();
        
    }
    
    
    @Override
    public void $callEvent_HistoryState_STATE_REVERTED(GlLayerOperation eventCallInstance) {
        eventCallInstance.flagAsDirty();
        
    }
    
    
    @Override
    public void $callEvent_LayerListSettings_PREVIEW_DIRTY(GlLayerOperation eventCallInstance) {
        eventCallInstance.flagAsDirty();
        
    }
    
    
    @Override
    public void $callEvent_EditorShowState_CANVAS_MODE(GlLayerOperation eventCallInstance) {
        eventCallInstance.flagAsDirty();
        
    }
    
    
    @Override
    public void $callEvent_EditorShowState_STATE_REVERTED(GlLayerOperation eventCallInstance) {
        eventCallInstance.flagAsDirty();
        
    }
    
    
    @Override
    public void $callEvent_LayerListSettings_LAYER_LIST(GlLayerOperation eventCallInstance) {
        eventCallInstance.flagAsDirty();
        
    }
    
    
    @Override
    public void $callEvent_LayerListSettings_STATE_REVERTED(GlLayerOperation eventCallInstance) {
        eventCallInstance.flagAsDirty();
        
    }
    


}
