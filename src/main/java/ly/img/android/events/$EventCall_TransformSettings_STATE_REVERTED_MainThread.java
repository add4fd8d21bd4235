/*
 * Declares a typed callback and a shared EventCall that delivers a batch of scheduled calls to it.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;

public interface $EventCall_TransformSettings_STATE_REVERTED_MainThread<T> {
    static EventCall CALL_INTERFACE = new EventCall() {

        @Override
        public void call(Iterable<Object> eventCall) {
            // Each element goes to the batch object cast to this interface, in iteration order; if
            // the batch lacks the interface the cast throws.
            for (Object scheduledCall : eventCall) {
                (($EventCall_TransformSettings_STATE_REVERTED_MainThread) eventCall).$callEvent_TransformSettings_STATE_REVERTED_MainThread(scheduledCall);
            }
        }
    };

    void $callEvent_TransformSettings_STATE_REVERTED_MainThread(T eventCall);
}
