package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;

/**
 * Listener for LayerListSettings PREVIEW_DIRTY; the event is in the method name so implementations
 * never clash.
 */
public interface $EventCall_LayerListSettings_PREVIEW_DIRTY<T>{
  /**
   * Receives the payload of LayerListSettings PREVIEW_DIRTY; the method name carries the event.
   */
  void $callEvent_LayerListSettings_PREVIEW_DIRTY(T t);

  /**
   * Shared dispatcher the event system calls with the registered listeners of this event.
   */
  public static final EventCall CALL_INTERFACE = new EventCall() {
    @Override
    public void call(Iterable<Object> list) {
      for (Object o : list) {
        (($EventCall_LayerListSettings_PREVIEW_DIRTY)list).$callEvent_LayerListSettings_PREVIEW_DIRTY(o);
      }
    }
  };
}
