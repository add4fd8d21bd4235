/*
 * Keeps EditorShowState in step with the source image and the transform. Size changes, new image
 * info and reverts of either state recompute the image rect from EditorLoadSettings. Rotation,
 * flip and transform reverts refresh it from TransformSettings instead. The transform handlers are
 * the MainThread variants, and add posts its rotation catch-up to the main thread to match. The
 * image-rect catch-up in add runs on the calling thread instead.
 */
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.events.$EventCall_EditorLoadSettings_SOURCE_IMAGE_INFO;
import ly.img.android.events.$EventCall_EditorLoadSettings_STATE_REVERTED;
import ly.img.android.events.$EventCall_EditorShowState_CHANGE_SIZE;
import ly.img.android.events.$EventCall_EditorShowState_STATE_REVERTED;
import ly.img.android.events.$EventCall_TransformSettings_HORIZONTAL_FLIP_MainThread;
import ly.img.android.events.$EventCall_TransformSettings_ROTATION_MainThread;
import ly.img.android.events.$EventCall_TransformSettings_STATE_REVERTED_MainThread;
import ly.img.android.events.$EventSet;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Event Accessor Class for the
 * {@link EditorShowState}
 * This class provides access to all sent events
 */
@Deprecated
public class $EditorShowState_EventAccessor
    extends $EventSet
    implements $EventCall_EditorShowState_CHANGE_SIZE<EditorShowState>,
               $EventCall_EditorLoadSettings_STATE_REVERTED<EditorShowState>,
               $EventCall_EditorLoadSettings_SOURCE_IMAGE_INFO<EditorShowState>,
               $EventCall_EditorShowState_STATE_REVERTED<EditorShowState>,
               $EventCall_TransformSettings_HORIZONTAL_FLIP_MainThread<EditorShowState>,
               $EventCall_TransformSettings_ROTATION_MainThread<EditorShowState>,
               $EventCall_TransformSettings_STATE_REVERTED_MainThread<EditorShowState> {

  @Override
  public synchronized void add(Object rawObject) {
    final EditorShowState object = (EditorShowState) rawObject;
    super.add(object);
      // Rotation and flip share one catch-up, onImageRotationChanged. The transform revert flag is
      // not checked here.
      if (initStates[findId("TransformSettings_ROTATION")] ||
          initStates[findId("TransformSettings_HORIZONTAL_FLIP")]) {
        // The call is posted instead of made directly so it runs on the main thread, like the
        // MainThread handlers below. It may therefore run after add returns and after the
        // image-rect step that follows.
        ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
          @Override
          public void run() {
            object.onImageRotationChanged($EditorShowState_EventAccessor.this.getTransformSettings());
          }
        });
      }
    
      // This step runs synchronously while add holds its lock. A newly added object gets its image
      // rect from the load settings current at that moment.
      if (initStates[findId("EditorShowState_CHANGE_SIZE")] ||
          initStates[findId("EditorLoadSettings_SOURCE_IMAGE_INFO")]) {
        object.invalidateImageRect(getEditorLoadSettings());
      }
  }

  @Override
  public void $callEvent_EditorShowState_CHANGE_SIZE(EditorShowState object) {
    object.invalidateImageRect(getEditorLoadSettings());
  }

  @Override
  public void $callEvent_EditorLoadSettings_STATE_REVERTED(EditorShowState object) {
    object.invalidateImageRect(getEditorLoadSettings());
  }

  @Override
  public void $callEvent_EditorLoadSettings_SOURCE_IMAGE_INFO(EditorShowState object) {
    // EditorLoadSettings sends this event from its worker task right after loadImageInfo has
    // filled in the source sizes and angle. This is where loaded dimensions first reach this
    // state.
    object.invalidateImageRect(getEditorLoadSettings());
  }

  @Override
  public void $callEvent_EditorShowState_STATE_REVERTED(EditorShowState object) {
    object.invalidateImageRect(getEditorLoadSettings());
  }

  /**
   * Flip is routed through the rotation handler. A mirror is handled the same way as a rotation
   * change.
   */
  @Override
  public void $callEvent_TransformSettings_HORIZONTAL_FLIP_MainThread(EditorShowState object) {
    object.onImageRotationChanged(getTransformSettings());
  }

  @Override
  public void $callEvent_TransformSettings_ROTATION_MainThread(EditorShowState object) {
    object.onImageRotationChanged(getTransformSettings());
  }

  @Override
  public void $callEvent_TransformSettings_STATE_REVERTED_MainThread(EditorShowState object) {
    object.onImageRotationChanged(getTransformSettings());
  }
}
