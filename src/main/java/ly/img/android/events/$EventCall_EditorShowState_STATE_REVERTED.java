package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;

/**
 * Listener for EditorShowState STATE_REVERTED; the event is in the method name so implementations
 * never clash.
 */
public interface $EventCall_EditorShowState_STATE_REVERTED<T>{
  /**
   * Receives the payload; differs from HistoryState and LayerListSettings STATE_REVERTED only by
   * the name.
   */
  void $callEvent_EditorShowState_STATE_REVERTED(T t);

  /**
   * Shared dispatcher the event system calls with the registered listeners of this event.
   */
  public static final EventCall CALL_INTERFACE = new EventCall() {
    @Override
    public void call(Iterable<Object> list) {
      for (Object o : list) {
        (($EventCall_EditorShowState_STATE_REVERTED)list).$callEvent_EditorShowState_STATE_REVERTED(o);
      }
    }
  };
}
