package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;

/**
 * Same event as the plain EditorShowState IMAGE_RECT interface; the distinct method name lets one
 * class implement both.
 */
public interface $EventCall_EditorShowState_IMAGE_RECT_MainThread<T>{
  /**
   * The "_MainThread" suffix keeps this method apart from the plain IMAGE_RECT listener's method.
   */
  void $callEvent_EditorShowState_IMAGE_RECT_MainThread(T t);

  /**
   * Shared dispatcher the event system calls with the registered main-thread listeners of this
   * event.
   */
  public static final EventCall CALL_INTERFACE = new EventCall() {
    @Override
    public void call(Iterable<Object> list) {
      for (Object o : list) {
        (($EventCall_EditorShowState_IMAGE_RECT_MainThread)list).$callEvent_EditorShowState_IMAGE_RECT_MainThread(o);
      }
    }
  };
}
