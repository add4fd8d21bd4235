/*
 * Pairs a one-argument callback for EditorSaveSettings CHANGE_SIZE with a stateless EventCall
 * constant that every user shares.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;

public interface $EventCall_EditorSaveSettings_CHANGE_SIZE<T>{
  void $callEvent_EditorSaveSettings_CHANGE_SIZE(T t);

  public static final EventCall CALL_INTERFACE = new EventCall() {
    @Override
    public void call(Iterable<Object> list) {
      // Makes one callback call per element, in iteration order; an empty Iterable makes none.
      for (Object o : list) {
        (($EventCall_EditorSaveSettings_CHANGE_SIZE)list).$callEvent_EditorSaveSettings_CHANGE_SIZE(o);
      }
    }
  };
}
