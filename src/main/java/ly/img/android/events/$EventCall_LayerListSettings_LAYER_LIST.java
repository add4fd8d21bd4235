package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;

/**
 * Listener for LayerListSettings LAYER_LIST; the event is in the method name so implementations
 * never clash.
 */
public interface $EventCall_LayerListSettings_LAYER_LIST<T>{
  /**
   * Receives the payload of LayerListSettings LAYER_LIST; the method name carries the event.
   */
  void $callEvent_LayerListSettings_LAYER_LIST(T t);

  /**
   * Shared dispatcher the event system calls with the registered listeners of this event.
   */
  public static final EventCall CALL_INTERFACE = new EventCall() {
    @Override
    public void call(Iterable<Object> list) {
      for (Object o : list) {
        (($EventCall_LayerListSettings_LAYER_LIST)list).$callEvent_LayerListSettings_LAYER_LIST(o);
      }
    }
  };
}
