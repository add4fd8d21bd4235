package ly.img.android.pesdk.backend.model;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * What the StateHandler needs of an event accessor: bind it to the handler and its fired-event
 * flags, then add the instances that listen.
 */
public interface EventSetInterface {
    /**
     * @param handler    the handler that dispatches to this set.
     * @param initStates one flag per event id (see {@link StateHandler#findId(String)}), true once
     *                   that event has fired.
     */
    void setHandler(StateHandler handler, boolean[] initStates);

    /**
     * Called for each listening instance. It is meant to be used after setHandler.
     */
    void add(Object object);
}
