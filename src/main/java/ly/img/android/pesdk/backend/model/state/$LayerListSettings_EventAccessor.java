/*
 * Feeds LayerListSettings the current EditorShowState on the main thread. TRANSFORMATION calls
 * onTransformationChanged, IMAGE_RECT calls setImageRect, and STATE_REVERTED calls both,
 * transformation first. add replays the first two separately, posting one main-thread task for
 * each flag that is set.
 */
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.events.$EventCall_EditorShowState_IMAGE_RECT_MainThread;
import ly.img.android.events.$EventCall_EditorShowState_STATE_REVERTED_MainThread;
import ly.img.android.events.$EventCall_EditorShowState_TRANSFORMATION_MainThread;
import ly.img.android.events.$EventSet;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Event Accessor Class for the
 * {@link LayerListSettings}
 * This class provides access to all sent events
 */
@Deprecated
public class $LayerListSettings_EventAccessor
    extends $EventSet
    implements $EventCall_EditorShowState_STATE_REVERTED_MainThread<LayerListSettings>,
               $EventCall_EditorShowState_IMAGE_RECT_MainThread<LayerListSettings>,
               $EventCall_EditorShowState_TRANSFORMATION_MainThread<LayerListSettings> {

  @Override
  public synchronized void add(Object rawObject) {
    final LayerListSettings object = (LayerListSettings) rawObject;
    super.add(object);
      // Each catch-up task calls getEditorShowState inside run. It therefore sees the state as it
      // is when the task executes, not as it was when add was called.
      if (initStates[findId("EditorShowState_TRANSFORMATION")]) {
        ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
          @Override
          public void run() {
            object.onTransformationChanged($LayerListSettings_EventAccessor.this.getEditorShowState());
          }
        });
      }
    
      if (initStates[findId("EditorShowState_IMAGE_RECT")]) {
        ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
          @Override
          public void run() {
            object.setImageRect($LayerListSettings_EventAccessor.this.getEditorShowState());
          }
        });
      }
  }

  @Override
  public void $callEvent_EditorShowState_STATE_REVERTED_MainThread(LayerListSettings object) {
    // Revert refreshes the transformation before the rect, the same order in which add posts its
    // two catch-up tasks.
    object.onTransformationChanged(getEditorShowState());
    object.setImageRect(getEditorShowState());
  }

  @Override
  public void $callEvent_EditorShowState_IMAGE_RECT_MainThread(LayerListSettings object) {
    object.setImageRect(getEditorShowState());
  }

  @Override
  public void $callEvent_EditorShowState_TRANSFORMATION_MainThread(LayerListSettings object) {
    object.onTransformationChanged(getEditorShowState());
  }
}
