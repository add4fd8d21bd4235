/*
 * Updates TransformSettings on the main thread when the image rect changes or EditorShowState is
 * reverted. Both events call onImageRectChanged with EditorShowState and EditorLoadSettings
 * together. add replays that call for a new object when the IMAGE_RECT flag in initStates is set,
 * and posts it to the main thread like the handlers.
 */
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.events.$EventCall_EditorShowState_IMAGE_RECT_MainThread;
import ly.img.android.events.$EventCall_EditorShowState_STATE_REVERTED_MainThread;
import ly.img.android.events.$EventSet;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Event Accessor Class for the
 * {@link TransformSettings}
 * This class provides access to all sent events
 */
@Deprecated
public class $TransformSettings_EventAccessor
    extends $EventSet
    implements $EventCall_EditorShowState_STATE_REVERTED_MainThread<TransformSettings>,
               $EventCall_EditorShowState_IMAGE_RECT_MainThread<TransformSettings> {

  @Override
  public synchronized void add(Object rawObject) {
    final TransformSettings object = (TransformSettings) rawObject;
    super.add(object);
      if (initStates[findId("EditorShowState_IMAGE_RECT")]) {
        ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
          @Override
          public void run() {
            // Both getters are evaluated inside run on the main thread, not when add posts the
            // task.
            object.onImageRectChanged($TransformSettings_EventAccessor.this.getEditorShowState(), $TransformSettings_EventAccessor.this.getEditorLoadSettings());
          }
        });
      }
  }

  @Override
  public void $callEvent_EditorShowState_STATE_REVERTED_MainThread(TransformSettings object) {
    // A revert is treated like an image-rect change. TransformSettings reacts to both through the
    // single onImageRectChanged call.
    object.onImageRectChanged(getEditorShowState(), getEditorLoadSettings());
  }

  @Override
  public void $callEvent_EditorShowState_IMAGE_RECT_MainThread(TransformSettings object) {
    object.onImageRectChanged(getEditorShowState(), getEditorLoadSettings());
  }
}
