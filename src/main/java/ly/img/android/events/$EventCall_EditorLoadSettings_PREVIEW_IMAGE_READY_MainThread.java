/*
 * MainThread-suffixed form of the EditorLoadSettings PREVIEW_IMAGE_READY callback, bundled with a
 * stateless EventCall constant that every user shares.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;

public interface $EventCall_EditorLoadSettings_PREVIEW_IMAGE_READY_MainThread<T>{
  void $callEvent_EditorLoadSettings_PREVIEW_IMAGE_READY_MainThread(T t);

  public static final EventCall CALL_INTERFACE = new EventCall() {
    @Override
    public void call(Iterable<Object> list) {
      // Makes one callback call per element, in iteration order; an empty Iterable makes none.
      for (Object o : list) {
        (($EventCall_EditorLoadSettings_PREVIEW_IMAGE_READY_MainThread)list).$callEvent_EditorLoadSettings_PREVIEW_IMAGE_READY_MainThread(o);
      }
    }
  };
}
