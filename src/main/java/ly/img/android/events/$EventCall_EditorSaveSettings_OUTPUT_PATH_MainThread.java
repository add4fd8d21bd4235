/*
 * MainThread-suffixed form of the EditorSaveSettings OUTPUT_PATH callback, bundled with a
 * stateless EventCall constant that every user shares.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;

public interface $EventCall_EditorSaveSettings_OUTPUT_PATH_MainThread<T>{
  void $callEvent_EditorSaveSettings_OUTPUT_PATH_MainThread(T t);

  public static final EventCall CALL_INTERFACE = new EventCall() {
    @Override
    public void call(Iterable<Object> list) {
      // Makes one callback call per element, in iteration order; an empty Iterable makes none.
      for (Object o : list) {
        (($EventCall_EditorSaveSettings_OUTPUT_PATH_MainThread)list).$callEvent_EditorSaveSettings_OUTPUT_PATH_MainThread(o);
      }
    }
  };
}
