package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.annotations.StateEvents;
import ly.img.android.pesdk.backend.model.state.manager.StateObservable;

/**
 * State of long running work; it has no events yet.
 */
public class ProgressState extends StateObservable<ProgressState.Event> {

  /**
   * The enum is empty but still gives the model the event class its constructor needs.
   */
  @StateEvents
  public enum Event {
  }

  public ProgressState() {
    super(Event.class);
  }
}
