package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;

/**
 * Listener for EditorShowState IS_READY; the event is in the method name so implementations never
 * clash.
 */
public interface $EventCall_EditorShowState_IS_READY<T>{
  /**
   * Receives the event's payload; each event has its own method name, so one class can listen to
   * many.
   */
  void $callEvent_EditorShowState_IS_READY(T t);

  /**
   * Shared dispatcher the event system calls with the registered listeners of this event.
   */
  public static final EventCall CALL_INTERFACE = new EventCall() {
    @Override
    public void call(Iterable<Object> list) {
      for (Object o : list) {
        (($EventCall_EditorShowState_IS_READY)list).$callEvent_EditorShowState_IS_READY(o);
      }
    }
  };
}
