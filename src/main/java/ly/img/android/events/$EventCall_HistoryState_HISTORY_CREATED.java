package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;

/**
 * Listener for HistoryState HISTORY_CREATED; the event is in the method name so implementations
 * never clash.
 */
public interface $EventCall_HistoryState_HISTORY_CREATED<T>{
  /**
   * Receives the payload of HistoryState HISTORY_CREATED; the method name carries the event.
   */
  void $callEvent_HistoryState_HISTORY_CREATED(T t);

  /**
   * Shared dispatcher the event system calls with the registered listeners of this event.
   */
  public static final EventCall CALL_INTERFACE = new EventCall() {
    @Override
    public void call(Iterable<Object> list) {
      for (Object o : list) {
        (($EventCall_HistoryState_HISTORY_CREATED)list).$callEvent_HistoryState_HISTORY_CREATED(o);
      }
    }
  };
}
