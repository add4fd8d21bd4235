/*
 * MainThread-suffixed form of the AssetConfig CONFIG_DIRTY callback, bundled with a stateless,
 * shared EventCall constant.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;

public interface $EventCall_AssetConfig_CONFIG_DIRTY_MainThread<T>{
  void $callEvent_AssetConfig_CONFIG_DIRTY_MainThread(T t);

  public static final EventCall CALL_INTERFACE = new EventCall() {
    @Override
    public void call(Iterable<Object> list) {
      // Makes one callback call per element, in iteration order; an empty Iterable makes none.
      for (Object o : list) {
        (($EventCall_AssetConfig_CONFIG_DIRTY_MainThread)list).$callEvent_AssetConfig_CONFIG_DIRTY_MainThread(o);
      }
    }
  };
}
