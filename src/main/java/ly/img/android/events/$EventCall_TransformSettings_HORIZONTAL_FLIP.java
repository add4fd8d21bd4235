/*
 * Declares a typed callback plus a shared EventCall that replays a batch of calls through it.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;

public interface $EventCall_TransformSettings_HORIZONTAL_FLIP<T> {
    static EventCall CALL_INTERFACE = new EventCall() {

        @Override
        public void call(Iterable<Object> eventCall) {
            // The batch object is cast to this interface, not its elements, so a batch that does
            // not implement it fails with ClassCastException.
            for (Object scheduledCall : eventCall) {
                (($EventCall_TransformSettings_HORIZONTAL_FLIP) eventCall).$callEvent_TransformSettings_HORIZONTAL_FLIP(scheduledCall);
            }
        }
    };

    void $callEvent_TransformSettings_HORIZONTAL_FLIP(T eventCall);
}
