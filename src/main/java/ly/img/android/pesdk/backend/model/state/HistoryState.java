/*
 * A state model with no fields that only sends events, named HistoryState_HISTORY_CREATED and
 * HistoryState_STATE_REVERTED.
 */
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.annotations.StateEvents;
import ly.img.android.pesdk.backend.model.state.manager.StateObservable;

/**
 * State of the edit history.
 */
public class HistoryState extends StateObservable<HistoryState.Event> {

  @StateEvents
  public enum Event {
    HISTORY_CREATED,
    STATE_REVERTED
  }

  public HistoryState() {
    // Event names take their HistoryState prefix from the class enclosing this enum.
    super(Event.class);
  }
}
