package ly.img.android.pesdk.backend.views;

import ly.img.android.events.$EventSet;

/**
 * Event Accessor Class for the
 * {@link UIOverlay}
 * This class provides access to all sent events; UIOverlay handles none.
 */
@Deprecated
public class $UIOverlay_EventAccessor extends $EventSet {

  @Override
  public synchronized void add(Object rawObject) {
    // The cast throws ClassCastException for anything but a UIOverlay.
    final UIOverlay object = (UIOverlay) rawObject;
    super.add(object);
  }
}
