package ly.img.android.pesdk.backend.model.state.manager;

/**
 * Base of every state model. A model sends its events through the {@link StateHandler} it is bound
 * to; each constant of its event enum goes out as {@code <ModelClassName>_<CONSTANT>}, e.g.
 * {@code EditorLoadSettings_SOURCE_IMAGE}.
 *
 * @param <E> the event enum, nested in the model class.
 */
public abstract class StateObservable<E extends Enum<E>> {

    private final Class<E> eventClass;
    /**
     * Volatile so a handler bound on one thread is seen by notifyPropertyChanged on another.
     */
    private volatile StateHandler stateHandler = null;

    public StateObservable(Class<E> eventClass) {
        this.eventClass = eventClass;
    }

    Class<E> getEventClass() {
        return eventClass;
    }

    /**
     * Called by the handler that hands this model out.
     */
    void bindStateHandler(StateHandler stateHandler) {
        this.stateHandler = stateHandler;
    }

    /**
     * @return the handler this model is bound to, or null while unbound.
     */
    protected StateHandler getStateHandler() {
        return stateHandler;
    }

    /**
     * Dispatches the event through the bound handler; while unbound nothing happens.
     *
     * @param event the event that happened.
     */
    public void notifyPropertyChanged(E event) {
        StateHandler handler = stateHandler;
        if (handler != null) {
            // The name comes from the class enclosing the enum, so the enum must be nested in its
            // model: TransformSettings.Event.ROTATION sends TransformSettings_ROTATION. A
            // top-level enum has no enclosing class, and this line throws.
            handler.dispatchEvent(eventClass.getEnclosingClass().getSimpleName() + "_" + event.name());
        }
    }
}
