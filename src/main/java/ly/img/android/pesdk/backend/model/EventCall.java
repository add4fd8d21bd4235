package ly.img.android.pesdk.backend.model;

/**
 * Runs one event on an event set: each generated {@code $EventCall_*} interface holds one as its
 * {@code CALL_INTERFACE}, which is called with the accessor itself as the iterable, so the
 * accessor's handler runs once for every listening instance it holds.
 */
public interface EventCall {
    /**
     * Iterating the list runs the handler once for each listening instance.
     */
    void call(Iterable<Object> list);
}
