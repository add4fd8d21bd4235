package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;

/**
 * Listener for EditorShowState IMAGE_RECT; the event is in the method name so implementations never
 * clash.
 */
public interface $EventCall_EditorShowState_IMAGE_RECT<T>{
  /**
   * Receives the event's payload; each event has its own method name, so one class can listen to
   * many.
   */
  void $callEvent_EditorShowState_IMAGE_RECT(T t);

  /**
   * Shared dispatcher the event system calls with the registered listeners of this event.
   */
  public static final EventCall CALL_INTERFACE = new EventCall() {
    @Override
    public void call(Iterable<Object> list) {
      for (Object o : list) {
        (($EventCall_EditorShowState_IMAGE_RECT)list).$callEvent_EditorShowState_IMAGE_RECT(o);
      }
    }
  };
}
