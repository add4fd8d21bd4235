/*
 * Declares a typed callback and a shared EventCall that hands each call in a batch to it.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;

public interface $EventCall_TransformSettings_CROP_RECT_TRANSLATE_MainThread<T> {
    static EventCall CALL_INTERFACE = new EventCall() {

        @Override
        public void call(Iterable<Object> eventCall) {
            // The Iterable itself is cast to this interface, so it must implement it; each element
            // is passed in order, and an empty batch makes no call.
            for (Object scheduledCall : eventCall) {
                (($EventCall_TransformSettings_CROP_RECT_TRANSLATE_MainThread) eventCall).$callEvent_TransformSettings_CROP_RECT_TRANSLATE_MainThread(scheduledCall);
            }
        }
    };

    void $callEvent_TransformSettings_CROP_RECT_TRANSLATE_MainThread(T eventCall);
}
