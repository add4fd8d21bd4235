/*
 * Sends four events to EditorLoadSettings: a new source image, a ready show state, and a revert of
 * either state. Each one calls loadImageInfo with the current EditorShowState. That call returns
 * unless a source exists and the show state is ready, and it also returns while a load is already
 * running. Otherwise it queues a worker task that reads the image bounds and ends by sending
 * SOURCE_IMAGE_INFO.
 */
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.events.$EventCall_EditorLoadSettings_SOURCE_IMAGE;
import ly.img.android.events.$EventCall_EditorLoadSettings_STATE_REVERTED;
import ly.img.android.events.$EventCall_EditorShowState_IS_READY;
import ly.img.android.events.$EventCall_EditorShowState_STATE_REVERTED;
import ly.img.android.events.$EventSet;

/**
 * Event Accessor Class for the
 * {@link EditorLoadSettings}
 * This class provides access to all sent events
 */
@Deprecated
public class $EditorLoadSettings_EventAccessor
    extends $EventSet
    implements $EventCall_EditorLoadSettings_SOURCE_IMAGE<EditorLoadSettings>,
               $EventCall_EditorLoadSettings_STATE_REVERTED<EditorLoadSettings>,
               $EventCall_EditorShowState_IS_READY<EditorLoadSettings>,
               $EventCall_EditorShowState_STATE_REVERTED<EditorLoadSettings> {

  @Override
  public synchronized void add(Object rawObject) {
    final EditorLoadSettings object = (EditorLoadSettings) rawObject;
    super.add(object);
      // This checks only the SOURCE_IMAGE and IS_READY flags, not the revert events. Either flag
      // is enough here, because loadImageInfo waits for both a source and a ready show state
      // anyway.
      if (initStates[findId("EditorLoadSettings_SOURCE_IMAGE")] ||
          initStates[findId("EditorShowState_IS_READY")]) {
        object.loadImageInfo(getEditorShowState());
      }
  }

  @Override
  public void $callEvent_EditorLoadSettings_SOURCE_IMAGE(EditorLoadSettings object) {
    object.loadImageInfo(getEditorShowState());
  }

  @Override
  public void $callEvent_EditorLoadSettings_STATE_REVERTED(EditorLoadSettings object) {
    object.loadImageInfo(getEditorShowState());
  }

  @Override
  public void $callEvent_EditorShowState_IS_READY(EditorLoadSettings object) {
    // A source set before the show state is ready is ignored until this event arrives. That is why
    // this event is the one that can trigger a pending load.
    object.loadImageInfo(getEditorShowState());
  }

  @Override
  public void $callEvent_EditorShowState_STATE_REVERTED(EditorLoadSettings object) {
    object.loadImageInfo(getEditorShowState());
  }
}
